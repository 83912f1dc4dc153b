/*
 * Draws a CarriedBlockEntity as its block model, lifted to its centre. While held it turns with
 * the carrier's facing, and while thrown it tumbles about two axes in step with the flight
 * counter.
 */
package com.dravoro.metromanlives.carry;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/** Renders the carried block cube; a tumble is added while it's being thrown. */
public class CarriedBlockRenderer extends EntityRenderer<CarriedBlockEntity> {

    public CarriedBlockRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.4f;
    }

    @Override
    public void m_7392_(CarriedBlockEntity entity, float yaw, float partialTicks, PoseStack pose,
                         MultiBufferSource buffers, int light) {
        BlockState state = entity.block();
        // Blocks without a plain model shape return before anything is drawn, including the base
        // renderer's extras.
        if (state.m_60799_() != RenderShape.MODEL) return;

        pose.m_85836_();
        pose.m_85837_(0, 0.5, 0); // the entity's position is its bottom: lift the block to its centre

        // While held, turn the block with the carrier's facing.
        if (entity.m_20159_() && entity.m_20202_() != null
                && entity.m_20202_().m_20202_() != null) {
            // The entity rides the handle and the handle rides the carrier, so the yaw comes from
            // the vehicle's vehicle.
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    -entity.m_20202_().m_20202_().m_146908_()));
        }
        if (entity.thrown()) {
            // Adding partialTicks smooths the tumble between ticks: at flyTicks 10 and half a
            // frame, the angles are 252° and 94.5°.
            float tumble = entity.flyTicks() + partialTicks;
            pose.m_252781_(Axis.f_252529_.m_252977_(tumble * 24f));
            pose.m_252781_(Axis.f_252403_.m_252977_(tumble * 9f));
        }
        // Shifting by half a block after the rotations makes them pivot around the cube's centre
        // instead of its corner.
        pose.m_85837_(-0.5, -0.5, -0.5);
        Minecraft.m_91087_().m_91289_().renderSingleBlock(state, pose, buffers, light,
                OverlayTexture.f_118083_, ModelData.EMPTY, null);
        // Popped before the base renderer runs, so its extras use the unrotated pose.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(CarriedBlockEntity entity) {
        // Block models are drawn from the block atlas.
        return TextureAtlas.f_118259_;
    }
}
