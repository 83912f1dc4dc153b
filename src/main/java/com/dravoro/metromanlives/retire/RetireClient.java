/*
 * Mirrors retirement, vanish and strumming state sent from the server, and uses it to draw retired
 * players in the music man skin: as an extra layer on the full player model and in place of the
 * default first-person arm. Network handlers update the sets and the map; the render layer and the
 * arm handler query showsMusicMan. A retirement effect message arms a screen flash whose start
 * time also drives a camera shake. All state is static, read every frame by renderFlash and
 * onCamera, and cleared together on logout.
 */
package com.dravoro.metromanlives.retire;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.metro.MetroNet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side retirement state and rendering: the music man skin on retired
 * players, their first-person arms, and the screen flash and camera shake.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class RetireClient {

    private RetireClient() {}

    static final ResourceLocation MUSIC_MAN =
            new ResourceLocation("metromanlives", "textures/entity/music_man.png");

    /** Retired players who are vanished. Client-side mirror. */
    private static final Set<UUID> VANISHED = ConcurrentHashMap.newKeySet();
    /** Entity id → game time until which that player is strumming. */
    private static final Map<Integer, Long> STRUMMING = new HashMap<>();

    // ── Networking ──────────────────────────────────────────────────────────

    public static void onRetired(MetroNet.Retired msg) {
        // Each message carries both flags and sets or clears the player in both sets, so it states
        // the full status; a repeated message leaves the sets as they were.
        if (msg.retired()) Retirement.CLIENT_RETIRED.add(msg.player());
        else Retirement.CLIENT_RETIRED.remove(msg.player());
        if (msg.vanished()) VANISHED.add(msg.player());
        else VANISHED.remove(msg.player());
        Minecraft mc = Minecraft.m_91087_();
        // The display name is refreshed only when a level is loaded and the player is in it;
        // otherwise only the sets change.
        if (mc.f_91073_ != null) {
            Player p = mc.f_91073_.m_46003_(msg.player());
            if (p != null) p.refreshDisplayName();
        }
    }

    /** Starts a screen flash whose strength depends on the distance to the event. */
    public static void onFx(MetroNet.RetireFx msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // The squared distance from the local player is square-rooted to get blocks.
        double dist = Math.sqrt(mc.f_91074_.m_20275_(msg.x(), msg.y(), msg.z()));
        // Kind 1 selects the gold flash and any other kind the white one. Example: a white flash
        // 64 blocks away gives power 1 - 64/128 = 0.5, and a gold flash 96 or more blocks away
        // hits the 0.15 floor.
        flashGold = msg.kind() == 1;
        // weaker with distance, but never below 0.15
        flashPower = (float) Mth.m_14008_(1.0 - dist / (flashGold ? 96.0 : 128.0), 0.15, 1.0);
        // Stamping the start time arms both flash() and onCamera; a new message restarts any flash
        // already running.
        flashStart = System.currentTimeMillis();
    }

    public static void onStrum(MetroNet.Strum msg) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Stores an absolute end time in game ticks; a newer message for the same entity id
        // replaces the old end.
        if (level != null) STRUMMING.put(msg.player(), level.m_46467_() + msg.ticks());
    }

    public static boolean strumming(Player p) {
        Long until = STRUMMING.get(p.m_19879_());
        // Compares against the game time of the player's own level; an expired entry stays in the
        // map but no longer matches.
        return until != null && p.m_9236_().m_46467_() < until;
    }

    static boolean showsMusicMan(AbstractClientPlayer p) {
        // The skin shows only for players who are retired, not vanished, and for whom the player's
        // own check is false.
        return Retirement.CLIENT_RETIRED.contains(p.m_20148_())
                && !VANISHED.contains(p.m_20148_())
                && !p.m_20145_();
    }

    // ── Screen effects ──────────────────────────────────────────────────────

    private static long flashStart = -1L;
    private static boolean flashGold;
    private static float flashPower;

    /** Flash strength: a quick rise, a hold, then a quadratic fade out. */
    private static float flash() {
        // A negative start means no flash is running.
        if (flashStart < 0) return 0;
        float t = (System.currentTimeMillis() - flashStart) / 1000f;
        // Gold flashes take 0.12 s to rise, hold for 0.15 s and fade over 0.7 s (0.97 s in total);
        // white ones take 0.12, 0.7 and 2.8 s (3.62 s).
        float rise = 0.12f, hold = flashGold ? 0.15f : 0.7f, fade = flashGold ? 0.7f : 2.8f;
        // Once t passes the whole curve, the start resets to -1, which also keeps onCamera from
        // shaking.
        float a;
        if (t < rise) a = t / rise;
        else if (t < rise + hold) a = 1f;
        else if (t < rise + hold + fade) {
            // Example: a white flash at t = 2.22 s is 1.4 s into its 2.8 s fade, so a is 0.5
            // before easing and 0.25 after.
            a = 1f - (t - rise - hold) / fade;
            a *= a; // ease out
        } else { flashStart = -1L; return 0; }
        return a * flashPower;
    }

    public static void renderFlash(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        float a = flash();
        // At this level the alpha below would truncate to 0, so no fill is drawn.
        if (a <= 0.003f) return;
        // Peak alpha is 170 of 255 for gold and 245 for white; for example, a = 0.5 on a white
        // flash gives 122.
        int alpha = (int) (Math.min(1f, a) * (flashGold ? 170 : 245));
        // Alpha goes in the top byte, above a 24-bit RGB colour of pale gold or white.
        int color = alpha << 24 | (flashGold ? 0xFFE08A : 0xFFFFFF);
        g.m_280509_(0, 0, w, h, color);
    }

    /** A short camera shake after a flash, dying away over its duration. */
    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        // Reads the same start time as flash(), so shaking only happens while a flash is armed.
        if (flashStart < 0) return;
        float t = (System.currentTimeMillis() - flashStart) / 1000f;
        // The shake lasts 0.8 s for gold or 1.6 s for white, shorter than the flash itself, and
        // its amplitude falls linearly to 0.
        float dur = flashGold ? 0.8f : 1.6f;
        if (t > dur) return;
        // Example: a white flash of power 1 at t = 0.4 s gives amp (1 - 0.25) × 2.5 = 1.875.
        float amp = (1f - t / dur) * flashPower * (flashGold ? 3.5f : 2.5f);
        // Three sines at different frequencies and phases make pitch, yaw and roll wobble out of
        // step; roll gets 60% of the amplitude.
        event.setPitch(event.getPitch() + Mth.m_14031_(t * 61f) * amp);
        event.setYaw(event.getYaw() + Mth.m_14031_(t * 47f + 1f) * amp);
        event.setRoll(event.getRoll() + Mth.m_14031_(t * 37f + 2f) * amp * 0.6f);
    }

    // ── Rendering ───────────────────────────────────────────────────────────

    private static PlayerModel<AbstractClientPlayer> musicModel;

    /**
     * Built lazily on first use from the running client's model set, then shared by the layer and
     * the first-person arm.
     */
    private static PlayerModel<AbstractClientPlayer> model() {
        if (musicModel == null) {
            musicModel = new PlayerModel<>(
                    Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171162_), false);
        }
        return musicModel;
    }

    /** Draws the music man skin over players who show it. */
    static final class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        Layer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buffers, int light,
                           AbstractClientPlayer player, float limbSwing, float limbSwingAmt,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Players who do not show the skin are left with their normal rendering.
            if (!showsMusicMan(player)) return;
            PlayerModel<AbstractClientPlayer> m = model();
            // Copies the parent model's current pose into the shared model.
            m_117386_().m_102872_(m); // same pose as the player it rides
            // the overlay parts follow their base parts
            m.f_102809_.m_104315_(m.f_102808_);
            m.f_103378_.m_104315_(m.f_102810_);
            m.f_103374_.m_104315_(m.f_102812_);
            m.f_103375_.m_104315_(m.f_102811_);
            m.f_103376_.m_104315_(m.f_102814_);
            m.f_103377_.m_104315_(m.f_102813_);

            m.m_8009_(true);
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(MUSIC_MAN));
            m.m_7695_(ps, vc, light,
                    LivingEntityRenderer.m_115338_(player, 0f),
                    1f, 1f, 1f, 1f);
        }
    }

    /**
     * Adds one Layer to the given renderer per call; without it the full-body skin is never drawn.
     */
    public static void addLayer(PlayerRenderer renderer) {
        renderer.m_115326_(new Layer(renderer));
    }

    /** In first person the arms are their own model; put the music man's arm there. */
    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        if (!showsMusicMan(player)) return;
        PlayerModel<AbstractClientPlayer> m = model();
        // These fields are reset and the pose rerun with all-zero inputs, so state left by the
        // last full-body draw does not carry into the arm.
        m.f_102608_ = 0f;
        m.f_102817_ = false;
        m.f_102818_ = 0f;
        m.m_6973_(player, 0f, 0f, 0f, 0f, 0f);

        boolean right = event.getArm() == HumanoidArm.RIGHT;
        ModelPart arm = right ? m.f_102811_ : m.f_102812_;
        ModelPart sleeve = right ? m.f_103375_ : m.f_103374_;
        // Visibility and this rotation are forced because the shared model may still hold other
        // values.
        arm.f_104207_ = true;
        sleeve.f_104207_ = true;
        arm.f_104203_ = 0f;
        sleeve.f_104203_ = 0f;

        VertexConsumer vc = event.getMultiBufferSource()
                .m_6299_(RenderType.m_110473_(MUSIC_MAN));
        // Arm, then sleeve, go into the music man buffer with the event's pose stack and light.
        arm.m_104301_(event.getPoseStack(), vc, event.getPackedLight(), OverlayTexture.f_118083_);
        sleeve.m_104301_(event.getPoseStack(), vc, event.getPackedLight(), OverlayTexture.f_118083_);
        // Cancelling stops the default arm from also being drawn.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout keeps one server's state out of the next session; the start reset
        // stops any flash and shake.
        Retirement.CLIENT_RETIRED.clear();
        VANISHED.clear();
        STRUMMING.clear();
        flashStart = -1L;
    }
}
