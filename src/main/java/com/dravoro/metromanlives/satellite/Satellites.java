package com.dravoro.metromanlives.satellite;

import com.dravoro.metromanlives.chronicle.Chronicle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Satellites {

    /**
     * Keyed by Sat.key() and shared by every level; entries live only in memory and are rebuilt by
     * proxies().
     */
    private static final Map<String, SatelliteEntity> PROXIES = new HashMap<>();
    /**
     * Owner UUID to the UUID of the player that owner is tracking.
     */
    static final Map<UUID, UUID> TRACKING = new HashMap<>();
    /**
     * Owner UUID to the tracked player's {x, y, z} when a satellite last saw them; kept while
     * unseen.
     */
    static final Map<UUID, double[]> LAST_SEEN = new HashMap<>();
    /**
     * Owner UUID to the tagged players already announced, so each entry into coverage alerts only
     * once.
     */
    private static final Map<UUID, Set<UUID>> ALERTED = new HashMap<>();
    /**
     * One cursor for all satellites and levels; scan() advances it once per call.
     */
    private static int scanCursor;

    private static final TicketType<ChunkPos> TICKET = TicketType.m_9465_("metromanlives_satellite",
            Comparator.comparingLong(ChunkPos::m_45588_), 100);
    static final float RELAY_FLOW = 30f;

    private Satellites() {
    }

    /** Keeps the chunk around a point loaded with a satellite ticket. */
    public static void keepLoaded(ServerLevel level, BlockPos pos) {
        ChunkPos cp = new ChunkPos(pos);
        level.m_7726_().m_8387_(TICKET, cp, 2, cp);
    }

    /**
     * The owner's orbiting satellites that cover {@code at}, plus every orbiting satellite
     * linked to them through any chain of links.
     */
    public static Set<Sat> network(SatelliteData data, UUID owner, BlockPos at, long now) {
        // Breadth-first search over this owner's satellites. The search starts only from
        // satellites covering the block centre. Links are followed in the s-to-o direction. The
        // result is empty when nothing covers the point.
        List<Sat> mine = data.of(owner);
        Set<Sat> seen = new HashSet<>();
        ArrayDeque<Sat> queue = new ArrayDeque<>();
        for (Sat s : mine) {
            if (s.inOrbit(now) && s.covers(at.m_123341_() + 0.5, at.m_123343_() + 0.5)) {
                seen.add(s);
                queue.add(s);
            }
        }
        while (!queue.isEmpty()) {
            Sat s = queue.poll();
            for (Sat o : mine) {
                if (seen.contains(o) || !o.inOrbit(now)) continue;
                if (s.linksTo(o)) {
                    seen.add(o);
                    queue.add(o);
                }
            }
        }
        return seen;
    }

    /** How many of the owner's other satellites this one links to. */
    static int links(SatelliteData data, Sat s) {
        int n = 0;
        for (Sat o : data.of(s.owner)) {
            if (o != s && s.linksTo(o)) n++;
        }
        return n;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Server levels only, once per tick at the END phase.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        SatelliteData data = SatelliteData.get(level);
        if (data.sats.isEmpty()) return;
        long now = level.m_46467_();
        // Must run before proxies() so an arrival this tick can force a proxy spawn.
        boolean arrived = arrivals(level, data, now);
        // Spawn proxies on the tick a satellite arrives, not only once a second.
        if (now % 20 == 0 || arrived) proxies(level, data, now);
        if (now % 20 == 0) charge(level, data);
        scan(level, data);
        if (now % 40 == 0) {
            alerts(level, data, now);
            SatSky.send(level, data, now);
        }
    }

    /**
     * Charges satellites by daylight, then lets each relay pass energy to the satellites
     * linked to it.
     */
    private static void charge(ServerLevel level, SatelliteData data) {
        // This return also skips relay transfers below, not just daylight charging.
        if (!level.m_6042_().f_223549_() || level.m_6042_().f_63856_()) return;
        long day = level.m_46468_() % 24000;
        // The window wraps midnight: 23851..23999 and 0..12299 count as day; e.g. a time of 30000
        // gives day 6000.
        boolean daylight = day < 12300 || day > 23850; // sunrise through sunset
        if (daylight) {
            // Clear sky charges most, rain less, thunder least.
            float gain = level.m_46470_() ? 1f : level.m_46471_() ? 2f : 4f;
            for (Sat s : data.sats) {
                if (s.battery >= s.maxBattery()) continue;
                // Runs every 20 ticks, so a gain of 4 with chargeRate 1 adds 4 per second, clamped
                // to maxBattery.
                s.battery = Math.min(s.maxBattery(), s.battery + gain * s.chargeRate());
                data.m_77762_();
            }
        }
        long now = level.m_46467_();
        for (Sat r : data.sats) {
            // Only a powered, orbiting, unhijacked relay moves energy around.
            if (!r.relay || r.battery <= 0 || !r.inOrbit(now) || r.hijacked(now)) continue;
            // Linked satellites that are not yet full.
            List<Sat> needy = new ArrayList<>();
            for (Sat o : OrbitalStrike.linked(data, r, now)) {
                if (o != r && o.battery < o.maxBattery()) needy.add(o);
            }
            // Mega weapons first, then the emptiest.
            needy.sort(java.util.Comparator
                    .<Sat, Boolean>comparing(o -> !o.megaWeapon())
                    .thenComparingDouble(Sat::batteryFraction));
            // A relay feeding a mega weapon moves twice its flow.
            boolean docked = !needy.isEmpty() && needy.get(0).megaWeapon();
            // Capped by the relay's own battery so it never goes negative; e.g. flow 30 docked
            // gives 60, but a battery of 45 limits it to 45.
            float budget = Math.min(r.flow() * (docked ? 2 : 1), r.battery);
            for (Sat o : needy) {
                if (budget <= 0) break;
                // An ordinary satellite takes at most one flow's worth; a mega weapon takes the whole budget.
                float cap = o.megaWeapon() ? budget : Math.min(budget, r.flow());
                // Never more than the room left; e.g. battery 90 of 100 takes 10 even if cap is
                // 30.
                float give = Math.min(cap, o.maxBattery() - o.battery);
                o.battery += give;
                r.battery -= give;
                budget -= give;
                data.m_77762_();
            }
        }
    }

    /** How many orbiting, unhijacked relays this satellite links to. */
    static int docked(SatelliteData data, Sat s, long now) {
        int n = 0;
        for (Sat o : data.of(s.owner)) {
            if (o != s && o.relay && o.inOrbit(now) && !o.hijacked(now) && s.linksTo(o)) n++;
        }
        return n;
    }

    /** Spawns a proxy entity for each orbiting satellite whose chunk is loaded, and drops stale ones. */
    private static void proxies(ServerLevel level, SatelliteData data, long now) {
        // Drops removed proxies and those whose level is a different object with an equal
        // m_46472_() value. Proxies of other levels are kept.
        PROXIES.values().removeIf(e -> e.m_213877_() || e.m_9236_() != level && e.m_9236_().m_46472_() == level.m_46472_());
        for (Sat s : data.sats) {
            if (!s.inOrbit(now)) continue;
            SatelliteEntity e = PROXIES.get(s.key());
            // y is fixed at 64; it is used only for the loaded check.
            BlockPos at = BlockPos.m_274561_(s.x, 64, s.z);
            if (e == null || e.m_213877_()) {
                if (!level.m_46805_(at)) continue; // retried once its chunk is loaded
                e = new SatelliteEntity(ModSatellite.SATELLITE.get(), level);
                e.bind(s);
                level.m_7967_(e);
                PROXIES.put(s.key(), e);
            }
        }
    }

    /** Announces satellites reaching orbit this tick; returns whether any did. */
    private static boolean arrivals(ServerLevel level, SatelliteData data, long now) {
        boolean any = false;
        for (Sat s : data.sats) {
            // Fires only on the exact tick launchedAt + 200.
            if (now != s.launchedAt + 200L) continue;
            any = true;
            // An offline owner gets no message, but the arrival still counts.
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(s.owner);
            if (p != null) {
                p.m_213846_(Component.m_237110_("satellite.metromanlives.in_position",
                        s.number, (int) s.x, (int) s.z, links(data, s))
                        .m_130940_(ChatFormatting.AQUA));
            }
        }
        return any;
    }

    /** Re-reads 64 cells of each satellite's 64x64 surface map every tick. */
    private static void scan(ServerLevel level, SatelliteData data) {
        // 64 x 64 cells.
        int n = 4096;
        for (Sat s : data.sats) {
            boolean changed = false;
            int cell = s.cell();
            for (int k = 0; k < 64; k++) {
                // Stride 61 spreads the 64 reads over the grid. With cursor 0 they read cells 0,
                // 61, 122 ... 3843. Because the cursor moves by 1 per tick, each cell is reread 64
                // times per 4096 ticks.
                int i = (scanCursor + k * 61) % n;
                // Row-major: cx is the column along X, cz the row along Z.
                int cx = i % 64, cz = i / 64;
                // The grid is centred on the satellite; each cell is sampled at its centre.
                double half = 64 * cell / 2.0;
                // E.g. s.x 100.5 and cell 2 give half 64 and floor 36, so cx 0 samples x 37.
                int bx = (int) Math.floor(s.x - half) + cx * cell + cell / 2;
                int bz = (int) Math.floor(s.z - half) + cz * cell + cell / 2;
                LevelChunk chunk = level.m_7726_().m_7131_(bx >> 4, bz >> 4);
                // A null chunk leaves the cell's previous byte in place.
                if (chunk == null) continue;
                // & 15 and >> 4 also give the right local and chunk coordinates for negative block
                // positions.
                int h = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, bx & 15, bz & 15);
                BlockPos pos = new BlockPos(bx, h, bz);
                BlockState st = chunk.m_8055_(pos);
                MapColor mc = st.m_284242_(level, pos);
                // Shade against the neighbour toward -Z, like a vanilla map.
                int hn = level.m_7726_().m_7131_(bx >> 4, (bz - cell) >> 4) != null
                        ? level.m_6924_(Heightmap.Types.WORLD_SURFACE, bx, bz - cell) - 1 : h;
                MapColor.Brightness b = h > hn ? MapColor.Brightness.HIGH
                        : h < hn ? MapColor.Brightness.LOW : MapColor.Brightness.NORMAL;
                // That one colour is always stored as 0, whatever the brightness.
                byte packed = mc == MapColor.f_283808_ ? 0 : mc.m_284523_(b);
                if (s.tile[i] != packed) {
                    s.tile[i] = packed;
                    changed = true;
                }
            }
            // Marks the data dirty only when some byte actually changed.
            if (changed) data.m_77762_();
        }
        scanCursor = (scanCursor + 1) % n;
    }

    /**
     * Tells owners when a player tagged "mm" comes under one of their satellites, and updates
     * the last-seen position of tracked players.
     */
    private static void alerts(ServerLevel level, SatelliteData data, long now) {
        Set<UUID> owners = new HashSet<>();
        for (Sat s : data.sats) owners.add(s.owner);
        for (UUID owner : owners) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(owner);
            // Created even for offline owners. Players added while the owner is offline stay
            // marked, so they are not announced later.
            Set<UUID> told = ALERTED.computeIfAbsent(owner, k -> new HashSet<>());
            for (ServerPlayer mm : level.m_6907_()) {
                // Only players tagged "mm", and never the owner themselves.
                if (!mm.m_19880_().contains("mm") || mm.m_20148_().equals(owner)) continue;
                Sat by = null;
                for (Sat s : data.of(owner)) {
                    if (s.inOrbit(now) && !s.hijacked(now) && s.covers(mm.m_20185_(), mm.m_20189_())) {
                        by = s;
                        break;
                    }
                }
                if (by == null) {
                    // Forgetting the player lets their next entry into coverage alert again.
                    told.remove(mm.m_20148_());
                    continue;
                }
                if (told.add(mm.m_20148_()) && p != null) {
                    p.m_213846_(Component.m_237110_("satellite.metromanlives.metro_spotted",
                            by.number, mm.m_146903_(), mm.m_146907_()).m_130940_(ChatFormatting.GOLD));
                    p.m_6330_(SoundEvents.f_12210_.get(), SoundSource.PLAYERS, 1f, 1.6f);
                }
            }
            // Refresh the tracked player's last-seen position while a satellite sees them.
            UUID tracked = TRACKING.get(owner);
            if (tracked != null) {
                Player t = level.m_46003_(tracked);
                if (t != null && seenBy(data, owner, t, now) != null) {
                    LAST_SEEN.put(owner, new double[]{t.m_20185_(), t.m_20186_(), t.m_20189_()});
                }
            }
        }
    }

    /** The first satellite of {@code owner} that currently sees {@code e}, or null. */
    static Sat seenBy(SatelliteData data, UUID owner, Entity e, long now) {
        // Returns the first match in data.of(owner) order.
        for (Sat s : data.of(owner)) {
            if (s.inOrbit(now) && !s.hijacked(now) && s.covers(e.m_20185_(), e.m_20189_())) return s;
        }
        return null;
    }

    /** Registers a freshly-launched satellite that has just begun its ascent. */
    static Sat register(ServerLevel level, ServerPlayer owner, BlockPos pad, boolean relay, boolean mega) {
        SatelliteData data = SatelliteData.get(level);
        Sat s = new Sat();
        s.owner = owner.m_20148_();
        s.ownerName = owner.m_36316_().getName();
        s.number = data.nextNumber(s.owner);
        s.x = pad.m_123341_() + 0.5;
        s.z = pad.m_123343_() + 0.5;
        s.y = pad.m_123342_() + Sat.height(mega);
        s.relay = relay;
        s.mega = mega;
        s.health = s.maxHealth();
        s.battery = s.maxBattery() / 4; // arrives in orbit only partly charged
        // arrivals() announces this satellite exactly 200 ticks after this value.
        s.launchedAt = level.m_46467_();
        data.sats.add(s);
        data.m_77762_();
        Chronicle.award(owner, "villain/eye_in_the_sky");
        return s;
    }

    /** Deals damage to a satellite, destroying it at zero. */
    static void damage(ServerLevel level, Sat s, float amount, Entity by) {
        // Health may go below zero; any value at or under zero destroys.
        s.health -= amount;
        SatelliteData.get(level).m_77762_();
        if (s.health <= 0) destroy(level, s, by);
    }

    static void destroy(ServerLevel level, Sat s, Entity by) {
        SatelliteData data = SatelliteData.get(level);
        // Removed before the owner is told, so the satellite is already gone when the message is
        // sent.
        data.sats.remove(s);
        data.m_77762_();
        SatelliteEntity proxy = PROXIES.remove(s.key());
        if (proxy != null) proxy.breakApart();
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(s.owner);
        if (owner != null) {
            owner.m_213846_(Component.m_237110_("satellite.metromanlives.destroyed",
                    s.number, by == null ? Component.m_237113_("?") : by.m_5446_())
                    .m_130940_(ChatFormatting.RED));
            SatView.endIfOn(owner, s);
        }
    }

    /** Takes a satellite out of orbit and plays its descent onto {@code home}. */
    static void land(ServerLevel level, Sat s, BlockPos home) {
        SatelliteData data = SatelliteData.get(level);
        data.sats.remove(s);
        data.m_77762_();
        SatelliteEntity proxy = PROXIES.remove(s.key());
        if (proxy != null) proxy.m_146870_(); // discarded, not broken apart

        SatLaunchEntity e = new SatLaunchEntity(ModSatellite.LAUNCH.get(), level);
        e.setup(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, true, s.relay, s.mega);
        level.m_7967_(e);
    }

    /** Removes a satellite without any breaking effects. */
    static void remove(ServerLevel level, Sat s) {
        SatelliteData data = SatelliteData.get(level);
        data.sats.remove(s);
        data.m_77762_();
        SatelliteEntity proxy = PROXIES.remove(s.key());
        if (proxy != null) proxy.m_146870_();
    }

    /** Marks a satellite hijacked for {@code ticks} ticks and tells its owner. */
    static void hijack(ServerLevel level, Sat s, int ticks) {
        // Stored as an absolute tick, e.g. 600 ticks shows as 30 in the message.
        s.hijackedUntil = level.m_46467_() + ticks;
        SatelliteData.get(level).m_77762_();
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(s.owner);
        if (owner != null) {
            owner.m_213846_(Component.m_237110_("satellite.metromanlives.hijacked",
                    s.number, ticks / 20).m_130940_(ChatFormatting.RED));
            SatView.endIfOn(owner, s);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only alert memory is cleared; TRACKING and LAST_SEEN remain.
        ALERTED.remove(event.getEntity().m_20148_());
    }
}
