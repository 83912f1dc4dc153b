/*
 * Draws the Minion entity in two passes: the base model with TEX at 0.82 scale, then GlowLayer
 * drawing the same model with the GLOW texture. The constructor bakes MinionModel from its layer
 * and attaches the glow layer. The overrides supply the texture, the uniform scale and the base
 * render type.
 */
package com.dravoro.metromanlives.megamind;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Minion renderer. A plain {@link MobRenderer} with a scaled-down model
 * plus a glow overlay: a separate glow texture drawn with the
 * {@code eyes} render type.
 */
public class MinionRenderer extends MobRenderer<MinionEntity, MinionModel> {
    static final ResourceLocation TEX =
            new ResourceLocation("metromanlives", "textures/entity/minion.png");
    static final ResourceLocation GLOW =
            new ResourceLocation("metromanlives", "textures/entity/minion_glow.png");
    /** Uniform render scale of the model. */
    static final float SCALE = 0.82f;

    public MinionRenderer(EntityRendererProvider.Context ctx) {
        // The last argument, 0.9, is the shadow radius.
        super(ctx, new MinionModel(ctx.m_174023_(MinionModel.LAYER)), 0.9f);
        m_115326_(new GlowLayer(this));
    }

    @Override public ResourceLocation m_5478_(MinionEntity entity) { return TEX; }

    @Override
    protected void m_7546_(MinionEntity entity, PoseStack stack, float partialTick) {
        // Applied to the pose stack before the model is drawn, so the glow layer is scaled along
        // with the body.
        stack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    @Nullable
    protected RenderType m_7225_(MinionEntity entity, boolean visible, boolean translucent,
                                       boolean glowing) {
        // A visible Minion uses a render type built from TEX; every other case falls back to the
        // parent, which may return null.
        return visible ? RenderType.m_110473_(TEX) : super.m_7225_(entity, visible, translucent, glowing);
    }

    static class GlowLayer extends EyesLayer<MinionEntity, MinionModel> {
        /**
         * Built once and shared by every GlowLayer instance.
         */
        private static final RenderType TYPE = RenderType.m_110488_(GLOW);
        GlowLayer(RenderLayerParent<MinionEntity, MinionModel> parent) {
            super(parent);
        }
        @Override
        public RenderType m_5708_() { return TYPE; }
    }
}
