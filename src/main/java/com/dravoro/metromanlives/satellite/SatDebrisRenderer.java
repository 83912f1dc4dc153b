/*
 * Draws a tumbling debris entity as one or two tinted boxes textured from block sprites, with the
 * shape picked by piece() modulo 3. Each frame it builds a time value from the entity's tick
 * counter, turns the pose about two axes at rates that grow with piece(), and lets the shared
 * BoxDraw emit the boxes before handing over to the base renderer.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.client.BoxDraw;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

/** Tumbling pieces of a destroyed satellite, drawn from block textures. */
public final class SatDebrisRenderer extends EntityRenderer<SatDebrisEntity> {

    /**
     * Static, so every call reuses one BoxDraw; begin re-supplies the buffer, pose and light each
     * time, and each branch sets its tint before drawing.
     */
    private static final BoxDraw DRAW = new BoxDraw(1.0f);

    public SatDebrisRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.3f;
    }

    @Override
    public void m_7392_(SatDebrisEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        // Adding the partial tick keeps the spin smooth between whole ticks of the entity's
        // counter.
        float t = e.f_19797_ + partial;
        ps.m_85836_();
        ps.m_85837_(0, 0.4, 0);
        // Spin rates differ per piece: piece 1 turns by t*8 here and t*7 below, piece 2 by t*9 on
        // both axes, so pieces don't tumble in step.
        ps.m_252781_(Axis.f_252529_.m_252977_(t * (7 + e.piece())));
        ps.m_252781_(Axis.f_252403_.m_252977_(t * (5 + e.piece() * 2)));
        DRAW.begin(buf.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_)), ps, light);

        TextureAtlasSprite gold = BoxDraw.sprite("minecraft:block/gold_block");
        TextureAtlasSprite cell = BoxDraw.sprite("minecraft:block/lapis_block");
        TextureAtlasSprite black = BoxDraw.sprite("minecraft:block/blackstone");
        switch (e.piece() % 3) {
            case 0 -> { // a ruined solar panel
                DRAW.tint(1f, 0.82f, 0.35f, 1f);
                DRAW.box(-0.9f, -0.05f, -0.7f, 0.9f, 0.05f, 0.7f, gold);
                DRAW.tint(0.12f, 0.2f, 0.55f, 1f);
                // Inset 0.1 from the gold edges but 0.01 thicker on each face, so the blue cells
                // cover both faces and leave a gold rim.
                DRAW.box(-0.8f, -0.06f, -0.6f, 0.8f, 0.06f, 0.6f, cell);
            }
            case 1 -> { // a battered carrier core
                DRAW.tint(0.9f, 0.7f, 0.35f, 1f);
                DRAW.box(-0.4f, -0.4f, -0.4f, 0.4f, 0.4f, 0.4f, gold);
                DRAW.tint(0.2f, 0.2f, 0.2f, 1f);
                DRAW.box(-0.25f, 0.3f, -0.25f, 0.25f, 0.45f, 0.25f, black);
            }
            default -> { // a charred instrument tube
                DRAW.tint(0.3f, 0.3f, 0.3f, 1f);
                DRAW.box(-0.3f, -0.2f, -0.5f, 0.3f, 0.2f, 0.5f, black);
            }
        }
        // Left white so the shared instance does not carry the last piece's colour.
        DRAW.tint(1f, 1f, 1f, 1f);
        ps.m_85849_();
        super.m_7392_(e, yaw, partial, ps, buf, light);
    }

    @Override
    public ResourceLocation m_5478_(SatDebrisEntity e) {
        return InventoryMenu.f_39692_;
    }
}
