package com.dravoro.metromanlives.museum;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Engraves the plaque's lore on its plate: the text of
 * {@code block.metromanlives.lore_plaque.lore_<LORE>}, wrapped to the plate and centred.
 */
public class LorePlaqueRenderer implements BlockEntityRenderer<LorePlaqueBlockEntity> {

    /** Text scale and wrap width in font units (0.8 blocks). */
    private static final float S = 0.008f;
    private static final int WRAP = 100;
    /** Lines that fit the 10-pixel plate. */
    private static final int MAX_LINES = 8;

    private final Font font;

    public LorePlaqueRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.m_173586_();
    }

    @Override
    public void m_6922_(LorePlaqueBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
                        int light, int overlay) {
        BlockState state = be.m_58900_();
        if (!state.m_61138_(LorePlaqueBlock.LORE)) return;
        Direction facing = state.m_61143_(LorePlaqueBlock.FACING);
        List<FormattedCharSequence> lines = font.m_92923_(
                Component.m_237115_("block.metromanlives.lore_plaque.lore_" + state.m_61143_(LorePlaqueBlock.LORE)), WRAP);
        int n = Math.min(MAX_LINES, lines.size());

        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);
        // Local +Z turns to the plaque's facing; the plate's front is 1/16 off the wall behind.
        pose.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));
        pose.m_85837_(0, 0, -0.5 + 1 / 16.0 + 0.002);
        pose.m_85841_(S, -S, S);
        float top = -n * font.f_92809_ / 2f;
        for (int i = 0; i < n; i++) {
            FormattedCharSequence line = lines.get(i);
            font.m_272191_(line, -font.m_92724_(line) / 2f, top + i * font.f_92809_, 0x3A2A08, false,
                    pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, light);
        }
        pose.m_85849_();
    }
}
