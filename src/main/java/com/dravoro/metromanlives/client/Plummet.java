package com.dravoro.metromanlives.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered only on the client, since the work below moves the local player.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class Plummet {
    /** Terminal downward speed in blocks/tick (~190 blocks/s — much faster than natural fall). */
    private static final double MAX_SPEED = 9.5;
    /** Downward acceleration added per tick once holding shift (blocks/tick²). */
    private static final double PULL = 0.35;

    /** Wall-clock deadline (ms) until which diving is allowed. */
    private static volatile long allowedUntilMs = 0;

    private Plummet() {
    }

    /** Arms/disarms a short (500 ms) window during which holding SHIFT dives. */
    public static void setAllowed(boolean allowed) {
        // Allowing must be refreshed at least every 500 ms, or diving stops by itself.
        allowedUntilMs = allowed ? System.currentTimeMillis() + 500L : 0L;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // no dive while paused, while unconscious, or outside the allowed window
        if (p == null || mc.m_91104_() || System.currentTimeMillis() > allowedUntilMs
                || KnockoutFx.isOut()) return;
        // only dive while airborne & controlling yourself — not on the ground, swimming, flying,
        // riding, or clinging to a ladder/vine
        if (p.m_20096_() || p.m_20069_() || p.m_20077_() || p.m_21255_()
                || p.m_150110_().f_35935_ || p.m_20159_() || p.m_6147_()) return;

        Vec3 v = p.m_20184_();
        // Waits until the player is already falling at more than 0.3 blocks per tick.
        if (v.f_82480_ > -0.3) return; // only once actually falling

        // holding SHIFT while airborne steepens the fall the whole way down
        if (p.m_6144_()) {
            // PULL is added every tick until the speed is capped at 9.5. From -0.3 the cap is
            // reached after about 27 ticks.
            double nextY = Math.max(-MAX_SPEED, v.f_82480_ - PULL);
            // Horizontal speed loses 4% per tick while diving.
            p.m_20334_(v.f_82479_ * 0.96, nextY, v.f_82481_ * 0.96); // echo a bit of air drag
            // Re-read so the particle thresholds below use the new speed.
            v = p.m_20184_();
        }
        double speed = -v.f_82480_;
        // Cloud trail above 2.5 blocks/tick. Flames are added above 6.0.
        if (speed > 2.5 && mc.f_91073_ != null) {
            for (int i = 0; i < 3; i++) {
                mc.f_91073_.m_7106_(ParticleTypes.f_123796_,
                        p.m_20185_() + (Math.random() - 0.5), p.m_20186_() + Math.random() * 2.0,
                        p.m_20189_() + (Math.random() - 0.5), 0, 0.6, 0);
            }
            // flames once the dive gets very fast
            if (speed > 6.0) {
                for (int i = 0; i < 4; i++) {
                    mc.f_91073_.m_7106_(ParticleTypes.f_123744_,
                            p.m_20185_() + (Math.random() - 0.5) * 1.2,
                            p.m_20186_() - 0.2 + Math.random() * 0.6,
                            p.m_20189_() + (Math.random() - 0.5) * 1.2,
                            0, 0.8, 0);
                }
            }
        }
    }
}
