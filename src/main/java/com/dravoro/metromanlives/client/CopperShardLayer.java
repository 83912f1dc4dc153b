/*
 * Draws copper shard item models on players, one per embedded shard. The counts come per entity id
 * through onEmbed and live in a static map that all layer instances share. addLayers gives each
 * non-null player skin renderer a new layer parented to it, and on its first call it adds a logout
 * listener that empties the map. At render time a random source seeded with the entity id makes
 * the same picks in the same order. Each shard therefore lands on the same part, face point and
 * angle every frame.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.grenade.ModGrenades;
import com.dravoro.metromanlives.impact.ImpactNet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

/**
 * Copper shards stuck in the player. Each shard sits on a random spot of a random model part,
 * at its own angle, and is drawn after applying that part's pose, so it follows the player.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CopperShardLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Maps entity id to shard count. onEmbed removes an entry when its count is zero or less, so
     * only positive counts are stored.
     */
    private static final Map<Integer, Integer> STUCK = new HashMap<>();

    // Scale applied to each shard's item model.
    private static final float SIZE = 0.32F;

    /**
     * Created on first render and then reused for every shard of every player.
     */
    private static ItemStack shard;
    /**
     * Keeps the logout listener to a single registration even if addLayers runs more than once.
     */
    private static boolean listening;

    public CopperShardLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) renderer.m_115326_(new CopperShardLayer(renderer));
        }
        if (!listening) {
            listening = true;
            // Counts are keyed by entity id, so they are dropped on leaving and are not carried
            // into the next session.
            MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> STUCK.clear());
        }
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModGrenades.STUCK_SHARD.get(), StuckShardRenderer::new);
    }

    /**
     * A positive count replaces the old one rather than adding to it: embeds of 3 and then 5 leave
     * 5. A count of 0 or less removes the player.
     */
    public static void onEmbed(ImpactNet.Embed embed) {
        if (embed.count <= 0) STUCK.remove(embed.entityId);
        else STUCK.put(embed.entityId, embed.count);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        int count = STUCK.getOrDefault(player.m_19879_(), 0);
        if (count <= 0 || player.m_20145_()) return; // invisible: hide them
        if (shard == null) shard = new ItemStack(ModGrenades.COPPER_SHARD.get());
        // Seeded by entity id, so every shard keeps its spot across frames.
        RandomSource rnd = RandomSource.m_216335_(player.m_19879_());
        // Each shard takes its draws in a fixed order: part, cube, u, v, side, spin, tilt. Shard i
        // keeps its place only while this order stays unchanged. Raising the count from 2 to 3
        // keeps the first two shards where they were and adds a third.
        for (int i = 0; i < count; i++) {
            ps.m_85836_();
            // Pushed pose, so the part transform doesn't leak into later layers.
            ModelPart part = m_117386_().m_233438_(rnd);
            ModelPart.Cube cube = part.m_233558_(rnd);
            part.m_104299_(ps);
            // u and v are fractions across the face that stay off its edges: u falls in [0.15,
            // 0.85) and v in [0.1, 0.9). For example, v = 0.5 puts the shard halfway between the
            // cube's two y bounds.
            float u = 0.15F + rnd.m_188501_() * 0.7F;
            float v = 0.1F + rnd.m_188501_() * 0.8F;
            // Pick one of the cube's four side faces.
            float x, z, nx, nz;
            // Sides 0 and 1 fix x at one of the cube's x bounds, with the normal along -x or +x.
            // Sides 2 and 3 fix z at a z bound, with the normal along -z or +z.
            int side = rnd.m_188503_(4);
            if (side < 2) { // left / right
                x = side == 0 ? cube.f_104335_ : cube.f_104338_;
                z = cube.f_104337_ + (cube.f_104340_ - cube.f_104337_) * u;
                nx = side == 0 ? -1.0F : 1.0F;
                nz = 0.0F;
            } else { // front / back
                x = cube.f_104335_ + (cube.f_104338_ - cube.f_104335_) * u;
                z = side == 2 ? cube.f_104337_ : cube.f_104340_;
                nx = 0.0F;
                nz = side == 2 ? -1.0F : 1.0F;
            }
            float y = cube.f_104336_ + (cube.f_104339_ - cube.f_104336_) * v;
            float spin = rnd.m_188501_() * 360.0F;
            // The tilt falls in [-25, 25) degrees.
            float tilt = (rnd.m_188501_() - 0.5F) * 50.0F;
            // Cube coordinates are in model pixels, and dividing by 16 turns them into pose units.
            ps.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
            // Point the shard's up (+Y) away from the face, then spin it in the face.
            ps.m_252781_(new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F, nx, 0.0F, nz));
            ps.m_252781_(Axis.f_252436_.m_252977_(spin));
            ps.m_252781_(Axis.f_252403_.m_252977_(tilt)); // ...never dead-on flush
            // Moves the item 0.08 along its rotated up axis so it sticks out of the surface, then
            // applies the scale. The translate comes first, so it is not scaled.
            ps.m_252880_(0.0F, SIZE * 0.25F, 0.0F);
            ps.m_85841_(SIZE, SIZE, SIZE);
            Minecraft.m_91087_().m_91291_().m_269128_(shard, ItemDisplayContext.NONE, light,
                    OverlayTexture.f_118083_, ps, buf, player.m_9236_(), player.m_19879_() + i);
            // Pops the pose pushed at the top of the loop, so each shard starts again from the
            // layer's incoming pose.
            ps.m_85849_();
        }
    }
}
