package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.reanimen.ReanimationTableBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class ReanimationTableRenderer implements BlockEntityRenderer<ReanimationTableBlockEntity> {

    /**
     * One instance is shared by every table, so begin(...) must run at the start of each render
     * before any box is drawn.
     */
    private static final BoxDraw DRAW = new BoxDraw(1f);

    public ReanimationTableRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(ReanimationTableBlockEntity be, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        pose.m_85836_();
        // Moves to the block centre and turns by the facing, so all coordinates below are in the
        // table's own frame.
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(-be.facing().m_122435_()));

        VertexConsumer solid = buffers.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_));
        TextureAtlasSprite blockSprite = BoxDraw.sprite("minecraft:block/iron_block");
        TextureAtlasSprite trim = BoxDraw.sprite("minecraft:block/cut_copper");
        TextureAtlasSprite rod = BoxDraw.sprite("minecraft:block/lightning_rod");

        int ritual = be.ritual();
        // A negative ritual means idle, giving t = -1. Otherwise partial ticks smooth the
        // animation: ritual 30 at partial 0.5 gives 30.5.
        float t = ritual >= 0 ? ritual + partial : -1f;

        // Models are authored y‑down; flip so everything sits upright.
        pose.m_85836_();
        pose.m_85841_(1f, -1f, 1f);

        DRAW.begin(solid, pose, light).overlay(overlay);

        // Iron posts at both ends of the table
        DRAW.tint(0x9BA0A8, 1f);
        for (int side = -1; side <= 1; side += 2) {
            // Posts stand at z = ±1.35, the same z the charging arcs start from.
            float z = side * 1.35f;
            DRAW.box(-0.09f, -3.20f, z - 0.09f, 0.09f, -0.81f, z + 0.09f, blockSprite);
            // the iron cap at the post's base
            DRAW.box(-0.22f, -0.86f, z - 0.22f, 0.22f, -0.80f, z + 0.22f, blockSprite);
        }
        DRAW.box(-0.07f, -3.28f, -1.44f, 0.07f, -3.14f, 1.44f, blockSprite); // crossbeam
        // The central column: a copper electrode and a lightning-rod tip
        DRAW.tint(0xE08A5A, 1f);
        DRAW.box(-0.05f, -3.65f, -0.05f, 0.05f, -3.20f, 0.05f, trim);
        DRAW.box(-0.09f, -3.72f, -0.09f, 0.09f, -3.62f, 0.09f, rod);
        // Copper rings on the column; they pulse while the ritual runs
        float hum = t >= 0 ? 0.04f * net.minecraft.util.Mth.m_14031_(t * 1.3f) : 0f;
        for (int i = 0; i < 4; i++) {
            float y = -3.05f + i * 0.12f;
            DRAW.ring(0f, 0f, 0.10f, 0.20f + hum, y, y + 0.06f, 10, trim);
        }
        // Ends the flip, so the parts and the arcs use y-up heights directly: a post spans about y
        // 0.81 to 3.20.
        pose.m_85849_();

        // The parts — actual item models
        List<ItemStack> parts = be.parts();
        var itemRenderer = Minecraft.m_91087_().m_91291_();
        int count = parts.size();
        for (int i = 0; i < count; i++) {
            ItemStack part = parts.get(i);
            // Spreads the parts evenly over z -1.1..1.1, so three parts sit at -1.1, 0 and 1.1. A
            // single part is centred, which also avoids dividing by zero.
            float z = count == 1 ? 0f : -1.1f + 2.2f * i / (count - 1);
            // Pile a few so a full stack looks like a full stack.
            int piles = Math.min(4, 1 + part.m_41613_() / 8);
            for (int p = 0; p < piles; p++) {
                pose.m_85836_();
                // Copies alternate x by ±0.125, rise 0.02 each, and the third and fourth shift
                // 0.18 along z.
                pose.m_252880_((p % 2 - 0.5f) * 0.25f, 0.8225f + p * 0.02f, z + (p / 2 - 0.5f) * 0.18f);
                pose.m_252781_(Axis.f_252529_.m_252977_(90));
                // The angle comes from the indices alone, so the parts keep the same turn every
                // frame.
                pose.m_252781_(Axis.f_252403_.m_252977_((i * 47 + p * 31) % 360));
                pose.m_85841_(0.45f, 0.45f, 0.45f);
                itemRenderer.m_269128_(part, ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_,
                        pose, buffers, be.m_58904_(), (int) be.m_58899_().m_121878_() + i * 7 + p);
                pose.m_85849_();
            }
        }

        // Ritual arcs: 0–60 charging, 60–100 fading sparks, nothing afterwards.
        if (t >= 0) {
            VertexConsumer beam = buffers.m_6299_(RenderType.m_110502_());
            Matrix4f pose4 = pose.m_85850_().m_252922_();
            // The seed changes only every 2 ticks of t, so arcs hold their shape for two ticks and
            // then jump.
            RandomSource rng = RandomSource.m_216335_(be.m_58899_().m_121878_() * 31 + (long) (t / 2));
            float charge = Mth.m_14036_(t / 60f, 0f, 1f);

            if (t < 60f) {
                // Arcs from the posts to the top of the column, more of them as the charge builds.
                int arcs = 1 + (int) (charge * 4);
                for (int a = 0; a < arcs; a++) {
                    int side = rng.m_188499_() ? -1 : 1;
                    Vec3 from = new Vec3(0, 1.0f + rng.m_188501_() * 2.1f, side * 1.35f);
                    Vec3 to = new Vec3(0, 3.0 + rng.m_188501_() * 0.3, 0);
                    bolt(beam, pose4, from, to, rng, 0.03f + 0.03f * charge, 0.75f);
                }
                if (charge > 0.5f) {
                    // past half charge, an extra bolt strikes down towards the table
                    Vec3 top = new Vec3(0, 3.0, 0);
                    Vec3 down = new Vec3((rng.m_188501_() - 0.5f) * 0.5, 1.2, (rng.m_188501_() - 0.5f) * 1.6);
                    bolt(beam, pose4, top, down, rng, 0.04f, 0.6f * charge);
                }
            } else if (t < 100f) {
                // Small fading sparks just above the table surface
                float fade = 1f - (t - 60f) / 40f;
                for (int a = 0; a < 3; a++) {
                    Vec3 at = new Vec3((rng.m_188501_() - 0.5f) * 0.8, 0.9, (rng.m_188501_() - 0.5f) * 2.2);
                    Vec3 next = at.m_82520_((rng.m_188501_() - 0.5f) * 0.6, 0.2 + rng.m_188501_() * 0.3, (rng.m_188501_() - 0.5f) * 0.6);
                    bolt(beam, pose4, at, next, rng, 0.025f, 0.8f * fade);
                }
            }
        }

        // Matches the push at the start of render.
        pose.m_85849_();
    }

    /** A jittered lightning bolt of seven segments, written into vertices directly. */
    private static void bolt(VertexConsumer vc, Matrix4f pose, Vec3 from, Vec3 to, RandomSource rng, float width, float alpha) {
        int segments = 7;
        Vec3 prev = from;
        for (int i = 1; i <= segments; i++) {
            Vec3 mid = from.m_165921_(to, i / (double) segments);
            // The last point gets no jitter, so the bolt always ends exactly at `to`.
            if (i < segments) {
                mid = mid.m_82520_((rng.m_188501_() - 0.5f) * 0.3, (rng.m_188501_() - 0.5f) * 0.3, (rng.m_188501_() - 0.5f) * 0.3);
            }
            // a wide faint glow under a narrow bright core
            ribbon(vc, pose, prev, mid, width * 2.5f, 0.45f, 0.60f, 1.0f, alpha * 0.35f);
            ribbon(vc, pose, prev, mid, width, 0.90f, 0.95f, 1.0f, alpha);
            prev = mid;
        }
    }

    private static void ribbon(VertexConsumer vc, Matrix4f pose, Vec3 a, Vec3 b, float width,
                               float r, float g, float bb, float alpha) {
        Vec3 along = b.m_82546_(a);
        // ribbons spread along x and along z; one nearly parallel to the segment is skipped
        for (Vec3 off : new Vec3[]{new Vec3(width, 0, 0), new Vec3(0, 0, width)}) {
            if (Math.abs(along.m_82541_().m_82526_(off.m_82541_())) > 0.95) continue;
            Vec3[] quad = {a.m_82549_(off), b.m_82549_(off), b.m_82546_(off), a.m_82546_(off)};
            // both windings, so the ribbon is visible from either side
            for (int s = 0; s < 2; s++) {
                for (int idx = 0; idx < 4; idx++) {
                    Vec3 v = quad[s == 0 ? idx : 3 - idx];
                    vc.m_252986_(pose, (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_).m_85950_(r, g, bb, alpha).m_5752_();
                }
            }
        }
    }

    @Override
    public boolean m_5932_(ReanimationTableBlockEntity be) {
        // The column rises above the block and the arcs reach out from the posts.
        return true;
    }

    @Override
    public int m_142163_() {
        // Visible from up to 96 blocks, instead of the default 64.
        return 96;
    }
}
