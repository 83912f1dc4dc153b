package com.dravoro.metromanlives.scheme;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.megamind.BrainbotModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders a hatchery pod: the hull turret, the Brainbot inside, two arm tubes,
 * a faction-coloured lens ring and the glass dome. Client-side only.
 */
public class HatcheryRenderer implements BlockEntityRenderer<HatcheryBlockEntity> {
    private static final ResourceLocation BOT = new ResourceLocation("metromanlives", "textures/entity/brainbot.png");
    private static final ResourceLocation GLASS = new ResourceLocation("metromanlives", "textures/entity/pod_glass.png");
    private static final ResourceLocation GLOW = new ResourceLocation("metromanlives", "textures/entity/pod_glow.png");
    private static final ResourceLocation METAL = new ResourceLocation("metromanlives", "textures/entity/pod_hull.png");

    private static final float BASE = 0.375f;
    // first row doubles as the bell's neck seal
    private static final float[][] DOME = {
        {0.375f, 0.46f}, {0.80f, 0.46f}, {1.12f, 0.40f}, {1.30f, 0.27f}, {1.40f, 0.00f}
    };

    private final BrainbotModel model;

    public HatcheryRenderer(BlockEntityRendererProvider.Context ctx) {
        this.model = new BrainbotModel(ctx.m_173582_(BrainbotModel.LAYER));
    }

    @Override
    public void m_6922_(HatcheryBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // The renderer can be called before the block entity has a level; without one there is no
        // game time to animate from, so nothing is drawn.
        if (be.m_58904_() == null) return;
        float t = (be.m_58904_().m_46467_() % 24000L) + partialTick;
        float birth = be.progress(partialTick); // >=0 while hatching, negative otherwise
        // Owned pods glow blue, unclaimed ones red.
        boolean owned = be.owner() != null;
        float hueR = owned ? 0.30f : 1.0f;
        float hueG = owned ? 0.65f : 0.30f;
        float hueB = owned ? 1.00f : 0.25f;

        pose.m_85836_();
        pose.m_85837_(0.5, 0, 0.5);
        // Every rotating part reuses this angle in degrees, so turret and occupant stay in step;
        // at tick 100 the turret is at 150° idle and 600° while hatching.
        float spin = t * (birth >= 0 ? 6f : 1.5f); // spins faster while hatching
        VertexConsumer hull = buffers.m_6299_(RenderType.m_110446_(METAL));

        // controller turret
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(spin));
        SchemeGeo.lathe(hull, pose.m_85850_(), new float[][]{{BASE, 0.30f}, {0.425f, 0.30f}}, 0.55f, 0.50f, 0.48f, 1f, light);
        pose.m_85849_();

        // ── the occupant: emerging/idle Brainbot, tiny behind the dome glass ──
        float s = birth >= 0 ? (0.25f + 0.30f * SchemeGeo.smooth(birth)) : 0.42f;
        // While hatching, alpha rises from 0.25 at progress 0 to 1.0 at progress 1; idle, it
        // breathes between 0.15 and 0.35.
        float alpha = birth >= 0 ? (0.25f + 0.75f * birth) : (0.25f + 0.10f * Mth.m_14031_(t * 0.2f)); // idle: ghost inside the glass
        pose.m_85836_();
        // Idle lifts the bot 0.08 higher and bobs it by ±0.04 around that, keeping it above the
        // base while hatching starts it at BASE + 0.05.
        pose.m_252880_(0, BASE + 0.05f + (birth >= 0 ? 0f : 0.08f + Mth.m_14031_(t * 0.08f) * 0.04f), 0); // floating idle bob
        pose.m_252781_(Axis.f_252436_.m_252977_(spin));
        // Negative X and Y flip the model from entity space, where it is authored upside down
        // relative to the pose, while s shrinks it to fit the dome.
        pose.m_85841_(-s, -s, s);
        // Shifts the model's feet back onto the origin after the flip; it is applied after
        // scaling, so it is in model units.
        pose.m_252880_(0, -1.501f, 0);
        if (birth >= 0) {
            // hatching: untinted, fading in with progress
            VertexConsumer botVc = buffers.m_6299_(RenderType.m_110473_(BOT));
            model.m_142109_().m_104306_(pose, botVc, light, OverlayTexture.f_118083_, 1f, 1f, 1f, alpha);
        } else {
            // idle: tinted to its faction and fully lit so the dome interior glows with it
            VertexConsumer botVc = buffers.m_6299_(RenderType.m_234338_(BOT));
            // Full-bright light ignores the block's light value so the tinted idle bot reads
            // through the glass even in darkness.
            model.m_142109_().m_104306_(pose, botVc, 0xF000F0, OverlayTexture.f_118083_, hueR, hueG, hueB, alpha);
        }
        pose.m_85849_();

        // ── arm tubes ──
        for (int i = 0; i < 2; i++) {
            hull = buffers.m_6299_(RenderType.m_110446_(METAL));
            pose.m_85836_();
            // Two arms on opposite sides, at 45° and 225°.
            pose.m_252781_(Axis.f_252436_.m_252977_(45 + i * 180));
            // The phase offset of i * 2 keeps the two arms out of step while hatching; extend
            // stays in 0..1.
            float extend = birth >= 0 ? (0.5f + 0.5f * Mth.m_14031_(t * 0.5f + i * 2f)) : 0f; // idle: folded
            pose.m_252880_(0, BASE + 0.05f, 0.400f);
            pose.m_252781_(Axis.f_252529_.m_252977_(-20f - extend * 45f));
            SchemeGeo.box(hull, pose.m_85850_(), -0.035f, 0f, -0.035f, 0.035f, 0.42f, 0.035f, 0.45f, 0.45f, 0.50f, 1f, light);
            // forearm
            pose.m_252880_(0, 0.42f, 0f);
            // Applied after moving to the elbow, so the forearm bends relative to the upper arm.
            pose.m_252781_(Axis.f_252529_.m_252977_(70f * extend));
            SchemeGeo.box(hull, pose.m_85850_(), -0.030f, 0f, -0.030f, 0.030f, 0.22f, 0.030f, 0.50f, 0.50f, 0.55f, 1f, light);
            // claw flickers while hatching
            if (birth >= 0 && Mth.m_14031_(t * 1.7f + i) > 0.2f) {
                VertexConsumer glowVc = buffers.m_6299_(RenderType.m_234338_(GLOW));
                SchemeGeo.box(glowVc, pose.m_85850_(), -0.04f, 0.20f, -0.04f, 0.04f, 0.28f, 0.04f, 0.8f, 0.95f, 1f, 1f, 0xF000F0);
            }
            pose.m_85849_();
        }

        VertexConsumer glowVc = buffers.m_6299_(RenderType.m_234338_(GLOW));
        // equator lens ring, in faction colour
        float pulse = birth >= 0 ? (0.7f + 0.3f * Mth.m_14031_(t * 0.6f)) : (0.45f + 0.10f * Mth.m_14031_(t * 0.1f));
        // Colour is scaled by pulse instead of alpha, so the ring dims without becoming
        // see-through.
        SchemeGeo.lathe(glowVc, pose.m_85850_(), new float[][]{{BASE, 0.475f}, {0.415f, 0.475f}}, hueR * pulse, hueG * pulse, hueB * pulse, 1f, 0xF000F0);
        // light cone inside the dome while hatching
        if (birth >= 0) {
            SchemeGeo.glowCone(glowVc, pose.m_85850_(), 0.395f, 1.075f, 0.32f, 0.05f, hueR, hueG, hueB, 0.25f * pulse);
        }

        // the dome itself, translucent
        VertexConsumer glass = buffers.m_6299_(RenderType.m_110473_(GLASS));
        // Drawn last so the translucent dome sits over everything already emitted inside it.
        SchemeGeo.lathe(glass, pose.m_85850_(), DOME, 0.65f, 0.85f, 1.0f, 0.35f, light);

        // Pops the push from the start of the method; every inner push is paired before this
        // point.
        pose.m_85849_();
    }
}
