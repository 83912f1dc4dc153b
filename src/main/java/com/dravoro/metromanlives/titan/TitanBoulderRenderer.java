/*
 * Draws a TitanBoulder by rendering its carried block state with the block renderer instead of an
 * entity model. It reads the block through TitanBoulder.block, skips any state whose render shape
 * is not MODEL, and spins the block by age plus partial tick.
 */
package com.dravoro.metromanlives.titan;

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

/** Draws the block a {@link TitanBoulder} carries, tumbling through the air. */
public class TitanBoulderRenderer extends EntityRenderer<TitanBoulder> {

    public TitanBoulderRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.8F;
    }

    @Override
    public void m_7392_(TitanBoulder e, float yaw, float partial, PoseStack ps,
                       MultiBufferSource buffers, int light) {
        BlockState s = e.block();
        // States with other render shapes have no block model to draw, so nothing is drawn for
        // them.
        if (s.m_60799_() != RenderShape.MODEL) {
            return;
        }
        // Adding the partial tick keeps the spin smooth between ticks.
        float t = e.f_19797_ + partial;
        ps.m_85836_();
        // Lifts the pivot 0.7 above the entity origin before rotating.
        ps.m_85837_(0.0, 0.7, 0.0);
        // The two angles grow at 21 and 8 per tick, so at t = 10 they are 210 and 80.
        ps.m_252781_(Axis.f_252529_.m_252977_(t * 21F));   // tumble while it flies
        ps.m_252781_(Axis.f_252403_.m_252977_(t * 8F));
        ps.m_85841_(2.0F, 2.0F, 2.0F);
        // After doubling the scale, shifting by half a block centres the unit block on the pivot,
        // so it spins about its middle.
        ps.m_85837_(-0.5, -0.5, -0.5);
        Minecraft.m_91087_().m_91289_().renderSingleBlock(
                s, ps, buffers, light, OverlayTexture.f_118083_, ModelData.EMPTY, null);
        // Pops the pose pushed above so the transforms don't leak into the base renderer's
        // drawing.
        ps.m_85849_();
        super.m_7392_(e, yaw, partial, ps, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(TitanBoulder e) {
        // The block renderer takes its textures from the block's own model, so this only names a
        // texture and is not used to draw the block.
        return TextureAtlas.f_118259_;
    }
}
