package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.grenade.ModGrenades;
import com.dravoro.metromanlives.grenade.StuckShardEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Renders a stuck copper shard: the flat shard item turned to point back
 * along its flight direction, with a roll and tilt seeded from the entity id.
 */
public class StuckShardRenderer extends EntityRenderer<StuckShardEntity> {

    /** Scale of the flat item. */
    private static final float SIZE = 0.34f;

    /**
     * Built on the first render and reused for every shard.
     */
    private ItemStack shard;

    public StuckShardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Zero shadow radius, so the shard casts no shadow.
        f_114477_ = 0f;
    }

    @Override
    public void m_7392_(StuckShardEntity e, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buf, int light) {
        if (shard == null) {
            shard = new ItemStack(ModGrenades.COPPER_SHARD.get());
        }
        Vec3 out = e.flightDir().m_82548_(); // opposite to the flight direction
        // Seeding by entity id keeps each shard's roll and tilt fixed across frames while
        // differing between shards. Roll is drawn before tilt.
        RandomSource rnd = RandomSource.m_216335_(e.m_19879_());

        pose.m_85836_();
        // Turn the item's +Y onto `out`.
        pose.m_252781_(new Quaternionf().rotationTo(0f, 1f, 0f,
                (float) out.f_82479_, (float) out.f_82480_, (float) out.f_82481_));
        pose.m_252781_(Axis.f_252436_.m_252977_(rnd.m_188501_() * 360f)); // seeded roll
        // Tilt is within 25 degrees either way.
        pose.m_252781_(Axis.f_252403_.m_252977_((rnd.m_188501_() - 0.5f) * 50f)); // seeded tilt
        // Applied after the rotations, so the item is pushed out along `out`.
        pose.m_252880_(0f, 0.085f, 0f);
        pose.m_85841_(SIZE, SIZE, SIZE);

        Minecraft.m_91087_().m_91291_().m_269128_(shard,
                ItemDisplayContext.NONE, light, OverlayTexture.f_118083_, pose, buf,
                e.m_9236_(), e.m_19879_());
        pose.m_85849_();
        // Lets the base renderer add its own extras, such as a name tag.
        super.m_7392_(e, yaw, partialTick, pose, buf, light);
    }

    @Override
    public ResourceLocation m_5478_(StuckShardEntity e) {
        return TextureAtlas.f_118259_;
    }
}
