package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.station.MechStationBlock;
import com.dravoro.metromanlives.station.MechStationBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the station's garage, the cradled repair drone while it isn't
 * deployed ({@code droneOut}), and the glowing cable to whatever the station is
 * docked with.
 */
public class StationRenderer implements BlockEntityRenderer<MechStationBlockEntity> {

    private static final int SEGMENTS = 20;
    private final RepairDroneModel drone;
    private final GarageRenderer garage = new GarageRenderer();

    public StationRenderer(BlockEntityRendererProvider.Context ctx) {
        this.drone = new RepairDroneModel(ctx.m_173582_(RepairDroneModel.LAYER));
    }

    @Override
    public void m_6922_(MechStationBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // Render time in ticks. It drives the eye pulse and the cable's current.
        float t = be.clientTicks + partialTick;

        if (be.garage()) {
            garage.render(be, partialTick, pose, buffers);
        }

        // Cradled drone; hidden while deployed.
        if (!be.droneOut) {
            pose.m_85836_();
            // Cradle position relative to the block, lifted slightly.
            Vec3 pad = be.cradle().m_82546_(Vec3.m_82528_(be.m_58899_()));
            pose.m_85837_(pad.f_82479_, pad.f_82480_ + 0.22, pad.f_82481_);
            // Turn the drone to match the block's facing.
            float facing = be.m_58900_().m_61143_(MechStationBlock.FACING).m_122435_();
            pose.m_252781_(Axis.f_252436_.m_252977_(180f - facing));
            // Flips X and Y, as entity models are built upside down.
            pose.m_85841_(-1f, -1f, 1f);
            // Body first, then the eye alone with a pulsing emissive glow.
            drone.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
            drone.eyeOnly(false);
            drone.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(RepairDroneRenderer.TEX)),
                    light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
            // The second pass draws only the eye, full-bright, with brightness pulsing from 0.1 to
            // 1.0.
            drone.eyeOnly(true);
            float pulse = 0.55f + 0.45f * Mth.m_14031_(t * 0.08f);
            drone.m_7695_(pose, buffers.m_6299_(RenderType.m_110488_(RepairDroneRenderer.TEX)),
                    0x00F000F0, OverlayTexture.f_118083_, pulse, pulse, pulse, 1f);
            // Puts the model back into body mode for the next draw.
            drone.eyeOnly(false);
            pose.m_85849_();
        }

        // The cable: from the station to the docked entity or block, fading
        // in/out with the interpolated glow, with a current pulse travelling
        // along it.
        float glow = Mth.m_14179_(partialTick, be.glowO, be.glow);
        if (glow < 0.02f || Minecraft.m_91087_().f_91073_ == null) {
            return;
        }
        Vec3 end = null;
        if (be.dockedEntity >= 0) {
            // The entity may not be loaded on the client. In that case no cable is drawn.
            Entity e = Minecraft.m_91087_().f_91073_.m_6815_(be.dockedEntity);
            if (e != null) {
                // Aims at 45 percent of the entity's height, interpolated so the cable follows it
                // smoothly.
                end = new Vec3(
                        Mth.m_14139_(partialTick, e.f_19854_, e.m_20185_()),
                        Mth.m_14139_(partialTick, e.f_19855_, e.m_20186_()) + e.m_20206_() * 0.45,
                        Mth.m_14139_(partialTick, e.f_19856_, e.m_20189_()));
            }
        } else if (be.dockedBlock != null) {
            end = Vec3.m_82539_(be.dockedBlock).m_82520_(0, 0.9, 0);
        }
        if (end == null) {
            return;
        }
        // From the cable port while garaged, else from just above the block.
        Vec3 start = be.garage() ? be.cablePort()
                : Vec3.m_82512_(be.m_58899_()).m_82520_(0.0, 0.2, 0.0);
        Vec3 rel = end.m_82546_(start);
        double len = rel.m_82553_();
        // Cables that are too short or longer than 16 blocks are skipped.
        if (len < 0.5 || len > 16.0) {
            return;
        }
        pose.m_85836_();
        Vec3 from = start.m_82546_(Vec3.m_82528_(be.m_58899_()));
        pose.m_85837_(from.f_82479_, from.f_82480_, from.f_82481_);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = pose.m_85850_().m_252922_();

        // The cable sags in the middle, more with length, up to 1.2 blocks.
        double sag = Math.min(1.2, len * 0.15);

        // Each segment: a thick glowing body whose width and colour swell with
        // the pulse, plus a bright core.
        Vec3 prev = Vec3.f_82478_;
        for (int i = 1; i <= SEGMENTS; i++) {
            double f = i / (double) SEGMENTS;
            // The sine term is zero at both ends, so the cable meets start and end exactly.
            Vec3 p = rel.m_82490_(f).m_82520_(0, -Math.sin(f * Math.PI) * sag, 0);
            // Current pulse moving along the cable. Wrap into 0..1, since
            // Java's % keeps the sign of negative values.
            double wave = (f * 6.0 - t * 0.25) % 1.0;
            if (wave < 0) wave += 1.0;
            // Only the first quarter of each cycle is hot, so the pulses are short bright bands.
            float hot = (float) Math.max(0.0, 1.0 - wave * 4.0);
            float a = glow * (0.35f + 0.50f * hot);
            segment(vc, m, prev, p, 0.050f + 0.030f * hot, 1.0f, 0.75f + 0.20f * hot,
                    0.20f + 0.50f * hot, a);
            // White-hot core line.
            segment(vc, m, prev, p, 0.018f, 1.0f, 1.0f, 0.85f, glow * 0.9f);
            prev = p;
        }

        pose.m_85849_();
    }

    /** One two-perpendicular-quad cable segment between {@code a} and {@code b}. */
    private static void segment(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, float r,
                                float red, float green, float blue, float alpha) {
        // Two perpendicular axes spanning the cable's cross-section.
        Vec3 dir = b.m_82546_(a).m_82541_();
        // For a near-vertical direction, crossing with up would give an almost-zero vector, so X
        // is used instead.
        Vec3 side = dir.m_82537_(Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0))
                .m_82541_().m_82490_(r);
        Vec3 side2 = dir.m_82537_(side).m_82541_().m_82490_(r);
        for (Vec3 s : new Vec3[]{side, side2}) {
            Vec3 a0 = a.m_82546_(s), a1 = a.m_82549_(s), b1 = b.m_82549_(s), b0 = b.m_82546_(s);
            RepairDroneRenderer.quad(vc, m, a0, a1, b1, b0, red, green, blue, alpha);
        }
    }

    @Override
    public boolean m_5932_(MechStationBlockEntity be) {
        // The garage and cable reach beyond the block, so it stays rendered when the block is off
        // screen.
        return true;
    }

    @Override
    public int m_142163_() {
        // Drawn out to 96 blocks, so long cables stay visible from afar.
        return 96;
    }
}
