/*
 * Draws a hologram panel and four beams in front of a player while they use the command tablet. A
 * grow factor from SchemeGeo.smooth drives the panel's drop, size and beam alpha, and a periodic
 * flicker dims everything. The panel and its scanline use a tilted pose, while the beam endpoints
 * are computed by hand after that pose is popped.
 */
package com.dravoro.metromanlives.scheme;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The tool-projection UX as a player render layer: while a player is using
 * the command tablet, a procedural hologram panel unfurls in front of them
 * (client-side render state only).
 */
public class TabletHoloLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEX =
            new ResourceLocation("metromanlives", "textures/entity/tablet_holo.png");

    public TabletHoloLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partial, float age, float headYaw, float headPitch) {
        if (!player.m_6117_() || !player.m_21211_().m_150930_(ModScheme.COMMAND_TABLET.get()) || player.m_20145_()) return;

        // t reaches 1 once m_21252_ plus partial hits 10, so the unfurl takes ten ticks. flick
        // then cuts alpha to 0.35 whenever the truncated age/2 is a multiple of 23, which is two
        // ticks in every 46.
        float t = Mth.m_14036_((player.m_21252_() + partial) / 10.0F, 0, 1);
        float rise = SchemeGeo.smooth(t);
        // Occasional flicker so it reads as a live hologram, not a panel.
        float flick = ((int) (age / 2.0F)) % 23 == 0 ? 0.35F : 1.0F;

        ps.m_85836_();
        // Panel in front of the player, tilted slightly.
        ps.m_252880_(0.0F, 0.62F - 0.85F * rise, -0.62F);
        ps.m_252781_(Axis.f_252529_.m_252977_(-12.0F));

        // w and h are half-extents. At rise 0 the panel is a sliver 0.18 wide with zero height,
        // and at rise 1 it spans 0.9 by 0.64.
        float w = 0.45F * (0.2F + 0.8F * rise);
        float h = 0.32F * rise;

        VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(TEX));
        PoseStack.Pose p = ps.m_85850_();
        float a = 0.8F * flick;

        SchemeGeo.quad(vc, p,
                SchemeGeo.v(-w, -h, 0, 0, 0), SchemeGeo.v(w, -h, 0, 1, 0),
                SchemeGeo.v(w, h, 0, 1, 1), SchemeGeo.v(-w, h, 0, 0, 1),
                0, 0, -1, 0.55F, 0.85F, 1.0F, a, 0xF000F0);

        // Scanline sweep bar moving across the panel.
        float sy = -h + ((age * 0.08F) % 1.0F) * 2.0F * h;
        // The bar sweeps from -h to h once every 12.5 ticks of age. It sits 0.002 along -z so it
        // does not share the panel's depth, and it samples a single texel at UV 0.5.
        SchemeGeo.quad(vc, p,
                SchemeGeo.v(-w, sy - 0.012F, -0.002F, 0.5F, 0.5F), SchemeGeo.v(w, sy - 0.012F, -0.002F, 0.5F, 0.5F),
                SchemeGeo.v(w, sy + 0.012F, -0.002F, 0.5F, 0.5F), SchemeGeo.v(-w, sy + 0.012F, -0.002F, 0.5F, 0.5F),
                0, 0, -1, 0.8F, 1.0F, 1.0F, 0.7F * flick, 0xF000F0);
        ps.m_85849_();

        // Beams from the tablet to the panel corners.
        VertexConsumer fan = buffers.m_6299_(RenderType.m_110502_());
        // After the pop this is the layer's base pose, so src and c are given in that space. Each
        // corner's y offset is tilted by hand using the cos and sin of -12 degrees.
        Matrix4f m = ps.m_85850_().m_252922_();
        Vec3 src = new Vec3(0, 0.66F, -0.42F);
        Vec3 c = new Vec3(0, 0.62F - 0.85F * rise, -0.62F);
        for (int i = 0; i < 4; i++) {
            // Bit 0 of i picks the x side and bit 1 picks the y side, covering the four corners.
            float cx = (i & 1) == 0 ? -w : w;
            float cy = (i & 2) == 0 ? -h : h;
            SchemeGeo.beam(fan, m, src, c.m_82520_(cx, cy * Math.cos(Math.toRadians(-12.0)),
                    cy * Math.sin(Math.toRadians(-12.0))), 0.02F, 0.3F, 0.6F, 1.0F,
                    0.35F * rise * flick, 0);
        }
    }
}
