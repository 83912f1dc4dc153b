/*
 * Picks each SpiderBotEntity's texture by variant ordinal from arrays built once in the static
 * block. It adds an Eyes layer that draws the model again with the matching _eyes texture. While
 * the bot's armed() value is 1, the scale hook swells the model and the flash hook switches
 * between 0.8 and 0 every two ticks. Otherwise both hooks leave the bot as it is.
 */
package com.dravoro.metromanlives.megamind;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders a different texture per {@link SpiderBotEntity.Variant}, with a fullbright eye texture alongside each.
 */
public class SpiderBotRenderer extends MobRenderer<SpiderBotEntity, SpiderBotModel> {
    /**
     * Both arrays are sized by Variant.values() and indexed by ordinal, so every variant has one
     * entry in each.
     */
    private static final ResourceLocation[] TEX = new ResourceLocation[SpiderBotEntity.Variant.values().length];
    private static final ResourceLocation[] EYES = new ResourceLocation[TEX.length];

    static {
        for (SpiderBotEntity.Variant variant : SpiderBotEntity.Variant.values()) {
            // A variant with id <id> maps to textures/entity/spider_bot/<id>.png and <id>_eyes.png
            // in the metromanlives namespace.
            TEX[variant.ordinal()] = new ResourceLocation("metromanlives",
                "textures/entity/spider_bot/" + variant.id + ".png");
            EYES[variant.ordinal()] = new ResourceLocation("metromanlives",
                "textures/entity/spider_bot/" + variant.id + "_eyes.png");
        }
    }

    public SpiderBotRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SpiderBotModel(ctx.m_174023_(SpiderBotModel.LAYER)), 0.6F);
        // The eye layer is added once per renderer, and the renderer is its parent for the model.
        m_115326_(new Eyes(this));
    }

    /** Pulses in size while armed. */
    @Override
    protected void m_7546_(SpiderBotEntity bot, PoseStack pose, float partialTick) {
        if (bot.armed() == 1) {
            // x and z scale by 1 + 0.08·|m_14031_(t)| and y by 1 + 0.04·|m_14031_(t)|, so the
            // vertical swell is half the horizontal one; adding partialTick keeps the pulse smooth
            // between ticks.
            float t = (bot.f_19797_ + partialTick) * 0.9F;
            float s = 1.0F + 0.08F * Math.abs(Mth.m_14031_(t));
            pose.m_85841_(s, 1.0F + 0.04F * Math.abs(Mth.m_14031_(t)), s);
        }
    }

    /** Flashes on and off while armed. */
    @Override
    protected float m_6931_(SpiderBotEntity bot, float partialTick) {
        if (bot.armed() != 1) {
            return 0.0F;
        }
        // Time is halved, so the value is 0.8 while (ticks + partial) / 2 mod 2 is below 1 and 0
        // otherwise. At 1.0 this gives 0.5 and returns 0.8; at 3.0 it gives 1.5 and returns 0,
        // making a four-tick cycle.
        return ((bot.f_19797_ + partialTick) / 2.0F) % 2.0F < 1.0F ? 0.8F : 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(SpiderBotEntity bot) {
        return TEX[bot.variant().ordinal()];
    }

    /** Fullbright eye layer, skipped while the bot is invisible. */
    private static final class Eyes extends RenderLayer<SpiderBotEntity, SpiderBotModel> {
        Eyes(RenderLayerParent<SpiderBotEntity, SpiderBotModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers,
                            int light, SpiderBotEntity bot, float limbSwing, float limbSwingAmount, float partialTick,
                            float ageInTicks, float netHeadYaw, float headPitch) {
            if (bot.m_20145_()) {
                return;
            }
            // The eye texture goes through m_110488_ with every colour factor at 1.0, so it is
            // drawn untinted.
            m_117386_().m_7695_(pose,
                buffers.m_6299_(RenderType.m_110488_(EYES[bot.variant().ordinal()])),
                15728640, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
