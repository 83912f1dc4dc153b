package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.station.GarageAnim;
import com.dravoro.metromanlives.station.MicroBots;
import com.dravoro.metromanlives.warsuit.Fitting;
import com.dravoro.metromanlives.warsuit.WarsuitNet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of a Warsuit fitting: replays {@link Fitting}'s timeline from the {@link WarsuitNet.Fit}
 * message, so the garage bots fly out, carry each plate between the rack and its slot and weld
 * it, the visor swings and the jets fire a test burst, in step with the server.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class WarsuitFittingFx {
    private WarsuitFittingFx() {}

    /** What the garage renderer draws for one frame of a fitting, in bay-local {s, d, y}. */
    public static final class Frame {
        /** Per bot, 0 docked .. 1 out. */
        public final float[] out = new float[MicroBots.COUNT];
        /** Per bot position. */
        public final double[][] at = new double[MicroBots.COUNT][];
        /** Per bot weld point, or null while not welding. */
        public final double[][] weld = new double[MicroBots.COUNT][];
        /** The plate in flight, or null. */
        @Nullable public double[] plate;
        /** Fitting.SLOTS index of that plate. */
        public int plateSlot;
    }

    private static final class Job {
        final int playerId;
        final boolean off;
        final byte[] steps;
        int age;

        Job(int playerId, boolean off, byte[] steps) {
            this.playerId = playerId;
            this.off = off;
            this.steps = steps;
        }

        int length() { return Fitting.length(steps.length); }
    }

    /** Running fittings by station core. */
    private static final Map<BlockPos, Job> JOBS = new HashMap<>();

    /** Where the plates come from and go back to: just off the bot rack, at the upper shelf. */
    private static final double[] RACK = {MicroBots.DOCK_S + 0.3, Fitting.STAND_D, MicroBots.SHELF_Y[1]};

    public static void start(WarsuitNet.Fit msg) {
        // An empty step list is the server calling the job off.
        if (msg.steps.length == 0) {
            JOBS.remove(msg.core);
            return;
        }
        JOBS.put(msg.core.m_7949_(), new Job(msg.playerId, msg.off, msg.steps));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty() || Minecraft.m_91087_().m_91104_()) return;
        JOBS.values().removeIf(j -> ++j.age > j.length());
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        JOBS.clear();
    }

    @Nullable
    private static Job byPlayer(int entityId) {
        for (Job j : JOBS.values()) {
            if (j.playerId == entityId) return j;
        }
        return null;
    }

    /** Ticks after the last piece's step (negative before), as the server counts them. */
    private static float fin(Job j, float t) {
        return t - Fitting.LAUNCH - Fitting.PER * j.steps.length;
    }

    /** How far the wearer's visor is up: 0 down .. 1 up. */
    public static float visor(int entityId, float partial) {
        Job j = byPlayer(entityId);
        if (j == null) return 0f;
        float t = j.age + partial;
        // Off: it opens during the lead-in. On: it stays up and shuts with the hydraulic hiss
        // at fin 2, over eight ticks.
        if (j.off) return GarageAnim.stage(t, 0f, 10f);
        return 1f - GarageAnim.stage(fin(j, t), 2f, 10f);
    }

    /** The test burst of the jets at the end of a fitting (fin 10, with the flame sound). */
    public static boolean jetsBurst(int entityId, float partial) {
        Job j = byPlayer(entityId);
        if (j == null || j.off) return false;
        float f = fin(j, j.age + partial);
        return f >= 10f && f < 18f;
    }

    @Nullable
    public static Frame frame(BlockPos core, float partial) {
        Job j = JOBS.get(core);
        if (j == null) return null;
        float t = j.age + partial;
        Frame fr = new Frame();
        // The swarm streams out over the lead-in and back home over the closing ticks.
        float swarm = Mth.m_14036_(Math.min(t / Fitting.LAUNCH, (j.length() - t) / Fitting.FINISH), 0f, 1f);

        int k = (int) Math.floor((t - Fitting.LAUNCH) / Fitting.PER);
        float u = t - Fitting.LAUNCH - k * Fitting.PER;
        boolean stepping = t >= Fitting.LAUNCH && k < j.steps.length;
        int slot = stepping ? j.steps[k] : -1;
        // Work height: the piece in hand, or mid-body between pieces.
        double h = stepping ? 0.375 + 0.5 * slot : 1.0;

        if (stepping) {
            // On: rack to slot until it arrives. Off: slot to rack after it comes off.
            float go = j.off ? (u - Fitting.ARRIVE) / (Fitting.PER - Fitting.ARRIVE) : u / Fitting.ARRIVE;
            if (go >= 0f && go < 1f) {
                double[] slotAt = {0, Fitting.STAND_D, h};
                double[] from = j.off ? slotAt : RACK, to = j.off ? RACK : slotAt;
                float e = GarageAnim.stage(go, 0f, 1f);
                fr.plate = new double[]{
                        Mth.m_14139_(e, from[0], to[0]),
                        Mth.m_14139_(e, from[1], to[1]),
                        Mth.m_14139_(e, from[2], to[2]) + Math.sin(Math.PI * e) * 0.4};
                fr.plateSlot = slot;
            }
        }
        boolean welding = stepping && u >= Fitting.ARRIVE - 3 && u <= Fitting.ARRIVE + 3;

        for (int i = 0; i < MicroBots.COUNT; i++) {
            float out = MicroBots.out(swarm, i);
            fr.out[i] = out;
            double[] dock = MicroBots.dock(i);
            // Bots circle the wearer at the work height, three rings a little apart.
            double a = t * 0.08 + i * (Math.PI * 2 / MicroBots.COUNT);
            double[] work = {Math.cos(a) * 0.65, Fitting.STAND_D + Math.sin(a) * 0.65, h + (i % 3 - 1) * 0.18};
            // The first two bots carry the plate in flight, one on each side.
            if (fr.plate != null && i < 2) {
                work = new double[]{fr.plate[0] + (i == 0 ? -0.32 : 0.32), fr.plate[1], fr.plate[2] + 0.1};
            }
            fr.at[i] = new double[]{
                    Mth.m_14139_(out, dock[0], work[0]),
                    Mth.m_14139_(out, dock[1], work[1]),
                    Mth.m_14139_(out, dock[2], work[2]) + Math.sin(Math.PI * out) * 0.5};
            // Every other bot welds the seam around the slot while the piece goes on or off.
            if (welding && out >= 1f && i % 2 == 0) {
                fr.weld[i] = new double[]{Math.cos(a) * 0.3, Fitting.STAND_D + Math.sin(a) * 0.3, h};
            }
        }
        return fr;
    }
}
