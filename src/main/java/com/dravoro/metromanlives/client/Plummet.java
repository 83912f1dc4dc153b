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
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // no dive while paused, while unconscious, or outside the allowed window
        if (p == null || mc.isPaused() || System.currentTimeMillis() > allowedUntilMs
                || KnockoutFx.isOut()) return;
        // only dive while airborne & controlling yourself — not on the ground, swimming, flying,
        // riding, or clinging to a ladder/vine
        if (p.onGround() || p.isInWater() || p.isInLava() || p.isFallFlying()
                || p.getAbilities().flying || p.isPassenger() || p.onClimbable()) return;

        Vec3 v = p.getDeltaMovement();
        // Waits until the player is already falling at more than 0.3 blocks per tick.
        if (v.y > -0.3) return; // only once actually falling

        // holding SHIFT while airborne steepens the fall the whole way down
        if (p.isShiftKeyDown()) {
            // PULL is added every tick until the speed is capped at 9.5. From -0.3 the cap is
            // reached after about 27 ticks.
            double nextY = Math.max(-MAX_SPEED, v.y - PULL);
            // Horizontal speed loses 4% per tick while diving.
            p.setDeltaMovement(v.x * 0.96, nextY, v.z * 0.96); // echo a bit of air drag
            // Re-read so the particle thresholds below use the new speed.
            v = p.getDeltaMovement();
        }
        double speed = -v.y;
        // Cloud trail above 2.5 blocks/tick. Flames are added above 6.0.
        if (speed > 2.5 && mc.level != null) {
            for (int i = 0; i < 3; i++) {
                mc.level.addParticle(ParticleTypes.CLOUD,
                        p.getX() + (Math.random() - 0.5), p.getY() + Math.random() * 2.0,
                        p.getZ() + (Math.random() - 0.5), 0, 0.6, 0);
            }
            // flames once the dive gets very fast
            if (speed > 6.0) {
                for (int i = 0; i < 4; i++) {
                    mc.level.addParticle(ParticleTypes.FLAME,
                            p.getX() + (Math.random() - 0.5) * 1.2,
                            p.getY() - 0.2 + Math.random() * 0.6,
                            p.getZ() + (Math.random() - 0.5) * 1.2,
                            0, 0.8, 0);
                }
            }
        }
    }
}
