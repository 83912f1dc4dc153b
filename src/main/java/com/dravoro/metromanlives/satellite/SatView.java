/*
 * Keeps a Viewing session in VIEWING for each player watching a satellite feed. The first start
 * saves the player's position, rotation, game mode and dimension under KEY, spawns a decoy,
 * switches the player to spectator and places the camera below the satellite. end drops the
 * session, discards the decoy, restores the saved spot and sends an off state. Each tick,
 * onPlayerTick ends the feed when the satellite is gone or hijacked, the decoy is lost, or the
 * player left spectator; otherwise it clamps the camera and drains the battery once a second.
 * cycle, fire and mode act on the current session, while login, logout and dimension changes
 * handle leftovers.
 */
package com.dravoro.metromanlives.satellite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/** Feed sessions: watching through a satellite in spectator mode while a decoy
 *  stands in for the player, cycling between satellites, and firing from the feed. */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class SatView {
    /**
     * The saved spot lives in persistent player data under this key; its presence without a
     * VIEWING entry means a restore is still owed (see onLogin).
     */
    private static final String KEY = "MmlSatView";
    /**
     * Taken every 20 ticks, so a battery of 100 lasts 50 seconds of watching.
     */
    static final float DRAIN = 2f;  // battery /s while watching
    /** Blocks above the ground the feed camera starts at. */
    static final int START_ABOVE = 60;

    /**
     * owner is set to the viewer's own id and number is the watched satellite. Together they
     * locate the Sat through find, and uplink stays fixed while cycling.
     */
    private static final class Viewing {
        UUID owner;
        int number;
        BlockPos uplink;
        @Nullable SatDecoyEntity decoy;
    }

    /**
     * Held in memory only; it is empty after a restart, which is why the saved spot is also
     * persisted.
     */
    private static final Map<UUID, Viewing> VIEWING = new HashMap<>();

    private SatView() {}

    public static boolean viewing(ServerPlayer p) {
        return VIEWING.containsKey(p.m_20148_());
    }

    /** Enter (or switch within) a feed on `s`. First call saves the real spot. */
    static void start(ServerPlayer p, Sat s, BlockPos uplink) {
        ServerLevel level = p.m_284548_();
        Viewing v = VIEWING.get(p.m_20148_());
        // Only the first entry saves the spot and spawns a decoy; switching satellites keeps the
        // original saved spot and decoy.
        if (v == null) {
            CompoundTag t = new CompoundTag();
            t.m_128347_("X", p.m_20185_());
            t.m_128347_("Y", p.m_20186_());
            t.m_128347_("Z", p.m_20189_());
            t.m_128350_("YRot", p.m_146908_());
            t.m_128350_("XRot", p.m_146909_());
            t.m_128405_("Mode", p.f_8941_.m_9290_().m_46392_());
            t.m_128359_("Dim", level.m_46472_().m_135782_().toString());
            p.getPersistentData().m_128365_(KEY, t);

            v = new Viewing();
            v.owner = p.m_20148_();
            v.uplink = uplink;
            SatDecoyEntity d = new SatDecoyEntity((EntityType) ModSatellite.DECOY.get(), level);
            d.setup(p);
            level.m_7967_(d);
            v.decoy = d;
            VIEWING.put(p.m_20148_(), v);
            // Also refreshed every 40 ticks from onPlayerTick while watching.
            Satellites.keepLoaded(level, uplink);
            p.m_143403_(GameType.SPECTATOR);
        }
        v.number = s.number;
        // Start above the ground if its chunk is loaded, else at a fixed height,
        // but always below the satellite.
        int ground = level.m_7726_().m_7131_((int) Math.floor(s.x) >> 4,
                (int) Math.floor(s.z) >> 4) != null
                ? level.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                (int) Math.floor(s.x), (int) Math.floor(s.z)) : 100;
        // Example: with the satellite at y 200 and ground at 64, y is min(198, 124) = 124; with
        // the satellite at 150 and ground at 120, y is min(148, 180) = 148.
        double y = Math.min(s.y - 2, ground + START_ABOVE);
        // A pitch of 90 looks straight down.
        p.m_8999_(level, s.x, y, s.z, p.m_146908_(), 90);
        level.m_5594_(null, uplink, SoundEvents.f_11739_, SoundSource.BLOCKS, 1, 1.2f);
        send(p, s, level.m_46467_());
    }

    private static void send(ServerPlayer p, Sat s, long now) {
        // Ticks left, clamped at 0: with cooldownUntil 1000 and now 940 the value is 60.
        int cooldown = (int) Math.max(0, s.cooldownUntil - now);
        SatNet.ViewState v = new SatNet.ViewState(true, s.number, s.batteryFraction(),
                s.x, s.z, s.y, cooldown, s.relay).mega(s.mega);
        // Megasatellites replace the plain cooldown with the one for their current mode.
        if (s.mega) {
            MegaModes.Mode m = MegaModes.current(p, s);
            v.mode = m.ordinal();
            v.modes = MegaModes.mask(s);
            v.cooldown = MegaModes.cooldownLeft(s, m, now);
            v.docked = Satellites.docked(SatelliteData.get(p.m_284548_()), s, now);
        }
        SatNet.sendView(p, v);
    }

    /** Push the watched satellite's current state to the client. */
    static void refresh(ServerPlayer p) {
        Sat s = watching(p);
        if (s != null) send(p, s, p.m_284548_().m_46467_());
    }

    @Nullable
    static Sat watching(ServerPlayer p) {
        Viewing v = VIEWING.get(p.m_20148_());
        // Null when there is no session or the satellite no longer exists.
        return v == null ? null :
                SatelliteData.get(p.m_284548_()).find(v.owner, v.number);
    }

    /** Where the player's crosshair hits within 1600 blocks; null on open sky. */
    @Nullable
    static Vec3 crosshair(ServerPlayer p) {
        Vec3 eye = p.m_146892_();
        // Reaches 1600 blocks, farther than the 700 used for plain strikes in fire.
        Vec3 to = eye.m_82549_(p.m_20154_().m_82490_(1600));
        BlockHitResult hit = p.m_284548_().m_45547_(new ClipContext(eye, to,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, p));
        return hit.m_6662_() == HitResult.Type.MISS ? null : hit.m_82450_();
    }

    /** Cycle the watched megasatellite's armed mode. */
    static void mode(ServerPlayer p, int dir) {
        Sat s = watching(p);
        if (s == null) return;
        MegaModes.cycle(p, s, dir);
        refresh(p);
    }

    /**
     * quiet suppresses the feed-lost message, for callers that show their own message or none.
     */
    static void end(ServerPlayer p, boolean quiet) {
        Viewing v = VIEWING.remove(p.m_20148_());
        // The decoy is removed before restore so it does not linger beside the returned player.
        if (v != null && v.decoy != null) v.decoy.m_146870_();
        restore(p);
        SatNet.sendView(p, SatNet.ViewState.off());
        if (!quiet && v != null)
            p.m_5661_(Component.m_237110_("satellite.metromanlives.feed_lost",
                    v.number).m_130940_(ChatFormatting.RED), true);
    }

    private static void restore(ServerPlayer p) {
        // An empty tag means nothing was saved. The key is removed before teleporting, so a later
        // login does not restore the spot a second time.
        CompoundTag t = p.getPersistentData().m_128469_(KEY);
        if (t.m_128456_()) return;
        p.getPersistentData().m_128473_(KEY);
        ServerLevel level = p.m_284548_();
        // The saved dimension is matched by its string id; when none matches, the current level is
        // used.
        for (ServerLevel l : p.f_8924_.m_129785_())
            if (l.m_46472_().m_135782_().toString().equals(t.m_128461_("Dim"))) level = l;
        p.m_143403_(GameType.m_46393_(t.m_128451_("Mode")));
        p.m_8999_(level, t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z"),
                t.m_128457_("YRot"), t.m_128457_("XRot"));
        // Points the camera back at the player itself, as onPlayerTick also does.
        p.m_9213_(p);
    }

    /** Ends the feed if the player is watching this satellite. */
    static void endIfOn(ServerPlayer p, Sat s) {
        Viewing v = VIEWING.get(p.m_20148_());
        // Both fields must match because satellite numbers are unique only per owner.
        if (v != null && v.number == s.number && s.owner.equals(v.owner)) end(p, false);
    }

    /** The decoy took a hit: end the feed and pass the damage on to the player. */
    static void decoyHit(ServerLevel level, UUID owner, DamageSource source, float amount) {
        // The feed ends before the damage is applied, so the player is out of spectator and back
        // at the saved spot when hit.
        ServerPlayer p = level.m_7654_().m_6846_().m_11259_(owner);
        if (p != null && VIEWING.containsKey(owner)) {
            end(p, true);
            p.m_6469_(source, amount);
        }
    }

    /** Cycle to the next/previous satellite of the same uplink network. */
    static void cycle(ServerPlayer p, int dir) {
        Viewing v = VIEWING.get(p.m_20148_());
        if (v == null) return;
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        // A copy is taken because removeIf and sort would otherwise mutate the list returned by
        // network.
        List<Sat> net = new ArrayList<>(
                Satellites.network(SatelliteData.get(level), v.owner, v.uplink, now));
        net.removeIf(s -> s.hijacked(now));
        net.sort(Comparator.comparingInt(s -> s.number));
        // After dropping hijacked satellites, fewer than two left means there is nothing to switch
        // to.
        if (net.size() < 2) {
            p.m_5661_(Component.m_237115_("satellite.metromanlives.no_other")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        int at = 0;
        // at stays 0 if the current satellite is not in the list, so cycling starts from the
        // lowest number.
        for (int i = 0; i < net.size(); i++) if (net.get(i).number == v.number) at = i;
        // floorMod wraps in both directions: with at 0, dir -1 and size 3, the result is 2.
        Sat next = net.get(Math.floorMod(at + dir, net.size()));
        start(p, next, v.uplink);
        p.m_5661_(Component.m_237110_("satellite.metromanlives.switched",
                next.number, net.indexOf(next) + 1, net.size()).m_130940_(ChatFormatting.AQUA), true);
    }

    /** Fire from the feed: an orbital strike at the crosshair, or, on a
     *  megasatellite, its armed mode. */
    static void fire(ServerPlayer p) {
        Viewing v = VIEWING.get(p.m_20148_());
        if (v == null) return;
        ServerLevel level = p.m_284548_();
        Sat s = SatelliteData.get(level).find(v.owner, v.number);
        // A null satellite falls through to the plain strike path with the session's number.
        if (s != null && s.mega) {
            MegaModes.use(p, s, crosshair(p));
            refresh(p); // push the new state to the HUD
            return;
        }
        Vec3 eye = p.m_146892_();
        Vec3 to = eye.m_82549_(p.m_20154_().m_82490_(700));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, to, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.ANY, p));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            p.m_5661_(Component.m_237115_("satellite.metromanlives.no_target")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Only the hit's x and z are passed on.
        Component err = OrbitalStrike.start(level, p, hit.m_82450_().f_82479_, hit.m_82450_().f_82481_, v.number);
        if (err != null) p.m_5661_(err.m_6881_().m_130940_(ChatFormatting.RED), true);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the end phase, and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        Viewing v = VIEWING.get(p.m_20148_());
        if (v == null) return;
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        Sat s = SatelliteData.get(level).find(v.owner, v.number);
        if (s == null || s.hijacked(now) || v.decoy == null || v.decoy.m_213877_() || !p.m_5833_()) {
            end(p, false);
            return;
        }
        // Keeps the camera on the player even if something else took it over.
        if (p.m_8954_() != p) p.m_9213_(p); // keep the player's own view
        // Every 40 ticks, that is every two seconds.
        if (now % 40 == 0) Satellites.keepLoaded(level, v.uplink);
        // Keep the camera within the satellite's radius, below the satellite and
        // above the bottom of the world.
        double dx = p.m_20185_() - s.x, dz = p.m_20189_() - s.z;
        double d = Math.sqrt(dx * dx + dz * dz);
        double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();
        boolean move = false;
        // Example: with radius 50 and the player at dx 60, dz 80, d is 100, so the player is moved
        // to 49.5 * (0.6, 0.8), which is offset (29.7, 39.6).
        if (d > s.radius()) {
            x = s.x + dx / d * (s.radius() - 0.5);
            z = s.z + dz / d * (s.radius() - 0.5);
            move = true;
        }
        // The camera stays at least 1 block below the satellite and no lower than the level's
        // minimum height.
        if (y > s.y - 1) {
            y = s.y - 1;
            move = true;
        } else if (y < level.m_141937_()) {
            y = level.m_141937_();
            move = true;
        }
        if (move) p.m_8999_(level, x, y, z, p.m_146908_(), p.m_146909_());
        // The battery drains once a second and pushes fresh state with it.
        if (now % 20 == 0) {
            s.battery -= DRAIN;
            // Marks the saved data dirty so the drained battery is written to disk.
            SatelliteData.get(level).m_77762_();
            // The battery is clamped at 0, then the feed ends quietly because the flat-battery
            // message has already been shown.
            if (s.battery <= 0) {
                s.battery = 0;
                p.m_5661_(Component.m_237110_("satellite.metromanlives.flat",
                        s.number).m_130940_(ChatFormatting.RED), true);
                end(p, true);
                return;
            }
            // Fresh state reaches the HUD only on these once-a-second ticks.
            send(p, s, now);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // The feed ends quietly, so the saved spot is restored before the player is saved on
            // logout.
            if (VIEWING.containsKey(p.m_20148_())) end(p, true);
            SatNet.clearSession(p.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Restore a saved spot left over from a feed that never ended.
        if (event.getEntity() instanceof ServerPlayer p
                && !VIEWING.containsKey(p.m_20148_())
                && p.getPersistentData().m_128441_(KEY)) {
            restore(p);
        }
    }

    @SubscribeEvent
    public static void onChangeDim(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A feed ends when the player changes dimension.
        if (event.getEntity() instanceof ServerPlayer p && VIEWING.containsKey(p.m_20148_()))
            end(p, true);
    }

    /**
     * Compares by identity, so only the exact decoy of this owner's session counts.
     */
    static boolean decoyInUse(Entity decoy, UUID owner) {
        Viewing v = VIEWING.get(owner);
        return v != null && v.decoy == decoy;
    }
}
