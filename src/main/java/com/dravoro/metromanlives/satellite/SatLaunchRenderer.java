/*
 * Draws the launch entity each frame from its age plus the partial tick, using its mode, size and
 * fairing progress to pick and pose either the rocket or the satellite model.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

public final class SatLaunchRenderer extends EntityRenderer<SatLaunchEntity> {
    public SatLaunchRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.6F;
    }

    @Override
    public void m_7392_(SatLaunchEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        float t = e.age() + partial;
        ps.m_85836_();

        // This matches the 2.2 particle scale used for mega launches.
        if (e.mega()) ps.m_85841_(2.2F, 2.2F, 2.2F);

        if (!e.descending()) {
            // Before ignition the rocket jitters up to 0.02 each way instead of spinning;
            // afterwards it turns 1.5 per tick.
            if (t < SatLaunchEntity.IGNITION)
                ps.m_85837_((Math.random() - 0.5) * 0.04, 0, (Math.random() - 0.5) * 0.04);
            else
                ps.m_252781_(Axis.f_252436_.m_252977_(t * 1.5F));
            SatModel.rocket(ps, buf, light, e.fairing(t), true, t);
        } else {
            ps.m_252781_(Axis.f_252436_.m_252977_(t * 3.0F));
            ps.m_85841_(0.5F, 0.5F, 0.5F);
            // The flag alternates every 5 whole ticks: ages 0-4 give true and 5-9 give false.
            SatModel.satellite(ps, buf, light, 0.0F, (e.age() / 5) % 2 == 0, 1.0F, false, t);
        }
        ps.m_85849_();

        // This runs after the pose is popped, so the base rendering sees none of the scaling or
        // rotation.
        super.m_7392_(e, yaw, partial, ps, buf, light);
    }

    @Override public ResourceLocation m_5478_(SatLaunchEntity e) { return InventoryMenu.f_39692_; }
}
