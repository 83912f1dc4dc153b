package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.mech.MechNet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * A slam's shock wave, drawn on the world itself: the surface blocks a
 * spreading front reaches are lifted, tilted and spun as it passes, then
 * settle back down. The view shakes by how close the player is.
 *
 * Purely cosmetic: this fires on the {@code SlamWave} packet and only draws
 * copies of the blocks; the world is never changed.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class SlamWaveFx {

    private SlamWaveFx() {}

    /** Ticks for the front to travel out to the wave's radius. */
    static final float RUN_TICKS = 11.0f;
    /** Width of the lifted band behind the front, in blocks. */
    static final float BUMP = 1.6f;
    /** Peak lift of a block, in blocks. */
    static final float LIFT = 0.6f;
    /** Most waves kept alive at once; the oldest are dropped. */
    static final int MAX_WAVES = 4;

    /**
     * dist is the horizontal distance from the centre and picks when the front reaches it; spin is
     * the peak yaw in degrees, within -7..7.
     */
    private record Piece(BlockPos pos, BlockState state, float dist, float spin) {}

    private static final class Wave {
        final Vec3 at;
        final float radius;
        final List<Piece> pieces = new ArrayList<>();
        int age;

        Wave(Vec3 at, float radius) {
            this.at = at;
            this.radius = radius;
        }
    }

    private static final List<Wave> WAVES = new ArrayList<>();
    /** Remaining view shake strength (0..1); decays fast. */
    private static float shake;

    /** Scan the area once and keep only what can ride the wave: a solid
     *  surface block with no solid block right above it. */
    public static void start(MechNet.SlamWave msg) {
        var mc = Minecraft.m_91087_();
        var level = mc.f_91073_;
        if (level == null) return;
        Wave w = new Wave(new Vec3(msg.x, msg.y, msg.z), msg.radius);
        // Rounded up so the square scan covers the whole circle, then trimmed by distance below.
        int r = Mth.m_14167_(msg.radius);
        BlockPos base = BlockPos.m_274561_(msg.x, msg.y - 0.5, msg.z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                float d = Mth.m_14116_(dx * dx + dz * dz);
                // Blocks closer than 1 are skipped, so the column under the centre never moves.
                if (d > msg.radius || d < 1.0f) continue;
                // Scans from one block above the base down to two below and keeps the first
                // qualifying block, so each column gives at most one piece.
                for (int dy = 1; dy >= -2; dy--) {
                    BlockPos p = base.m_7918_(dx, dy, dz);
                    BlockState s = level.m_8055_(p);
                    // Only model-shaped, full-cube blocks can be copied as a single moving block.
                    if (s.m_60799_() != RenderShape.MODEL || !s.m_60838_(level, p)) continue;
                    // A block covered by another solid block is not surface and is left out.
                    if (level.m_8055_(p.m_7494_()).m_60838_(level, p.m_7494_())) continue;
                    w.pieces.add(new Piece(p, s, d,
                            (level.f_46441_.m_188501_() - 0.5f) * 14.0f));
                    break;
                }
            }
        }
        WAVES.add(w);
        while (WAVES.size() > MAX_WAVES) WAVES.remove(0);
        // Shake by proximity: full at the centre, none from 24 blocks out.
        if (mc.f_91074_ != null) {
            double dist = mc.f_91074_.m_20182_().m_82554_(w.at);
            // Max keeps a stronger shake from a nearer wave; at 12 blocks this adds 0.5.
            shake = Math.max(shake, (float) Mth.m_14008_(1.0 - dist / 24.0, 0.0, 1.0));
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (Minecraft.m_91087_().m_91104_()) return; // freeze the quake with the game
        Iterator<Wave> it = WAVES.iterator();
        while (it.hasNext()) {
            Wave w = it.next();
            w.age++;
            // A wave is gone once age passes 27, well after the front reaches the radius at 11
            // ticks and clears the band; radius alone does not shorten this.
            if (w.age > 27.6f) it.remove();
        }
        // Falls to under 0.01 after about 24 ticks from full strength, then snaps to zero so the
        // camera event stops early.
        shake *= 0.82f;
        if (shake < 0.01f) shake = 0.0f;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (shake <= 0) return;
        // World game time drives the shake so it keeps the same phase across frames; with no level
        // it uses partial ticks alone.
        float t = (float) (Minecraft.m_91087_().f_91073_ != null
                ? Minecraft.m_91087_().f_91073_.m_46467_() % 24000L : 0L) + (float) event.getPartialTick();
        // Two out-of-phase sines = tremor, not a metronome.
        event.setPitch(event.getPitch() + Mth.m_14031_(t * 2.7f) * 2.2f * shake);
        event.setRoll(event.getRoll() + Mth.m_14031_(t * 3.9f + 1.3f) * 1.6f * shake);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (WAVES.isEmpty()) return;
        var mc = Minecraft.m_91087_();
        var level = mc.f_91073_;
        if (level == null) return;
        var dispatcher = mc.m_91289_();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        float partial = event.getPartialTick();

        for (Wave w : WAVES) {
            // Front grows linearly: with radius 8, at age 5.5 it is at 4 blocks.
            float front = (w.age + partial) / RUN_TICKS * w.radius;
            for (Piece p : w.pieces) {
                // 0 = the front has just reached the block, 1 = it has passed the band
                float x = (front - p.dist) / BUMP;
                // Only blocks inside the band lift; a block at dist 3 with the front at 3.8 gives
                // x = 0.5, its peak.
                if (x <= 0.0f || x >= 1.0f) continue;
                // One sine bump, weaker for blocks farther from the centre.
                float fade = 1.0f - 0.5f * p.dist / w.radius;
                float h = Mth.m_14031_(x * (float) Math.PI) * LIFT * fade;
                // Tiny lifts are skipped so blocks at rest are not drawn over the real world.
                if (h < 0.03f) continue;
                Vec3 c = Vec3.m_82512_(p.pos);
                // Outward horizontal direction from the centre; the block
                // tilts about the axis perpendicular to it.
                float ox = (float) (c.f_82479_ - w.at.f_82479_);
                float oz = (float) (c.f_82481_ - w.at.f_82481_);
                float len = Mth.m_14116_(ox * ox + oz * oz);
                // Tilt grows with the lift, up to MAX_TILT degrees at full height.
                final float MAX_TILT = 18.0f;
                float tilt = MAX_TILT * h / LIFT;
                pose.m_85836_();
                pose.m_85837_(c.f_82479_ - cam.f_82479_, c.f_82480_ - cam.f_82480_ + h,
                        c.f_82481_ - cam.f_82481_);
                if (len > 0.01f) {
                    // Axis (oz, 0, -ox) is horizontal and perpendicular to the outward direction,
                    // so the block tips toward or away from the centre.
                    pose.m_252781_(Axis.m_253057_(new Vector3f(oz / len, 0.0f, -ox / len))
                            .m_252977_(tilt));
                }
                // The spin also grows with the lift.
                pose.m_252781_(Axis.f_252436_.m_252977_(p.spin * h / LIFT));
                pose.m_85841_(1.002f, 1.002f, 1.002f); // z-fight margin
                // Model is drawn from its corner, so this centres rotation and scale on the block.
                pose.m_85837_(-0.5, -0.5, -0.5);
                // Light from the block above, since the block's own position is solid and would
                // read dark.
                int light = LevelRenderer.m_109541_(level, p.pos.m_7494_());
                dispatcher.renderSingleBlock(p.state, pose, buffers, light,
                        OverlayTexture.f_118083_, ModelData.EMPTY, null);
                pose.m_85849_();
            }
        }
        // Flushes the batched blocks now; the shared buffer is not drawn otherwise at this stage.
        buffers.m_109911_();
    }
}
