package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dravoro.metromanlives.impact.ImpactNet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side knockout effects driven by {@link ImpactNet.Knock} messages:
 * hit flashes and camera jolts, the blackout sequence (eyelids closing, swim
 * pose, eyelids reopening), and a groggy vignette with a listing camera while
 * recovering.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class KnockoutFx {
    private KnockoutFx() {}

    private static final ResourceLocation VIGNETTE =
            new ResourceLocation("metromanlives", "textures/misc/eye_vignette.png");
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    // Render state, fed by the last Knock message and decayed each client tick.
    private static float hit;
    private static int hitColor = 0x00E07B39;
    private static float jolt;

    // Ragdoll blackout: the swimming pose + eyelid reveal. Ticks of the sequence;
    // -1 = not out.
    private static int outTotal, outAge = -1;

    // Recovery grogginess: a vignette that fades over the reported wake-delay
    // ticks, a listing camera while you stand up, and it's *safe* — you can move.
    private static int groggy, groggyTotal = 1;
    private static int ticks;

    public static void onMessage(ImpactNet.Knock msg) {
        switch (msg.kind) {
            case 0 -> {
                // Blocked hits flash at 0.25; clean hits start at 0.45 and add 0.2 per tier, so
                // tier 2 gives 0.85 and tier 3 gives 1.05, which the renderer caps at 1.
                hit = msg.blocked ? 0.25f : 0.45f + 0.20f * msg.tier;
                // Blocked = a dull grey; a clean hit is coloured by tier.
                hitColor = msg.blocked ? 0x00DDDDDD
                        : new int[]{0x00E07B39, 0x00B5562B, 0x004FB89A}[Math.max(0, Math.min(2, msg.tier))];
                jolt = msg.blocked ? 1.0f : 2.5f + msg.tier;
            }
            // Starting a new blackout resets outAge to 0 even mid-sequence, and it does not clear
            // grogginess, which stays hidden while outAge is non-negative.
            case 1 -> { outTotal = msg.ticks; outAge = 0;
            }
            case 2 -> { endOut();
                // groggyTotal is kept at least 1 because render and the camera divide by it; a
                // zero or negative tick count leaves groggy at zero or below, so no vignette
                // shows.
                groggyTotal = Math.max(1, msg.ticks); groggy = msg.ticks; }
            default -> { }
        }
    }

    /** End the blackout and clear any swim pose we applied. */
    private static void endOut() {
        outAge = -1;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // Clears the pose only if a player exists; with no player the forced pose is left as is.
        if (p != null) p.setForcedPose(null);
    }

    /** True while you're in the ragdoll (blocks movement + mining on the client). */
    public static boolean isOut() {
        // Counts as out only until 30 ticks before outTotal, so movement and clicks unfreeze while
        // the lids are still reopening; with outTotal under 30 this is never true.
        return outAge >= 0 && outAge < outTotal - 30;
    }

    // ---- Client-side sequence timeline ----
    private static final int SWIM_START = 30;
    private static final int SWIM_END   = 60; // subtracted from outTotal at use: outTotal - 60
    private static final int CLOSE_RAMP = 30; // eyelids closing

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // While the game is paused nothing decays and the sequence does not advance, so effects
        // resume where they stopped.
        if (mc.m_91104_()) return;

        ticks++;
        // Per-tick decay: a full 1.0 flash falls below the 0.01 draw threshold after about 37
        // ticks, and a 2.5 jolt falls below 0.05 after about 18.
        hit *= 0.88f;
        jolt *= 0.80f;
        if (groggy > 0) groggy--;

        if (outAge < 0) return;
        outAge++;

        LocalPlayer p = mc.f_91074_;
        int swimStart = SWIM_START;
        // With outTotal 200 the pose holds from tick 30 to 140; if outTotal is 90 or less, swimEnd
        // is at or before 30 and the pose is set at 30 but never cleared here, only by endOut.
        int swimEnd = outTotal - SWIM_END;

        // Swim pose from swimStart until swimEnd.
        if (p != null) {
            if (outAge == swimStart) p.setForcedPose(Pose.SWIMMING);
            else if (outAge == swimEnd) p.setForcedPose(null);
        }

        // Slowing sound cues while the lids are shut.
        if (outAge >= swimStart - 10 && outAge < swimEnd) {
            // The gap between cues grows by one tick every 12 ticks; the floor of 14 matters in
            // the ten lead-in ticks, where the offset is negative and Java's % can give negative
            // results.
            int period = 22 + (outAge - swimStart) / 12;
            if ((outAge - swimStart) % Math.max(14, period) == 0) {
                mc.m_91106_().m_120367_(new SimpleSoundInstance(SoundEvents.f_215762_.m_11660_(),
                        SoundSource.PLAYERS, 0.9f, 0.85f, RANDOM, false, 0,
                        SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
            }
        }
        // A single cue as the lids part.
        if (outAge == swimEnd + 4) {
            mc.m_91106_().m_120367_(new SimpleSoundInstance(SoundEvents.f_12320_.m_11660_(),
                    SoundSource.PLAYERS, 0.8f, 0.8f, RANDOM, false, 0,
                    SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
        }

        // End the sequence on our own once it runs well past its length.
        if (outAge > outTotal + 40) endOut();
    }

    /** Overlay darkness 0..1 for the current blackout sequence. */
    private static float darkness() {
        if (outAge < 0) return 0f;
        float closeRamp = CLOSE_RAMP;
        int swimEnd = outTotal - SWIM_END;
        if (outAge < closeRamp) {
            float t = outAge / closeRamp;
            return t * t; // slow close
        }
        if (outAge < swimEnd) return 1f;
        // Recovery: the lids creep back open with a sleepy half-peek.
        float w = Math.min(1f, (outAge - swimEnd) / 60f);
        // The sine term adds two dips in openness, fading as w reaches 1, so the lids fully open
        // 60 ticks after swimEnd.
        float open = w + 0.35f * (float) Math.sin(w * Math.PI * 4) * (1f - w);
        return 1f - Math.max(0f, Math.min(1f, open));
    }

    public static void render(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        // Hit flash: a coloured wash plus the edge vignette.
        if (hit > 0.01f) {
            int a = (int) (Math.min(1f, hit) * 110);
            g.m_280509_(0, 0, w, h, (a << 24) | hitColor);
            vignette(g, w, h, Math.min(1f, hit * 1.4f), 0, 0, w, h);
        }

        // Recovery grogginess: heavy persistent vignette that fades as you clear.
        if (groggy > 0 && outAge < 0) {
            vignette(g, w, h, 0.85f * groggy / groggyTotal, 0, 0, w, h);
        }

        // Knocked-out tint / iris closing.
        float dark = darkness();
        // Only darkness() gates the blackout drawing, so it is skipped whenever no sequence is
        // running.
        if (dark <= 0f) return;

        if (outAge >= 0 && outAge < CLOSE_RAMP) {
            // Bars shutting: black letterbox + heavy vignette behind them, with a
            // whisper of dim over the visible slit.
            float t = outAge / (float) CLOSE_RAMP;
            int barH = (int) (h * (1f - 0.85f * t));
            // Both bars shrink toward 15% of the screen over CLOSE_RAMP, leaving a centred slit
            // that the vignette is stretched to fit.
            int barW = (int) (w * (1f - 0.85f * t)); // vertical bars sweep in from the sides
            int x0 = (w - barW) / 2, y0 = (h - barH) / 2;
            int c = 0xFF000000;
            g.m_280509_(0, 0, w, y0, c);                 // top bar
            g.m_280509_(0, y0 + barH, w, h, c);           // bottom bar
            g.m_280509_(0, y0, x0, y0 + barH, c);          // left bar
            g.m_280509_(x0 + barW, y0, w, y0 + barH, c);   // right bar
            vignette(g, w, h, 1f, x0, y0, barW, barH);
            g.m_280509_(0, 0, w, h, ((int) (dark * 200) << 24)); // dim over the closing slit
        } else {
            g.m_280509_(0, 0, w, h, ((int) (dark * 255) << 24));
            if (dark < 1f) vignette(g, w, h, 1f, 0, 0, w, h);
        }
    }

    /** Blit the corner-darkening texture, stretched over the given rectangle. */
    private static void vignette(GuiGraphics g, int w, int h, float alpha,
                                 int x, int y, int vw, int vh) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        // The 256x256 texture is drawn whole, scaled to the target rectangle.
        g.m_280411_(VIGNETTE, x, y, vw, vh, 0f, 0f, 256, 256, 256, 256);
        // The shader colour is global render state, so it is reset or the alpha would tint later
        // GUI draws.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    // ---- Camera: hit jolt, woozy roll while coming to/groggy. ----

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float t = ticks + (float) event.getPartialTick();

        // Hit jolt: fast irregular snap that dies with the flash.
        if (jolt > 0.05f) {
            event.setPitch(event.getPitch() + jolt * (float) Math.sin(t * 3.1));
            event.setRoll(event.getRoll() + jolt * 0.8f * (float) Math.sin(t * 2.3 + 1.0));
        }

        // Disoriented listing: while coming to after the blackout and while groggy
        // (the world lurching as you stand up). Slow, aimless, fades with groggy.
        float lurch = 0f;
        // Full lurch from swimEnd onward, while the lids reopen; after that it follows the groggy
        // fraction.
        if (outAge >= 0 && outAge >= outTotal - SWIM_END) lurch = 1f;
        else if (groggy > 0) lurch = groggy / (float) groggyTotal;
        if (lurch > 0f) {
            event.setRoll(event.getRoll() + lurch * 4.0f * (float) Math.sin(t * 0.07));
            event.setYaw(event.getYaw() + lurch * 1.5f * (float) Math.sin(t * 0.05 + 2.0));
        }
    }

    // ---- Input freeze while in the ragdoll ----

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!isOut()) return;
        Input in = event.getInput();
        in.f_108567_ = 0f;
        in.f_108566_ = 0f;
        // All movement, jump and sneak flags are cleared after input is read, so the player stays
        // still while out.
        in.f_108568_ = in.f_108569_ = in.f_108570_ = in.f_108571_ = in.f_108572_ = in.f_108573_ = false;
    }

    @SubscribeEvent
    public static void onInteract(InputEvent.InteractionKeyMappingTriggered event) {
        if (isOut()) {
            event.setCanceled(true);   // no mining/placing/attacking while unconscious
            event.setSwingHand(false);
        }
    }
}
