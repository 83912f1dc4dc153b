package com.dravoro.metromanlives.scheme;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the lair screen. All channels share one quad textured from a quarter
 * of the FX texture and differ in animation:
 *   0 — radar overlay with sweep line and blips,
 *   1 — pulsing brightness,
 *   2 — vertical scroll,
 *   3 — hash-based jumpy UV offsets.
 * A slow horizontal scan line is drawn over every channel.
 */
public class LairScreenRenderer implements BlockEntityRenderer<LairScreenBlockEntity> {

    private static final ResourceLocation FX =
            new ResourceLocation("metromanlives", "textures/block/lair_screen_fx.png");

    private static final float HW = 0.44F, Y0 = 0.07F, Y1 = 0.93F; // screen in block space

    public LairScreenRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(LairScreenBlockEntity be, float partial, PoseStack ps,
                       MultiBufferSource buf, int light, int overlay) {
        // Time and the block state both come from the level, so nothing is drawn without one.
        if (be.m_58904_() == null) return;
        float time = (be.m_58904_().m_46467_() % 24000L) + partial;
        BlockPos pos = be.m_58899_();
        long seed = pos.m_121878_();
        int ch = be.channel();

        // Every so often the whole screen jumps sideways for a moment.
        float shiftX = (((long) (time / 4f) + seed) % 61 == 0) ? 0.02F : 0F;

        // Build space: X along the face, Y up the face, Z = normal.
        ps.m_85836_();
        ps.m_85837_(0.5, 0.0, 0.5);
        ps.m_252781_(Axis.f_252436_.m_252977_(-be.m_58900_().m_61143_(LairScreenBlock.FACING).m_122435_()));
        // Pushed 0.502 out from the block centre so the face sits just in front of the block
        // surface.
        ps.m_85837_(shiftX, 0.0, 0.502);
        PoseStack.Pose pose = ps.m_85850_();

        // --- every channel shares the same quad, different fx-UV regions ---
        float u0 = (ch % 2) * 0.5F;
        float v0 = (ch / 2) * 0.5F;
        float du = 0F, dv = 0F, mul = 1F;
        if (ch == 2) {                      // vertical scroll
            // Scroll offset cycles 0..0.25 over 125 ticks.
            dv = (float) ((time * 0.002F) % 0.25F);
        } else if (ch == 3) {               // hash-based jumpy offsets
            du = Mth.m_14187_(Mth.m_14031_((long) time * 7.13F) * 91.7F) * 0.25F;
            dv = Mth.m_14187_(Mth.m_14031_((long) time * 3.71F) * 51.3F) * 0.25F;
        }
        if (ch == 1) mul = 0.75F + 0.25F * Mth.m_14031_(time * 0.15F); // brightness pulse
        VertexConsumer vc = buf.m_6299_(RenderType.m_234338_(FX));
        float uu = u0 + du * 0.5F, vv = v0 + dv;
        // Channel 3 samples a smaller 0.25 window so its jumpy offsets of up to 0.25 stay inside
        // its quarter of the texture.
        float au = ch == 3 ? 0.25F : 0.5F;
        float av = ch == 3 ? 0.25F : 0.5F;
        // Channel 2 reads half the quarter's height, and the scroll offset stays below 0.25, so
        // the window never leaves its quarter.
        if (ch == 2) av = 0.25F;
        quad(vc, pose, uu, vv, au, av, ch == 2, mul * 0.62F, mul * 0.85F, mul, 0.95F);

        // --- radar overlay on channel 0 ---
        Matrix4f m = pose.m_252922_();
        VertexConsumer glow = buf.m_6299_(RenderType.m_110502_());
        if (ch == 0) radar(be, glow, m, time, seed, pos);

        // A lazy horizontal scan so the panel never reads as a poster.
        float sy = Y1 - (((time * 0.02F) + ((seed & 15L) * 0.06F)) % 1F) * (Y1 - Y0);
        rect(glow, m, -HW, sy - 0.015F, HW, sy + 0.015F, 0.003F, 0.25F, 0.45F, 0.6F, 0.35F);

        ps.m_85849_();
    }

    private static void radar(LairScreenBlockEntity be, VertexConsumer glow, Matrix4f m,
                              float time, long seed, BlockPos pos) {
        // Radar centred in the middle of the screen.
        float cx = 0f, cy = 0.5F, r = 0.38F;
        float sweep = time * 0.08F + (seed & 7L);
        // Centre sits 0.004 in front of the quad so the sweep and ghost lines draw above the
        // screen texture rather than z-fighting with it.
        Vec3 c = new Vec3(cx, cy, 0.004);

        // The sweep line and a fading wake of five ghost lines.
        Vec3 tip = c.m_82520_(Math.cos(sweep) * r, Math.sin(sweep) * r, 0);
        SchemeGeo.beam(glow, m, c, tip, 0.02F, 0.30F, 0.9F, 0.6F, 0.8F, 0F);
        for (int k = 1; k <= 5; k++) {
            float a = sweep - k * 0.09F;
            SchemeGeo.beam(glow, m, c, c.m_82520_(Math.cos(a) * r, Math.sin(a) * r, 0),
                    0.02F, 0.2F, 0.7F, 0.5F, 0.5F / k, 0F);
        }

        // Blips: owner's units within range as green dots (client entity scan),
        // otherwise a few deterministic roaming drifters in hostile red.
        UUID owner = be.owner();
        if (owner != null && Minecraft.m_91087_().f_91073_ != null) {
            double scale = 48.0;
            for (Entity e : Minecraft.m_91087_().f_91073_.m_6443_(
                    TamableAnimal.class, new AABB(pos).m_82400_(scale),
                    t -> owner.equals(t.m_21805_())
                            && BotOrders.isUnit(t))) {
                // World offset divided by the 48-block scan radius, so an entity 24 blocks east
                // gives dx = 0.5 and lands half the radar radius from centre.
                double dx = (e.m_20185_() - pos.m_123341_() - 0.5) / scale;
                double dz = (e.m_20189_() - pos.m_123343_() - 0.5) / scale;
                blip(glow, m, cx + (float)(-dx * r), cy + (float)(-dz * r),
                        sweep, 0.4F, 1F, 0.7F);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                // Seeded by block position and index, so each lair shows the same four drifters
                // every frame; a is an angle in 0..2π.
                float a = Mth.m_14187_(Mth.m_14031_((seed + i) * 12.9898F) * 43758.5453F) * 6.2831855F;
                // Drifters sit between 30% and 100% of the radar radius.
                float d = 0.3F + 0.7F * Mth.m_14187_(Mth.m_14031_((seed + i) * 78.233F) * 12543.21F);
                blip(glow, m, cx + Mth.m_14089_(a + time * 0.002F) * d * r,
                        cy + Mth.m_14031_(a + time * 0.002F) * d * r, sweep, 1F, 0.35F, 0.3F);
            }
        }
    }

    private static void blip(VertexConsumer glow, Matrix4f m, float x, float y,
                             float sweep, float r, float g, float b) {
        // Blips that would spill past the screen edge, with a 0.03 margin, are skipped rather than
        // clipped.
        if (Math.abs(x) > HW - 0.03F || y < Y0 + 0.03F || y > Y1 - 0.03F) return;
        float ang = (float) Math.atan2(y - 0.5F, x);
        // Radians since the sweep last passed this angle, wrapped into 0..2π; the blip fades from
        // full brightness to 0.25 over about 3 radians.
        float since = Mth.m_14091_(sweep - ang, 6.2831855F);
        float a = 0.25F + 0.75F * Math.max(0F, 1F - since / 3F); // decay after the pass
        rect(glow, m, x - 0.022F, y - 0.022F, x + 0.022F, y + 0.022F, 0.005F, r, g, b, a);
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose pose, float u0, float v0,
                             float du, float dv, boolean wrapV, float r, float g, float b, float a) {
        SchemeGeo.quad(vc, pose,
                SchemeGeo.v(-HW, Y1, 0, u0, v0),
                SchemeGeo.v(HW, Y1, 0, u0 + du, v0),
                SchemeGeo.v(HW, Y0, 0, u0 + du, v0 + dv),
                SchemeGeo.v(-HW, Y0, 0, u0, v0 + dv),
                0, 0, 1, r, g, b, a, 0xF000F0);
    }

    private static void rect(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1,
                             float z, float r, float g, float b, float a) {
        // Emit both windings so the rect shows from either side.
        vc.m_252986_(m, x0, y0, z).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y0, z).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, z).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y1, z).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y1, z).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, z).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y0, z).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y0, z).m_85950_(r, g, b, a).m_5752_();
    }

    @Override
    public int m_142163_() {
        // Render distance matches the radar's 48-block scan.
        return 48;
    }
}
