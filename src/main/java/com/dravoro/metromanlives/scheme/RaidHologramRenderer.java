/*
 * Draws RaidHologramEntity as a scaled head from MechMegamindLook turned toward the camera, with a
 * fainter outer shell, six projector beams and an opening scan line, all driven by the entity's
 * age plus the partial tick. The growth and shrink factor, a three-tick glitch hash and the camera
 * yaw are computed first. They are then applied inside one pushed pose, and the beams are drawn
 * after that pose is popped.
 */
package com.dravoro.metromanlives.scheme;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.megamind.MechMegamindLook;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The raiders' projected Megamind head: turns to face the camera, sways in
 * mood 1 and glitches now and then.
 */
public class RaidHologramRenderer extends EntityRenderer<RaidHologramEntity> {

    private static final float SIZE = 38.0f;

    public RaidHologramRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(RaidHologramEntity holo, float yaw, float partial, PoseStack ps, MultiBufferSource buffers, int light) {
        float t = holo.f_19797_ + partial;
        float life = RaidHologramEntity.LIFE;
        // smooth gets t/18, which reaches 1 at t=18, and (t-184)/14, which is 0 at t=184 and 1 at
        // t=198. grow multiplies the first by one minus the second, and drawing stops once grow is
        // no more than 0.001.
        float grow = SchemeGeo.smooth(t / 18.0f) * (1.0f - SchemeGeo.smooth((t - (life - 16)) / 14.0f));
        if (grow <= 0.001f) return;
        // glitch static
        long slice = (long) (t / 3.0f);
        float noise = Mth.m_14187_(Mth.m_14031_(slice * 12.9898f) * 43758.5453f);
        boolean shifted = noise > 0.93f;
        float alpha = (0.55f + 0.2f * Mth.m_14031_(t * 0.7f)) * (noise > 0.97f ? 0.3f : 1.0f);
        // turn to face the local camera
        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        Vec3 here = holo.m_20318_(partial);
        // atan2 of the x and z offsets from the hologram to the camera gives the yaw toward the
        // viewer in degrees; the rotation below adds 180 to it.
        float facing = (float) Math.toDegrees(Math.atan2(cam.f_82479_ - here.f_82479_, cam.f_82481_ - here.f_82481_));

        ps.m_85836_();
        ps.m_252880_(0, Mth.m_14031_(t * 0.06f) * 0.6f, 0);
        ps.m_252781_(Axis.f_252436_.m_252977_(facing + 180));
        if (holo.mood() == 1) ps.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(t * 0.35f) * 6));
        // For noise 0.96 the shift is 0.4 blocks. It is unscaled because it is applied before the
        // scale.
        if (shifted) ps.m_252880_(((noise - 0.95f) * 40.0f), 0, 0);
        // Only the height is multiplied by grow, so the head stretches up from flat as it appears
        // and flattens again as it fades.
        ps.m_85841_(SIZE, SIZE * grow, SIZE);
        ps.m_252781_(Axis.f_252403_.m_252977_(180)); // upright
        MechMegamindLook.renderBigBlueHologram(ps, buffers, 0.35f, 0.75f, 1.0f, alpha);
        // This scale multiplies onto the head's already scaled pose, so the shell sits about 3
        // percent larger around it.
        float shellScale = 1.03f + 0.02f * Mth.m_14031_(t * 0.9f);
        ps.m_85841_(shellScale, shellScale, shellScale);
        MechMegamindLook.renderBigBlueHologram(ps, buffers, 0.5f, 0.85f, 1.0f, alpha * 0.35f);
        ps.m_85849_();
        // projector beams fanning up from below
        VertexConsumer lightning = buffers.m_6299_(RenderType.m_110502_());
        // This pose is read after the pop, so the beams use the entity's origin pose without the
        // bob, yaw, sway or scale.
        Matrix4f pose = ps.m_85850_().m_252922_();
        float bAlpha = 0.08f * grow;
        for (int i = 0; i < 6; i++) {
            // Six beams 60 degrees apart turn 0.01 radians per tick. Each runs from 16 below the
            // entity to a point 7 out and 2 up.
            double ang = i * Math.PI / 3 + t * 0.01;
            SchemeGeo.beam(lightning, pose, new Vec3(0, -16, 0),
                    new Vec3(Math.cos(ang) * 7, 2, Math.sin(ang) * 7), 0.6f, 0.3f, 0.6f, 1.0f, bAlpha, (float) ang);
        }
        // scanning sweep
        if (t < 22) {
            // The band climbs from y -4 at t=0 to 14 at t=22; at t=11 it is at 5.
            float bandY = -4 + 18 * (t / 22);
            SchemeGeo.beam(lightning, pose, new Vec3(-9, bandY, 0), new Vec3(9, bandY, 0), 0.4f, 0.6f, 0.9f, 1.0f, 0.5f, facing);
        }
        super.m_7392_(holo, yaw, partial, ps, buffers, light);
    }

    @Override
    public boolean m_5523_(RaidHologramEntity entity, Frustum frustum, double x, double y, double z) {
        return true; // never frustum-cull the projection
    }

    @Override
    public ResourceLocation m_5478_(RaidHologramEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
