/*
 * Draws the placed folded mech frame with the shared copper mech model. The nested registration
 * class binds this renderer's constructor to the folded mech block entity type on the client mod
 * bus, and the constructor bakes one model from its layer. Each render call pushes the pose, turns
 * and scales into model space, and sets the folded pose. It then draws base, glow and dome passes
 * before popping the pose.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.mech.FoldedMechBlock;
import com.dravoro.metromanlives.mech.FoldedMechBlockEntity;
import com.dravoro.metromanlives.mech.ModMech;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * BlockEntity renderer for the placed folded mech frame: the copper mech model in
 * {@link CopperMechModel#foldedPose()}, turned to the block's facing.
 */
public class FoldedMechRenderer implements BlockEntityRenderer<FoldedMechBlockEntity> {

    /** Emissive glow layer. */
    private static final RenderType GLOW = RenderType.m_110488_(CopperMechRenderer.GLOW);

    private final CopperMechModel model;

    /**
     * One model instance per renderer is reused for every folded mech block entity it draws.
     */
    public FoldedMechRenderer(BlockEntityRendererProvider.Context ctx) {
        this.model = new CopperMechModel(ctx.m_173582_(CopperMechModel.LAYER));
    }

    @Override
    public void m_6922_(FoldedMechBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        float yaw = be.m_58900_().m_61143_(FoldedMechBlock.FACING).m_122435_();

        // The push here and the pop at the end must stay paired, or these transforms would leak
        // into whatever is rendered next.
        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw)); // turn to the block's facing
        pose.m_85841_(-1.0F, -1.0F, 1.0F);                      // flip into model space
        // The uniform factor s multiplies each per-axis fold scale, so the model keeps the fold
        // proportions and only shrinks overall.
        float s = 0.665F;
        pose.m_85841_(s * CopperMechModel.FOLD_SX, s * CopperMechModel.FOLD_SY, s * CopperMechModel.FOLD_SZ);
        // The translate comes after both scales, so -1.501 is in scaled model units rather than
        // blocks.
        pose.m_85837_(0.0, -1.501, 0.0);

        // The pose is set on every call before drawing, because the same model object is shared
        // across all draws.
        model.foldedPose();
        // Base texture, then the glow layer at full brightness.
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110452_(CopperMechRenderer.TEX)),
                light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        model.m_7695_(pose, buffers.m_6299_(GLOW), 15728640, OverlayTexture.f_118083_,
                1f, 1f, 1f, 1f);
        // Translucent visor dome.
        model.renderDome(pose, buffers.m_6299_(RenderType.m_110473_(CopperMechRenderer.DOME)),
                light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    @Override
    public int m_142163_() {
        return 96;
    }

    @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void register(EntityRenderersEvent.RegisterRenderers event) {
            // Forge calls this constructor reference with a context to build the renderer.
            event.registerBlockEntityRenderer(ModMech.FOLDED_MECH_BE.get(), FoldedMechRenderer::new);
        }
    }
}
