package com.dravoro.metromanlives.megamind;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Draws the Invisible Car fully while it is revealed, as a faint translucent shimmer
 * for a local player who rides it or whose look state is set, and not at all otherwise.
 */
public class InvisibleCarRenderer extends EntityRenderer<InvisibleCarEntity> {
    static final ResourceLocation TEX =
            new ResourceLocation("metromanlives", "textures/entity/invisible_car.png");

    /** Alpha of the faint shimmer. */
    private static final float SHIMMER = 0.18f;

    private final InvisibleCarModel model;

    public InvisibleCarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new InvisibleCarModel(ctx.m_174023_(InvisibleCarModel.LAYER));
    }

    @Override
    public void m_7392_(InvisibleCarEntity car, float yaw, float partialTick, PoseStack ps,
                       MultiBufferSource buffers, int light) {
        // A revealed car shows fully to everyone; otherwise only the rider or a player with a look
        // state sees the shimmer.
        float alpha = car.isRevealed() ? 1.0f : (canSeeShimmer(car) ? SHIMMER : 0.0f);
        // Only cast a shadow while the car is fully visible.
        this.f_114477_ = alpha >= 1.0f ? 1.6f : 0.0f;

        if (alpha > 0.0f) {
            ps.m_85836_();
            float bodyYaw = Mth.m_14189_(partialTick, car.f_20884_, car.f_20883_);
            // Uses body yaw interpolated across the partial tick, matching the smooth yaw kept in
            // m_274498_.
            ps.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw)); // face travel direction

            // Flip the model into world orientation and lift it onto the ground.
            ps.m_85841_(-1f, -1f, 1f);
            // This lifts the model so its y = 24 pivot sits on the ground (24/16 = 1.5), and the
            // extra 0.001 stops z-fighting with the ground.
            ps.m_252880_(0f, -1.501f, 0f);

            model.m_6973_(car, 0, 0, car.f_19797_ + partialTick, 0, 0);
            // An overlay argument of 0 gives the normal white overlay, with no hurt flash.
            int overlay = LivingEntityRenderer.m_115338_(car, 0f);
            // A translucent render type, so alpha values below 1 blend.
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(TEX));
            model.m_7695_(ps, consumer, light, overlay, 1f, 1f, 1f, alpha);
            ps.m_85849_();
        }
        // The base renderer still runs while the car is invisible, so the name tag and similar
        // overlays stay.
        super.m_7392_(car, yaw, partialTick, ps, buffers, light);
    }

    /** True when the local player rides the car or has a non-zero look state. */
    private static boolean canSeeShimmer(InvisibleCarEntity car) {
        Player me = Minecraft.m_91087_().f_91074_;
        // The look state is looked up by the local player's UUID.
        return me != null && (me.m_20202_() == car
                || MegamindNet.look(me.m_20148_()) != 0);
    }

    @Override
    public ResourceLocation m_5478_(InvisibleCarEntity car) {
        return TEX;
    }
}
