/*
 * Client-only hooks for the death-ray telescope: registers its block entity renderer and an
 * above-everything GUI overlay, then drives a screen flash, camera shake and orange danger frame.
 * tick raises the four shared static values from a telescope's phase. The client tick end decays
 * them, the camera event turns shake into jitter and render draws the frame and flash.
 * targetedGoal is zeroed every client tick, so the frame only persists while tick keeps calling
 * for it.
 */
package com.dravoro.metromanlives.observatory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side: renderer + beam-stinger atmosphere (screen flash, shake, orange targeted frame). */
public final class ObservatoryClientHooks {
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    /**
     * All telescopes write to the same statics, so the strongest flash and shake wins, while
     * targetedGoal is set by the last telescope that targets the player.
     */
    private static float flash, shake, targeted, targetedGoal;

    private ObservatoryClientHooks() {}

    @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        private Setup() {}
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
            e.registerBlockEntityRenderer(ModObservatory.TELESCOPE_BE.get(), TelescopeRenderer::new);
        }

        @SubscribeEvent
        public static void overlays(RegisterGuiOverlaysEvent e) {
            e.registerAboveAll("death_ray_flash", ObservatoryClientHooks::render);
        }
    }

    static void tick(TelescopeBlockEntity be) {
        Player me = Minecraft.m_91087_().f_91074_;
        if (me == null) return;
        int phase = be.phase();
        if (phase == TelescopeBlockEntity.FIRE) {
            double dEnd = me.m_20182_().m_82554_(be.beamEnd());
            double dPivot = me.m_20182_().m_82554_(be.pivot());
            // Proximity is measured to whichever of the beam end and the pivot is closer: 16
            // blocks gives 1 − 16/64 = 0.75, and 64 or more gives nothing.
            double near = 1.0 - Math.min(dEnd, dPivot) / 64.0;
            if (near > 0) {
                // Flash only in the first two ticks of FIRE; shake grows with near², so 0.75
                // gives about 0.79.
                if (be.phaseTicks() <= 2) flash = Math.max(flash, (float) (0.4 + 0.5 * near));
                shake = Math.max(shake, (float) (1.4 * near * near));
            }
        }
        // Only the telescope's current target sees the danger frame.
        if (be.targetId() == me.m_19879_()
                && (phase == TelescopeBlockEntity.GATHER || phase == TelescopeBlockEntity.FIRE)) {
            // GATHER builds from 0.35 to 0.85 with progress; FIRE is full danger.
            float danger = phase == TelescopeBlockEntity.FIRE
                    ? 1f : 0.35f + 0.5f * be.progress(0);
            // Assigned rather than maxed, so the last telescope ticked before the client tick end
            // decides the goal.
            targetedGoal = danger;
        }
    }

    @Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
    public static final class Events {
        private Events() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent e) {
            if (e.phase != TickEvent.Phase.END) return;
            // Exponential decay per client tick: after ten ticks a flash keeps 0.86¹⁰ ≈ 0.22 of
            // its strength.
            flash *= 0.86f;
            shake *= 0.80f;
            // Moves 20% of the way toward the goal per tick, then clears the goal so the frame
            // fades unless tick sets it again.
            targeted += (targetedGoal - targeted) * 0.2f;
            targetedGoal = 0;
        }

        @SubscribeEvent
        public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
            // Below 0.02 no jitter is applied; pitch and yaw get random offsets within ±shake/2,
            // and roll half that.
            if (shake > 0.02f) {
                e.setPitch(e.getPitch() + (RANDOM.m_188501_() - 0.5f) * shake);
                e.setYaw(e.getYaw() + (RANDOM.m_188501_() - 0.5f) * shake);
                e.setRoll(e.getRoll() + (RANDOM.m_188501_() - 0.5f) * shake * 0.5f);
            }
        }
    }

    private static void render(ForgeGui gui, GuiGraphics g, float partial, int w, int h) {
        if (targeted > 0.02f) {
            // The pulse swings around 0.75 with amplitude 0.25, driven by game time within the day
            // plus the partial tick, and stays at its base when no level is loaded.
            float pulse = 0.75f + 0.25f * Mth.m_14031_(
                    (Minecraft.m_91087_().f_91073_ != null
                            ? Minecraft.m_91087_().f_91073_.m_46467_() % 24000L + partial : 0) * 0.6f);
            // Peak alpha is 110, reached with full targeting at the top of the pulse.
            int a = (int) (110 * targeted * pulse);
            // The alpha goes in the top byte, above the orange RGB.
            int edge = (a << 24) | 0xFF7A1A;
            int mid = ((a / 3) << 24) | 0xFFB040;
            // Each band is a fifth of the screen height but at least 8 pixels, so h = 240 gives
            // 48.
            int band = Math.max(8, h / 5);
            // Masking mid keeps its colour but drops its alpha, so the top band fades from the
            // edge colour to fully transparent; the bottom band does the reverse.
            g.m_280024_(0, 0, w, band, edge, mid & 0xFFFFFF);
            g.m_280024_(0, h - band, w, h, mid & 0xFFFFFF, edge);
            // Side strips are half a band wide and use half the edge alpha as a flat fill.
            g.m_280509_(0, 0, band / 2, h, (a / 2) << 24 | 0xFF7A1A);
            g.m_280509_(w - band / 2, 0, w, h, (a / 2) << 24 | 0xFF7A1A);
        }
        if (flash > 0.01f) {
            // Flash is clamped to 0..1 and scaled to at most 235 alpha, over a warm white fill of
            // the whole screen.
            int a = (int) (Mth.m_14036_(flash, 0, 1) * 235);
            g.m_280509_(0, 0, w, h, (a << 24) | 0xFFF6D8);
        }
    }
}
