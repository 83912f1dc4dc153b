/*
 * Draws a primed copper bomb as a block model from the bomb's stored block state. In its last ten
 * ticks of fuse it swells, and every five ticks it switches a white flash on or off. The nested
 * Setup class registers this renderer with the game.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.bomb.ModBomb;
import com.dravoro.metromanlives.bomb.PrimedCopperBomb;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.TntMinecartRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A {@link PrimedCopperBomb} is drawn like primed TNT — with the vanilla
 * {@link TntMinecartRenderer#m_234661_ TNT renderer}, using the bomb's own
 * stored block state, swelling and flashing as the fuse runs out.
 */
public class CopperBombRenderer extends EntityRenderer<PrimedCopperBomb> {

    private final BlockRenderDispatcher blocks;

    public CopperBombRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Gives the entity a shadow radius of half a block.
        this.f_114477_ = 0.5F;
        this.blocks = ctx.m_234597_();
    }

    @Override
    public void m_7392_(PrimedCopperBomb bomb, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Raising the model by half a block makes the scale below grow around the block's centre.
        pose.m_252880_(0.0F, 0.5F, 0.0F);
        int fuse = bomb.getFuse();
        // Swelling only starts in the last ten ticks and grows with the fourth power of the fuse
        // spent. With fuse 0 and partial 0.5, squash is 1 − 0.5/10 = 0.95, and 0.95⁴ ≈ 0.81, so
        // the scale is about 1.24. With fuse 5 the scale is only about 1.008.
        if (fuse - partial + 1.0F < 10.0F) {
            float squash = 1.0F - (fuse - partial + 1.0F) / 10.0F;
            squash = Mth.m_14036_(squash, 0.0F, 1.0F);
            squash *= squash;
            squash *= squash;
            float scale = 1.0F + squash * 0.3F;
            pose.m_85841_(scale, scale, scale);
        }

        // Turns the model, moves it to the block's corner and turns it back, so the unit block
        // sits centred on the entity.
        pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
        pose.m_252880_(-0.5F, -0.5F, 0.5F);
        pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
        // The flash is on whenever fuse/5 is even, that is for fuse values 0–4, 10–14 and so on.
        TntMinecartRenderer.m_234661_(this.blocks, bomb.getBlockState(), pose, buffers, light, fuse / 5 % 2 == 0);
        pose.m_85849_();
        super.m_7392_(bomb, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(PrimedCopperBomb bomb) {
        return TextureAtlas.f_118259_;
    }

    /** Registered on the MOD bus, client-side only. */
    @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {

        private Setup() {}

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModBomb.PRIMED_BOMB.get(), CopperBombRenderer::new);
        }
    }
}
