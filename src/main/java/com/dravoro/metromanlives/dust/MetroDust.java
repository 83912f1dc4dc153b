package com.dravoro.metromanlives.dust;

import com.dravoro.metromanlives.impact.ImpactNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side state of players caught in the dust cloud.
 *
 * While in the cloud a player loses air each tick and gains radiation on the
 * "mmr" objective, more once the air runs out. With no air left the player
 * chokes, taking damage every second that grows over time (capped at 5).
 * Dusted players cough at intervals, and the client is kept up to date through
 * ImpactNet along with the "mm_dusted" tag.
 *
 * Immunity comes from a positive "mmi" score; it also ends an active state.
 *
 * The state ends LINGER ticks after the last exposure, on death, logout or
 * respawn.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class MetroDust {

    public static final String TAG = "mm_dusted";
    /**
     * At 20 ticks a second, 200 ticks keeps a player dusted for 10 seconds after the last puff
     * reached them.
     */
    private static final int LINGER = 200;       // ticks of state after the last exposure
    private static final int RADIATION_BREATHING = 17; // radiation per tick in the cloud with air left
    private static final int RADIATION_GASPING = 27;   // ...per tick without air
    private static final int AIR_DRAIN = 6;            // air lost per tick in the cloud

    private static final class State {
        int left;           // ticks until the state ends
        int inCloud;        // ticks of full exposure left
        int choke;          // airless ticks inside the cloud
        int sendIn;         // ticks until the next routine client update
        int coughIn = 10;   // ticks until the next cough
    }

    /**
     * Keyed by player UUID and only touched from server events and the server tick, which run on
     * the server thread.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private MetroDust() {}

    /** Immune when the "mmi" score is positive. */
    static boolean immune(ServerPlayer p) {
        Objective obj = p.m_36329_().m_83477_("mmi");
        // A missing "mmi" objective means no one is immune.
        return obj != null && p.m_36329_().m_83471_(p.m_6302_(), obj).m_83400_() > 0;
    }
    /** Adds to the "mmr" score, capped at 10000. Does nothing if the objective is missing. */
    private static void addRadiation(ServerPlayer p, int amount) {
        Objective obj = p.m_36329_().m_83477_("mmr");
        if (obj == null) return;
        Score s = p.m_36329_().m_83471_(p.m_6302_(), obj);
        s.m_83402_(Math.min(10000, s.m_83400_() + amount));
    }
    static void expose(ServerPlayer p) {
        // Immune players are never added, so an immune player caught in the cloud gets no state,
        // tag or client update.
        if (immune(p)) return;
        State s = STATES.get(p.m_20148_());
        if (s == null) {
            // Only the first exposure creates the state, sets the tag and sends the full grade;
            // later exposures just refresh the timers.
            STATES.put(p.m_20148_(), s = new State());
            p.m_20049_(TAG);
            ImpactNet.sendDust(p, 2, false, false); // first exposure: full grade
        }
        s.left = LINGER;
        // Exposure sets both timers back to full rather than adding, so repeated puffs never stack
        // beyond LINGER and 6 ticks.
        s.inCloud = 6;      // keep draining air for a few ticks
    }
    /** Clears the state and the tag and tells the client the dust is gone. */
    private static void end(ServerPlayer p) {
        STATES.remove(p.m_20148_());
        p.m_20137_(TAG);
        ImpactNet.sendDust(p, 0, false, false);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick in the END phase, and skips all work when no one is dusted.
        if (event.phase != TickEvent.Phase.END || STATES.isEmpty()) return;
        MinecraftServer server = event.getServer();
        var it = new ArrayList<>(STATES.entrySet()).iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            State s = e.getValue();
            // The countdown is decremented here, so a state set to LINGER lasts exactly LINGER
            // ticks of the tick loop; the loop walks a copy of the entries, so removal from the
            // map during it is safe.
            if (p == null || !p.m_6084_() || immune(p) || --s.left <= 0) {
                // Gone, dead, immune or expired: drop the state and clear the client.
                STATES.remove(e.getKey());
                if (p != null) { p.m_20137_(TAG); ImpactNet.sendDust(p, 0, false, false); }
                continue;
            }
            boolean hacking = false;
            boolean choking = false;
            if (s.inCloud > 0) {                             // inside the cloud
                s.inCloud--;
                // Air can go negative here and is clamped to 0 below; radiation uses the unclamped
                // value, so the first tick that empties the air already counts as gasping.
                int air = p.m_20146_() - AIR_DRAIN;
                addRadiation(p, air <= 0 ? RADIATION_GASPING : RADIATION_BREATHING);
                if (air <= 0) {
                    air = 0;
                    choking = true;
                    // Damage once a second, growing with time spent choking.
                    if (++s.choke % 20 == 0) {
                        // Damage starts at 1.5 on the 20th airless tick, then grows by 0.5 per
                        // second of choking: 2.0 at 40, reaching the cap of 5 at 160 ticks.
                        float dmg = Math.min(5f, 1f + s.choke / 20f * 0.5f);
                        p.m_6469_(p.m_269291_().m_269063_(), dmg);
                        if (!p.m_6084_()) continue;      // died: onDeath has cleared the state
                        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                                ModDust.DUST_COUGH.get(), SoundSource.PLAYERS, 1f,
                                0.9f + p.m_217043_().m_188501_() * 0.1f);
                    }
                } else if (s.choke > 0) {
                    s.choke--;                               // air left: the choke eases
                }
                p.m_20301_(air);
            } else if (s.choke > 0) {
                s.choke--;                                   // out of the cloud: the choke eases
            }
            if (--s.coughIn <= 0) {
                // Choking coughs come at a different rhythm and may be gasps instead.
                s.coughIn = (choking ? 22 : 14) + p.m_217043_().m_188503_(choking ? 14 : 26);
                hacking = true;
                // While choking, about three in five coughs are gasps instead.
                if (choking && p.m_217043_().m_188503_(5) < 3)
                    p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                            ModDust.DUST_GASP.get(), SoundSource.PLAYERS, 1f,
                            0.95f + p.m_217043_().m_188501_() * 0.1f);
                else p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        ModDust.DUST_COUGH.get(), SoundSource.PLAYERS,
                        choking ? 1f : 0.85f, 0.95f + p.m_217043_().m_188501_() * 0.1f);
            }
            // A cough forces an update at once and restarts the five-tick count.
            if (!hacking && --s.sendIn > 0) continue;        // coughs are sent at once
            s.sendIn = 5; // routine update every 5 ticks
            // Grade 2 while the cloud still drains air, 1 while only lingering.
            ImpactNet.sendDust(p, s.inCloud > 0 ? 2 : 1, hacking, choking);
        }
    }

    /** Death ends the state and clears the client; logout and respawn drop the
     *  state and the tag; login clears a leftover tag. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && STATES.containsKey(p.m_20148_())) end(p);
    }
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout sends nothing to the client, as it is leaving.
        if (event.getEntity() instanceof ServerPlayer p) { STATES.remove(p.m_20148_()); p.m_20137_(TAG); }
    }
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Clears a tag left from a session that ended without a logout clean-up, since the state
        // map does not survive it.
        if (event.getEntity() instanceof ServerPlayer p) p.m_20137_(TAG);
    }
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        // Respawn clears any state left over, so the new body starts clean.
        if (e.getEntity() instanceof ServerPlayer p) { STATES.remove(p.m_20148_()); p.m_20137_(TAG); }
    }
}
