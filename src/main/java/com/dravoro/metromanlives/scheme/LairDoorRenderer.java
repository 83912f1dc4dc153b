package com.dravoro.metromanlives.scheme;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Draws a rock door block as plain rock that slides up into its top as the door opens. */
public class LairDoorRenderer implements BlockEntityRenderer<LairDoorBlockEntity> {

    private static final ResourceLocation ROCK = new ResourceLocation("minecraft", "textures/block/stone.png");

    public LairDoorRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(LairDoorBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
                        int light, int overlay) {
        // Eased with a small overshoot, so the rock jolts home as it comes to rest.
        float lift = Mth.m_14036_(SchemeGeo.easeOutBack(be.progress(partial)), 0f, 1f);
        if (lift >= 0.999f) return;
        SchemeGeo.box(buffers.m_6299_(RenderType.m_110446_(ROCK)), pose.m_85850_(),
                0f, lift, 0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, light);
    }
}
