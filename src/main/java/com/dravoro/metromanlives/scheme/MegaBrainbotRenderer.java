/*
 * Draws the mega brainbot with the shared brainbot model, scaled by 3.4 and given its own texture.
 * After the model, it adds the dehydration beam using the entity's synced beam target, phase and
 * mouth position. Phases 1..30 draw a thin flickering core from mouth to target, plus a cross at
 * the mouth that grows with the charge. Later phases draw a thick glow and a bright core that thin
 * out as the hold runs down.
 */
package com.dravoro.metromanlives.scheme;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.megamind.BrainbotEntity;
import com.dravoro.metromanlives.megamind.BrainbotModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/** Renderer for the Mega-Brainbot. Mega scale plus the charge/fire
 *  dehydration beam drawn from the mouth to the target. */
public class MegaBrainbotRenderer extends MobRenderer<BrainbotEntity, BrainbotModel> {

    static final ResourceLocation TEX = new ResourceLocation("metromanlives", "textures/entity/mega_brainbot.png");
    static final float SCALE = 3.4f;

    public MegaBrainbotRenderer(EntityRendererProvider.Context ctx) {
        // The 1.5 passed to MobRenderer is the shadow radius.
        super(ctx, new BrainbotModel(ctx.m_174023_(BrainbotModel.LAYER)), 1.5f);
    }

    @Override
    public ResourceLocation m_5478_(BrainbotEntity bot) { return TEX; }

    @Override
    protected void m_7546_(BrainbotEntity bot, PoseStack ps, float pt) {
        // This scaling enlarges the model only; the beam is drawn after super returns and is not
        // scaled.
        ps.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    @Nullable
    protected RenderType m_7225_(
            BrainbotEntity bot, boolean visible, boolean translucent, boolean glowing) {
        return visible ? RenderType.m_110473_(TEX)
                : super.m_7225_(bot, visible, translucent, glowing);
    }

    @Override
    public void m_7392_(BrainbotEntity bot, float yaw, float pt, PoseStack ps,
                       MultiBufferSource buffers, int light) {
        super.m_7392_(bot, yaw, pt, ps, buffers, light);
        if (!(bot instanceof MegaBrainbotEntity mega)) return;
        // Nothing is drawn when idle (target -1 or phase 0), the values the entity's defaults and
        // endBeam write.
        if (mega.beamTarget() < 0 || mega.beamTick() <= 0) return;

        Entity target = bot.m_9236_().m_6815_(mega.beamTarget());
        if (target == null) return;

        // Points are made relative to the interpolated entity position because the pose stack is
        // already placed there.
        Vec3 origin = bot.m_20318_(pt);
        Vec3 start = mega.mouth(pt).m_82546_(origin);
        Vec3 endp = target.m_20318_(pt).m_82520_(0.0, target.m_20206_() * 0.5, 0.0)
                .m_82546_(origin);
        // age adds the partial tick to the phase for smooth growth; full uses the entity's tick
        // count for flicker and spin.
        float age = mega.beamTick() + pt;
        float full = bot.f_19797_ + pt;
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = ps.m_85850_().m_252922_();

        if (mega.beamTick() <= MegaBrainbotEntity.CHARGE) {
            // Charge: a growing, flickering core and a widening cross at the mouth.
            float t = age / (float) MegaBrainbotEntity.CHARGE;
            // t runs from about 0.03 at phase 1 to just over 1 at phase 30; jitter switches the
            // alpha between 0.5 and 0.2 on the sign of a sine of full.
            float jitter = Mth.m_14031_(full * 2.3f) > 0.0f ? 1.0f : 0.4f;
            SchemeGeo.beam(vc, m, start, endp, 0.04f + 0.04f * t,
                    0.3f, 0.6f, 1.0f, 0.5f * jitter, full * 0.3f);
            // Focused cross at the mouth, widening with the charge.
            Vec3 perp = new Vec3(0.01, 0.0, 0.0);
            // The cross arms lie on fixed world axes and do not turn with the head: 0.01 times 20t
            // gives ±0.2t along x, and the second arm spans ±0.25t along y.
            SchemeGeo.beam(vc, m, start.m_82546_(perp.m_82490_(20.0f * t)),
                    start.m_82549_(perp.m_82490_(20.0f * t)), 0.5f * t, 0.4f, 0.75f, 1.0f, 0.6f, full * 0.5f);
            SchemeGeo.beam(vc, m, start.m_82492_(0.0, 0.25 * t, 0.0),
                    start.m_82520_(0.0, 0.25 * t, 0.0), 0.5f * t, 0.4f, 0.75f, 1.0f, 0.6f, full * 0.5f);
        } else {
            // Fire: a thick dehydration beam that fades over its remaining hold.
            float k = 1.0f - (age - MegaBrainbotEntity.CHARGE) / (float) MegaBrainbotEntity.FIRE;
            // Worked: phase 36 at partial tick 0 gives k = 1 - 6/12 = 0.5, so the outer width is
            // 0.65 and the core width 0.255; the clamp keeps the widths at their minimums once age
            // passes 42.
            k = Mth.m_14036_(k, 0.0f, 1.0f);
            SchemeGeo.beam(vc, m, start, endp, 0.2f + 0.9f * k,
                    0.25f, 0.55f, 1.0f, 0.45f, full * 0.6f); // outer glow
            SchemeGeo.beam(vc, m, start, endp, 0.08f + 0.35f * k,
                    0.85f, 0.95f, 1.0f, 0.9f, -full * 0.8f); // bright, counter-spinning core
        }
    }
}
