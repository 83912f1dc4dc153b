/*
 * Draws each BrainbotEntity with a BrainbotModel baked from BrainbotModel.LAYER, using one texture
 * and a 0.35 shadow radius.
 */
package com.dravoro.metromanlives.megamind;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Renders the procedural Brainbot with its texture. */
public class BrainbotRenderer extends MobRenderer<BrainbotEntity, BrainbotModel> {

    /**
     * Shared by the texture getter and the render type below.
     */
    static final ResourceLocation TEX = new ResourceLocation("metromanlives", "textures/entity/brainbot.png");

    public BrainbotRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BrainbotModel(ctx.m_174023_(BrainbotModel.LAYER)), 0.35f);
    }

    @Override
    public ResourceLocation m_5478_(BrainbotEntity entity) {
        return TEX;
    }

    @Nullable
    @Override
    protected RenderType m_7225_(BrainbotEntity entity, boolean visible,
                                       boolean translucent, boolean glowing) {
        // Visible bots use m_110473_ with TEX; otherwise super decides, and it may return null as
        // the annotation allows.
        return visible ? RenderType.m_110473_(TEX) : super.m_7225_(entity, visible, translucent, glowing);
    }
}
