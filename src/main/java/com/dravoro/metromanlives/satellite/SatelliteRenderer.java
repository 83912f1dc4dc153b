/*
 * Draws each satellite through SatModel, picking the mega or regular model by the synced flag and
 * passing deploy progress, health fraction, hijack state, a blink flag and the animation time. A
 * distant satellite is pulled in to 280 blocks and shrunk in proportion, and the renderer opts out
 * of culling so orbiting satellites stay visible.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

/** Renders {@link SatelliteEntity} at any distance, never frustum-culled. */
public final class SatelliteRenderer extends EntityRenderer<SatelliteEntity> {
    public SatelliteRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(SatelliteEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        // Animation time in ticks, with the partial tick added for smooth motion between ticks.
        float t = e.f_19797_ + partial;
        float deploy = e.deploy(partial);

        ps.m_85836_();
        // beyond 280 blocks, draw the model at 280 blocks and scale it down
        // so it keeps its apparent size
        Vec3 rel = e.m_20318_(partial).m_82546_(this.f_114476_.f_114358_.m_90583_());
        double d = rel.m_82553_();
        final double keep = 280.0;
        // For example, at 560 blocks the model moves back by half its offset and is scaled by 0.5;
        // 0.5 / 280 equals 1 / 560, so it looks the same size.
        if (d > keep) {
            Vec3 near = rel.m_82490_(keep / d);
            ps.m_85837_(near.f_82479_ - rel.f_82479_, near.f_82480_ - rel.f_82480_, near.f_82481_ - rel.f_82481_);
            float k = (float) (keep / d);
            ps.m_85841_(k, k, k);
        }
        // tumble gently in orbit
        ps.m_252781_(Axis.f_252436_.m_252977_((e.m_19879_() * 37 % 360) + t * 0.05f));
        ps.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(t * 0.02f) * 2.0f));
        ps.m_252781_(Axis.f_252529_.m_252977_((float) Math.sin(t * 0.017f) * 1.5f));

        // mega satellites use their own model
        boolean blink = (e.f_19797_ / 10) % 3 == 0;
        if (e.mega()) {
            SatModel.mega(ps, buf, light, deploy, blink, e.healthFraction(), e.hijacked(), t, e.battery(),
                    e.relay());
        } else {
            SatModel.satellite(ps, buf, light, deploy, blink, e.healthFraction(), e.hijacked(), t, e.relay());
        }

        ps.m_85849_();
        super.m_7392_(e, yaw, partial, ps, buf, light);
    }

    @Override
    public boolean m_5523_(SatelliteEntity e, Frustum frustum, double x, double y, double z) {
        return true; // never frustum-culled
    }

    @Override
    public boolean m_6512_(SatelliteEntity e) {
        return false;
    }

    @Override
    public ResourceLocation m_5478_(SatelliteEntity e) {
        return InventoryMenu.f_39692_;
    }
}
