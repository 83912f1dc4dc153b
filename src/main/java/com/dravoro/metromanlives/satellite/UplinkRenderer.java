/*
 * Draws an uplink block entity each frame: an iron mast and a white dish, centred on the block and
 * raised by 0.875, then a small beacon cube on top. The pose is yawed by a time value only while
 * be.bound() is true, and the dish gets an extra tilt that wobbles on a slow sine. One static
 * BoxDraw holds the buffer, pose and tint between calls, so each begin, pose and tint call must
 * come before the boxes it should affect. The pose changes are paired so that they end where they
 * started.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.client.BoxDraw;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

/** Renders the uplink's satellite dish and its status beacon. */
public final class UplinkRenderer implements BlockEntityRenderer<UplinkBlockEntity> {
    private static final BoxDraw DRAW = new BoxDraw(1.0f);

    public UplinkRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(UplinkBlockEntity be, float partial, PoseStack ps,
                        MultiBufferSource buf, int packedLight, int packedOverlay) {
        Level level = be.m_58904_();
        // The tick count is reduced modulo 24000 before the partial tick is added, so t stays
        // under about 24001. Example: time 24010 with partial 0.5 gives t = 10.5. With no level, t
        // is just the partial tick.
        float t = (level == null ? 0L : level.m_46467_() % 24000L) + partial;
        TextureAtlasSprite iron = BoxDraw.sprite("minecraft:block/iron_block");
        TextureAtlasSprite white = BoxDraw.sprite("minecraft:block/white_concrete");

        ps.m_85836_();
        ps.m_85837_(0.5, 0.875, 0.5);

        // The dish only spins while bound
        ps.m_252781_(Axis.f_252436_.m_252977_(be.bound() ? t * 0.8f : 0.0f));

        var cut = buf.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_));
        DRAW.begin(cut, ps, packedLight);
        DRAW.tint(0.75f, 0.75f, 0.8f, 1.0f);
        DRAW.box(-0.06f, 0.0f, -0.06f, 0.06f, 0.35f, 0.06f, iron);

        // Dish
        ps.m_85837_(0.0, 0.38, 0.0);
        ps.m_252781_(Axis.f_252529_.m_252977_(-35.0f + 8f * Mth.m_14031_(t * 0.02f)));
        // The dish tilt was applied after begin, so the shared BoxDraw is handed the pose again
        // before the dish is drawn.
        DRAW.pose(ps);
        DRAW.tint(0.9f, 0.9f, 0.95f, 1.0f);
        DRAW.sphere(0.0f, 0.45f, 0.0f, 0.5f, -90.0f, -50.0f, 0.0f, 360.0f, 2, 16, white, 0.1f);
        DRAW.tint(0.6f, 0.6f, 0.65f, 1.0f);
        DRAW.box(-0.025f, 0.05f, -0.025f, 0.025f, 0.38f, 0.025f, iron);

        // The beacon, full bright: a blue pulse while bound, otherwise a blinking red.
        DRAW.begin(buf.m_6299_(RenderType.m_234338_(InventoryMenu.f_39692_)), ps, 15728880);
        if (be.bound()) {
            float beat = 0.6f + 0.4f * Mth.m_14031_(t * 0.3f);
            DRAW.tint(0.3f, 0.6f, 1.0f, beat);
        } else {
            // (int)(t / 10) changes parity every 10 ticks. For example, t = 25 gives 2 (even,
            // alpha 0.9) and t = 35 gives 3 (alpha 0.2).
            float beat = (int) (t / 10) % 2 == 0 ? 0.9f : 0.2f;
            DRAW.tint(1.0f, 0.2f, 0.1f, beat);
        }
        DRAW.box(-0.05f, 0.38f, -0.05f, 0.05f, 0.46f, 0.05f, white);
        // This leaves the shared static BoxDraw at opaque white after the coloured beacon tint.
        DRAW.tint(1, 1, 1, 1);

        ps.m_85849_();
    }
}
