package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.engineer.ModEngineer;
import com.dravoro.metromanlives.engineer.NaniteBladeEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Draws the blade as its item, scaled up by tier, spinning as it flies and always self-lit.
 */
public final class NaniteBladeRenderer extends EntityRenderer<NaniteBladeEntity> {

    private final ItemRenderer items;
    /**
     * Built on the first draw and then reused for every blade. Tier only changes the scale, not
     * the stack.
     */
    private ItemStack stack;

    public NaniteBladeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.items = ctx.m_174025_();
        this.f_114477_ = 0.1f;
    }

    @Override
    public void m_7392_(NaniteBladeEntity e, float yaw, float partialTick, PoseStack ps,
                       MultiBufferSource buf, int light) {
        if (stack == null) {
            stack = new ItemStack((ItemLike) ModEngineer.BLADE_ITEM.get());
        }

        // Age plus partial tick, so spin and forming move smoothly between ticks.
        float t = e.f_19797_ + partialTick;
        // Tier 0 gives 0.55 and tier 2 gives 0.95.
        float size = 0.55f + 0.2f * e.tier();     // growing with tier

        ps.m_85836_();
        ps.m_85837_(0, 0.1, 0);

        // Face the flight direction, tip over, then spin (reversed while returning).
        ps.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14179_(partialTick, e.f_19859_, e.m_146908_())));
        ps.m_252781_(Axis.f_252529_.m_252977_(90f));
        // 50 degrees per tick. The modulo keeps the angle within one turn as t grows.
        float spin = t * (e.returning() ? -50f : 50f);
        ps.m_252781_(Axis.f_252403_.m_252977_(spin % 360f));

        // Forms over the first 6 ticks: starts small, stretched and wobbling, then snaps to full size.
        float form = Math.min(1f, t / 6f);
        if (form < 1f) {
            float v = 1f - (1f - form) * (1f - form);       // snap into place, not a slow bloom
            float wob = 0.35f * (1f - form) * Mth.m_14031_(t * 2.3f);
            size *= 0.3f + 0.7f * v;
            // wob widens one axis as much as it narrows the other.
            ps.m_85841_(size * (1f + wob), size * (1f - wob), size * (1.6f - 0.6f * v)); // lengthen as it forms
        } else {
            ps.m_85841_(size, size, size);
        }

        // Always read as self-lit: block light never drops below 9.
        int lit = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), 9), LightTexture.m_109894_(light));
        items.m_269128_(stack, ItemDisplayContext.FIXED, lit, OverlayTexture.f_118083_,
                ps, buf, e.m_9236_(), e.m_19879_());
        // Popped before super so that anything drawn there is not scaled or spun.
        ps.m_85849_();

        super.m_7392_(e, yaw, partialTick, ps, buf, light);
    }

    @Override
    public ResourceLocation m_5478_(NaniteBladeEntity e) {
        return InventoryMenu.f_39692_;
    }
}
