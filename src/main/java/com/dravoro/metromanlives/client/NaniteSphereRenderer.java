package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.engineer.EngNet;
import com.dravoro.metromanlives.engineer.NaniteSphereEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Draws the Engineer's nanite sphere with {@link BoxDraw}: a glowing inner core under a shell of gray plates,
 * slowly rotating. Both grow from the bottom up until the sphere closes.
 */
public final class NaniteSphereRenderer extends EntityRenderer<NaniteSphereEntity> {

    /**
     * One drawer is shared by every sphere. begin() and tint() set its state before each pass.
     */
    private static final BoxDraw DRAW = new BoxDraw(1f);

    /**
     * Both give cells of 22.5 degrees (180 / 8 and 360 / 16).
     */
    private static final int LAT = 8;
    private static final int LON = 16;

    public NaniteSphereRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(NaniteSphereEntity e, float yaw, float partialTick, PoseStack ps,
                       MultiBufferSource buf, int light) {
        float t = e.f_19797_ + partialTick;
        // Closes over 10 ticks. At age 5, close is 0.5 and the top edge sits at the equator.
        float close = Mth.m_14036_((e.age() + partialTick) / 10f, 0f, 1f);
        float r = e.radius();

        // The core glows in the owner's secondary colour; near-white when there is no owner.
        int crack = e.owner().map(id -> EngNet.colors(id)[1]).orElse(0xF2F6FF);
        TextureAtlasSprite plate = BoxDraw.sprite("minecraft:block/polished_blackstone");
        TextureAtlasSprite glow = BoxDraw.sprite("minecraft:block/white_concrete");

        // Latitude of the growing top edge: -90 at the bottom, +90 once the sphere is closed.
        float top = -90f + 180f * close;

        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(t * 1.5f)); // slow roll so the shell reads as living, not a rigid ball

        // Glowing core, drawn full bright.
        VertexConsumer glass = buf.m_6299_(RenderType.m_234338_(InventoryMenu.f_39692_));
        DRAW.begin(glass, ps, 15728880);
        DRAW.tint(crack, 0.55f + 0.2f * Mth.m_14031_(t * 0.3f));
        // At 90% of the radius the core sits inside the plates. It shares their growing top edge,
        // so both close together.
        DRAW.sphere(0, 0, 0, r * 0.9f, -90, top, 0, 360, LAT, LON, glow, 0.1f);   // emissive nano core inside

        // Outer shell of gray plates with gaps between them.
        VertexConsumer solid = buf.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_));
        DRAW.begin(solid, ps, light);
        DRAW.tint(0.42f, 0.44f, 0.5f, 1f);
        float dLat = 180f / LAT, dLon = 360f / LON;
        // Fraction of each cell trimmed from every side. At 22.5 degrees that is 2.7 degrees per
        // edge, leaving plates 76% of a cell wide.
        float gap = 0.12f;
        for (int i = 0; i < LAT; i++) {
            float la0 = -90 + i * dLat;
            // Bands wholly above the growing edge are not drawn yet.
            if (la0 >= top) break;   // the cap is open past here
            // The last band is cut at the growing edge.
            float la1 = Math.min(top, la0 + dLat);
            for (int j = 0; j < LON; j++) {
                float lo0 = j * dLon;
                // Each plate breathes on its own phase so the surface churns like boiling metal.
                float churn = 1f + 0.035f * Mth.m_14031_(t * 0.25f + i * 1.7f + j * 2.3f);
                DRAW.sphere(0, 0, 0, r * churn, la0 + dLat * gap, la1 - dLat * gap,
                        lo0 + dLon * gap, lo0 + dLon * (1f - gap), 1, 2, plate, 0.2f);
            }
        }
        // Left white so the next begin() does not inherit the plate gray.
        DRAW.tint(1, 1, 1, 1);
        ps.m_85849_();
        super.m_7392_(e, yaw, partialTick, ps, buf, light);
    }

    @Override
    public ResourceLocation m_5478_(NaniteSphereEntity e) {
        return InventoryMenu.f_39692_;
    }

}
