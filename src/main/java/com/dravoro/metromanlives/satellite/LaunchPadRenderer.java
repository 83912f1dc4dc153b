package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;

/** Draws the deployed gantry rig + the loaded rocket. */
public final class LaunchPadRenderer implements BlockEntityRenderer<LaunchPadBlockEntity> {

    public LaunchPadRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(LaunchPadBlockEntity pad, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // Render clock is world time plus the partial tick, or just the partial when there is no
        // level.
        float tick = (pad.m_58904_() == null ? 0L : pad.m_58904_().m_46467_() % 24000L) + partial;
        pose.m_85836_();
        pose.m_85837_(0.5, 0.375, 0.5); // pad top, centered

        // Gantry arms, then the rocket if loaded; its flame lights in the last 30 ticks.
        SatModel.gantry(pose, buffers, light, Mth.m_14179_(partial, pad.arms0, pad.arms));
        if (pad.loaded())
            SatModel.rocket(pose, buffers, light, 0,
                    pad.countdown() >= 0 && pad.countdown() < 30, tick);
        pose.m_85849_();
    }

    @Override
    public boolean m_5932_(LaunchPadBlockEntity e) {
        return true; // a tall tower — render even partially culled
    }
}
