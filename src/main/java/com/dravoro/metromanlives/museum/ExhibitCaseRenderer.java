/*
 * Draws an ExhibitCaseBlockEntity each frame from its item, label, facing and lift() value.
 * Everything is placed relative to the block centre. The frame, glass and beam are shifted up by
 * the lift amount, so they rise and fall together whenever the entity restarts its animation.
 * Geometry is drawn through Geo calls into three buffers: opaque gold, translucent glass and the
 * glow beam.
 */
package com.dravoro.metromanlives.museum;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The case: four gilded corner posts, a gold rim at top and bottom and glass walls, all raised
 * while the lift animation runs. A filled case shows the exhibit spinning under a pulsing light
 * beam, and the label is drawn on the plinth, turned to the case's facing.
 */
public class ExhibitCaseRenderer implements BlockEntityRenderer<ExhibitCaseBlockEntity> {

    private static final ResourceLocation GLASS = new ResourceLocation("metromanlives", "textures/entity/museum_glass.png");
    private static final ResourceLocation GOLD = new ResourceLocation("metromanlives", "textures/block/gilded_tile.png");
    private static final ResourceLocation GLOW = new ResourceLocation("metromanlives", "textures/entity/pod_glow.png");

    /**
     * Case height in blocks before lift: the bottom at 0.69 and the top at 1.60.
     */
    private static final float G0 = 0.69f, G1 = 1.60f, IN = 0.13f;
    private final Font font;

    public ExhibitCaseRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.m_173586_();
    }

    @Override
    public void m_6922_(ExhibitCaseBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
                        int light, int overlay) {
        if (be.m_58904_() == null) return;
        // Wrapping game time to 24000 ticks keeps the float small enough for the sine and rotation
        // math.
        float t = (be.m_58904_().m_46467_() % 24000L) + partial;
        // A full lift raises the case 0.55 blocks. For example, a lift() value of 0.5 gives 0.275.
        float lift = be.lift(partial) * 0.55f;
        ItemStack item = be.item();
        // Falls back to north if the state lacks FACING.
        Direction facing = be.m_58900_().m_61138_(ExhibitCaseBlock.FACING)
                ? be.m_58900_().m_61143_(ExhibitCaseBlock.FACING) : Direction.NORTH;

        pose.m_85836_();
        pose.m_85837_(0.5, 0, 0.5);

        // ---- the exhibit ----
        if (!item.m_41619_()) {
            pose.m_85836_();
            // The item floats near 0.98, bobbing ±0.03, and rises by only 0.3 of the case lift, so
            // the case moves up past it.
            pose.m_85837_(0, 0.98 + Mth.m_14031_(t * 0.06f) * 0.03f + lift * 0.3f, 0); // levitates under the beam
            // Spins 1.2 degrees per tick.
            pose.m_252781_(Axis.f_252436_.m_252977_(t * 1.2f));
            pose.m_85841_(0.7f, 0.7f, 0.7f);
            // Block and sky light are each raised to at least 13 of 15.
            int lit = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), 13),
                    Math.max(LightTexture.m_109894_(light), 13)); // exhibits self-illuminate a little
            Minecraft.m_91087_().m_91291_().m_269128_(item, ItemDisplayContext.GROUND, lit,
                    OverlayTexture.f_118083_, pose, buffers, be.m_58904_(), (int) be.m_58899_().m_121878_());
            pose.m_85849_();

            // the light beam, pulsing
            float f = 0.92f + 0.08f * Mth.m_14031_(t * 0.37f) * Mth.m_14031_(t * 0.13f);
            var beam = buffers.m_6299_(RenderType.m_234338_(GLOW));
            // The beam hangs from just under the case top and moves with the lift. Its last colour
            // argument is scaled by f, so it pulses.
            Geo.cone(beam, pose.m_85850_(), G1 - 0.04f + lift, 0.05f, 0.71f, 0.3f, 16,
                    1f, 0.92f, 0.70f, 0.42f * f, 0.04f, 0xF000F0);
            // A small cap at the top of the beam, also following the lift and pulse.
            Geo.box(beam, pose.m_85850_(), -0.06f, G1 - 0.06f + lift, -0.06f, 0.06f, G1 - 0.03f + lift, 0.06f,
                    1, 0.95f, 0.80f, f, 0xF000F0, 1f);
        }

        // ---- frame ----
        var gold = buffers.m_6299_(RenderType.m_110452_(GOLD));
        // e is the frame's half-width and t2 a post's half-thickness, so posts are 0.06 wide and
        // centred at ±0.37.
        float lo = G0 + lift, hi = G1 + lift, e = 0.37f, t2 = 0.03f;
        // The two sign loops give the four corner posts.
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                Geo.box(gold, pose.m_85850_(), sx * e - t2, lo, sz * e - t2, sx * e + t2, hi, sz * e + t2,
                        1f, 1f, 1f, 1f, light, 0.2f);
            }
        }
        // The top rim sits flush with the top of the posts and overhangs it by 0.04.
        Geo.box(gold, pose.m_85850_(), -e - t2, hi - 0.03f, -e - t2, e + t2, hi + 0.04f, e + t2, 1, 1, 1, 1, light, 1f);
        // The bottom rim is 0.03 thick and starts at the lifted base.
        Geo.box(gold, pose.m_85850_(), -e - t2, lo, -e - t2, e + t2, lo + 0.03f, e + t2, 1, 1, 1, 1, light, 1f);

        // ---- glass walls ----
        var glass = buffers.m_6299_(RenderType.m_110473_(GLASS));
        // The glass fills the space between the rims, inset to the posts' centre lines.
        Geo.box(glass, pose.m_85850_(), -e, lo + 0.03f, -e, e, hi - 0.03f, e, 1, 1, 1, 0.90f, light, 1f);

        // ---- label plaque ----
        String label = be.label();
        // An empty label draws no plaque.
        if (!label.isEmpty()) {
            pose.m_85836_();
            // Turns by the facing's yaw so the text sits on the case's front.
            pose.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));
            // Sits 0.40 up and 0.4435 forward, on the plinth face.
            pose.m_85837_(0, 0.40, 0.4435);
            int w = font.m_92895_(label);
            // Shrinks long labels to fit 0.70 blocks, capped at 0.0085. For example, a 100-pixel
            // name gives 0.007. Y is negated because text is drawn downward.
            float s = Math.min(0.0085f, 0.70f / Math.max(1, w));
            pose.m_85841_(s, -s, s);
            // Centred on both axes by half the width and half the line height.
            font.m_271703_(label, -w / 2f, -font.f_92809_ / 2f, 0x3A2A08, false,
                    pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, light);
            pose.m_85849_();
        }

        pose.m_85849_();
    }

    @Override
    public int m_142163_() {
        // Renders out to 48 blocks.
        return 48;
    }
}
