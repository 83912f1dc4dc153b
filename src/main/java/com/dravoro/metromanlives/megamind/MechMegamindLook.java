package com.dravoro.metromanlives.megamind;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.mech.CopperMechEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side rendering for a piloted copper mech: either the mech itself or the giant
 * player-model look, with a timed dissolve between them.
 */
public final class MechMegamindLook {

    static final ResourceLocation BIG_BLUE =
            new ResourceLocation("metromanlives", "textures/models/megamind_body.png");

    private static final long MORPH_MS = 1600;
    private static final float SIZE = 15f / 16f;     // giant model scale
    private static final float MIDDLE = 0.9f;        // pivot height for the flight tilt
    private static final DustParticleOptions HOLO_DUST =
            new DustParticleOptions(new Vector3f(0.35f, 0.75f, 1.0f), 1.4f);

    // [0] = latched look (1 giant / 0 mech), [1] = currentTimeMillis the look flipped
    private static final Map<CopperMechEntity, long[]> STATE = new WeakHashMap<>();
    // walk/lean smoothing so the swing, lean and rise-up ramp in like a player model
    private static final Map<CopperMechEntity, Anim> ANIM = new WeakHashMap<>();
    /**
     * Per-mech smoothing state. Each field keeps its previous-tick value (the O twin) so render
     * frames can interpolate with the partial tick.
     */
    private static final class Anim {
        int tick = Integer.MIN_VALUE;
        float walk, walkO;     // animation time (limb swing clock)
        float amount, amountO; // 0 still -> 1 full ground stride
        float lean, leanO;     // 0 upright -> 80 superman dive (degrees)
        float bank, bankO;     // body roll from turning
        float rise, riseO;     // 0 -> 1 fists-up rising into flight
        float air, airO;       // 0 grounded <-> 1 mid-air (rest pose)
        float lastYaw;

        /** Advance exactly one tick per game tick so the motion never depends on the frame rate. */
        void catchUp(CopperMechEntity e) {
            int now = e.f_19797_;
            // A gap of more than 20 ticks, or a counter that went backwards, resets without
            // replaying steps. That avoids a burst of catch-up steps and avoids a negative loop.
            if (tick == Integer.MIN_VALUE || now - tick > 20 || now < tick) {
                tick = now; // first use (or a jump): start settled, never lerp in from cold
                lastYaw = e.f_20883_;
                return;
            }
            // Catches up one step per elapsed tick. After a 5-tick stall it runs step() five
            // times, so the eased values still end up where continuous play would put them.
            while (tick < now) { tick++; step(e); }
        }

        private void step(CopperMechEntity e) {
            // Previous values are copied before any update so the render lerp runs from last tick
            // to this tick.
            walkO = walk; amountO = amount; leanO = lean;
            bankO = bank; riseO = rise;     airO = air;

            double dx = e.m_20185_() - e.f_19854_;
            double dz = e.m_20189_() - e.f_19856_;
            double dy = e.m_20186_() - e.f_19855_;
            float horiz = (float) Math.sqrt(dx * dx + dz * dz);

            boolean flying = e.isFlying();
            boolean grounded = e.m_20096_();

            // The stride fills at a horizontal speed of 0.25 blocks per tick (0.25 * 4 = 1). It
            // drops to zero in the air so the legs don't run while flying.
            float wantAmount = (flying || !grounded) ? 0f : Math.min(horiz * 4.0f, 1f);
            // Eases 40% of the way to the target each tick. From 0 toward 1 that gives 0.4, then
            // 0.64, then 0.784.
            amount += (wantAmount - amount) * 0.4f;
            // clock speeds up/slows with the stride, so the legs don't skate under gliding
            walk += amount;

            // Rising counts only when climbing faster than 0.12 per tick with almost no horizontal
            // motion, so diagonal flight keeps the lean instead.
            boolean wantRise = flying && dy > 0.12 && horiz < 0.35f;
            float wantLean = flying
                    ? Mth.m_14036_(horiz / 0.55f, 0f, 1f) * 80f
                    : 0f;
            // Descending flight adds 10 degrees of lean, capped at 88, just short of horizontal.
            if (flying && dy < -0.15) wantLean = Math.min(88f, wantLean + 10f); // dive deep
            // While rising, the lean is cut to 15% of its target.
            wantLean *= 1f - (wantRise ? 1f : 0f) * 0.85f; // stay nearly upright while rising

            // roll into the turn, scaled by the lean; eases down to level on landing/the ground
            float turn = Mth.m_14177_(e.f_20883_ - lastYaw);
            lastYaw = e.f_20883_;
            // Four degrees of roll per degree of turn, clamped to +-35. It reaches full strength
            // only once the eased lean is past 40 degrees, so a hovering mech never banks.
            float wantBank = flying
                    ? Mth.m_14036_(-turn * 4f, -35f, 35f)
                      * Mth.m_14036_(lean / 40f, 0f, 1f)
                    : 0f;

            float rise01 = wantRise ? 1f : 0f;
            lean += (wantLean - lean) * 0.18f;   // eased in/out
            rise += (rise01 - rise) * 0.2f;
            bank += (wantBank - bank) * 0.2f;
            // The air value goes toward 1 only when neither flying nor on the ground, which means
            // falling or jumping.
            air += ((flying || grounded ? 0f : 1f) - air) * 0.35f;
        }
    }

    private static PlayerModel<AbstractClientPlayer> giant;
    private static ModelPart bigBlueHead; // lazily built chibi head

    private MechMegamindLook() {}

    private static MegamindNet.Disguise disguise(AbstractClientPlayer pilot) {
        MegamindNet.Disguise d = MegamindNet.DISGUISES.get(pilot.m_20148_());
        // Invisible pilots, and pilots with no entry, count as having no disguise.
        return d != null && !pilot.m_20145_() ? d : MegamindNet.Disguise.NONE;
    }

    /**
     * The skin the copper head should wear while piloted: the disguise skin for any disguise
     * other than the giant one (kind 2), otherwise the pilot's own.
     */
    public static ResourceLocation headSkin(AbstractClientPlayer pilot) {
        MegamindNet.Disguise d = disguise(pilot);
        // Kind 2 is the giant look, which draws its own face, so the copper head keeps the pilot's
        // skin. The skin also falls back to the pilot's own when no disguise skin resolves.
        if (!d.none() && d.kind() != 2) {
            ResourceLocation skin = BlueSkin.disguiseSkin(pilot);
            if (skin != null) return skin;
        }
        return pilot.m_108560_();
    }

    /** Whether the chibi Big Blue head should be drawn for this pilot. */
    public static boolean bigBlue(AbstractClientPlayer pilot) {
        // The chibi head appears only for look 2, with no disguise active and a visible pilot.
        return MegamindNet.look(pilot.m_20148_()) == 2
                && disguise(pilot).none() && !pilot.m_20145_();
    }

    /**
     * Draws the Big Blue chibi head for a piloted copper mech, turned by the given yaw and
     * pitch and scaled small.
     */
    public static void renderBigBlueHead(PoseStack ps, MultiBufferSource buf, int light, int overlay,
                                         float yawRad, float pitchRad) {
        if (bigBlueHead == null) bigBlueHead = buildBigBlueHead();
        ps.m_85836_();
        // Translates, rotates, then translates back, so the yaw and pitch turn about a point 0.25
        // below the model origin.
        ps.m_252880_(0.0f, -0.25f, 0.0f); // pivot about the neck
        ps.m_252781_(new Quaternionf().rotationZYX(0.0f, yawRad, pitchRad));
        ps.m_252880_(0.0f, 0.25f, 0.0f);
        // the cubes are authored in 8x units: scale down for a chibi
        float s = 0.0775f;
        ps.m_85841_(s, s, s);
        bigBlueHead.m_104301_(ps, buf.m_6299_(RenderType.m_110473_(BIG_BLUE)), light, overlay);
        ps.m_85849_();
    }

    /** The Big Blue head as a full-bright translucent hologram tinted with the given colour. */
    public static void renderBigBlueHologram(PoseStack ps, MultiBufferSource buf, float r, float g, float b, float a) {
        if (bigBlueHead == null) bigBlueHead = buildBigBlueHead();
        ps.m_85836_();
        float s = 0.0775f;
        ps.m_85841_(s, s, s);
        // The light value 0xF000F0 is full bright, so the hologram glows regardless of world
        // light.
        bigBlueHead.m_104306_(ps, buf.m_6299_(RenderType.m_234338_(BIG_BLUE)),
                0xF000F0, OverlayTexture.f_118083_, r, g, b, a);
        ps.m_85849_();
    }

    /** Builds the Big Blue head from a list of cube definitions. */
    private static ModelPart buildBigBlueHead() {
        // { x, y, z, w, h, d, u, v } with y pointing up; everything is scaled by 8
        float[][] e = {
                {-4.0f, 24.0f, -4.50f, 8.0f, 4.0f, 8.75f, 85.00f, 16.25f},
                {-1.0f, 22.75f, -4.90f, 2.0f, 1.5f, 1.0f, 73.875f, 52.5f},
                {-5.0f, 27.0f, -5.50f, 10.0f, 4.0f, 10.0f, 0.0f, 16.25f},
                {-0.75f, 26.6f, -6.20f, 1.5f, 1.4f, 0.8f, 110.125f, 52.5f},
                {-5.70f, 27.4f, -0.50f, 0.7f, 2.2f, 1.6f, 56.25f, 52.5f},
                {5.00f, 27.4f, -0.50f, 0.7f, 2.2f, 1.6f, 51.375f, 52.5f},
                {-6.0f, 32.5f, -6.00f, 12.0f, 3.5f, 12.0f, 56.75f, 0.0f},
                {-5.5f, 31.0f, -5.75f, 11.0f, 1.5f, 11.25f, 40.25f, 16.25f},
                {-5.5f, 36.0f, -5.50f, 11.0f, 1.0f, 11.0f, 0.0f, 30.5f},
                {-4.5f, 37.0f, -4.50f, 9.0f, 0.8f, 9.0f, 76.75f, 30.5f}
        };
        CubeListBuilder cubes = CubeListBuilder.m_171558_();
        float cy = 24f;
        for (float[] b : e) {
            // Converts from y-up with the floor at 24 to the model's y-down space. The first cube,
            // with base 24 and height 4, gets top -4, and then everything is multiplied by 8.
            float topY = cy - (b[1] + b[4]); // y-up -> player-model space (y down, floor = 24)
            // UV offsets are also scaled by 8 and rounded to whole texels. They must stay inside
            // the 1024x1024 texture declared below.
            cubes.m_171514_(Math.round(b[6] * 8f), Math.round(b[7] * 8f))
                    .m_171481_(b[0] * 8f, topY * 8f, b[2] * 8f, b[3] * 8f, b[4] * 8f, b[5] * 8f);
        }
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("head", cubes, PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 1024, 1024).m_171564_().m_171324_("head");
    }

    /**
     * Draws the mech body + costume, or the iron giant morphing out of / solidifying into it
     * when the piloted look flips. Plays one dissolve over {@link #MORPH_MS}; outside it the
     * look (mech vs giant) just follows the recorded preference.
     *
     * @param drawMech the generic mech model render (head + body); invoked while morphing out
     * @return true when the mech was drawn here and the caller must not draw it again
     */
    public static boolean render(CopperMechEntity mech, float partial, PoseStack ps, MultiBufferSource buf,
                                 int light, boolean firstPersonPilot, Runnable drawMech) {
        AbstractClientPlayer pilot = mech.m_146895_() instanceof AbstractClientPlayer p ? p : null;
        // The giant look is wanted only while a player pilot wears the kind 2 disguise.
        boolean want = pilot != null && disguise(pilot).kind() == 2;

        long now = System.currentTimeMillis();
        long[] st = STATE.get(mech);
        if (st == null) {
            // Backdating the flip time by MORPH_MS makes the first frame count as already settled,
            // so no morph plays for a mech that comes into view.
            st = new long[] {want ? 1 : 0, now - MORPH_MS}; // first sighting: settled, no pop-in
            STATE.put(mech, st);
        }
        // The check runs before the first-person early return, so the state and effects stay in
        // sync even when nothing is drawn here.
        if ((st[0] == 1) != want) { // look changed -> restart the dissolve from now
            st[0] = want ? 1 : 0;
            st[1] = now;
            morphFx(mech, want);
        }
        // in first person nothing is drawn here; the look still follows the morph
        if (firstPersonPilot) return false;
        long elapsed = now - st[1];
        float dissolve = Mth.m_14036_(elapsed / (float) MORPH_MS, 0f, 1f);

        if (dissolve >= 1f) { // settled
            if (want && pilot != null) drawGiant(mech, pilot, partial, ps, buf, light, 1f, 0f);
            // Once settled, the method reports that it drew only when the giant was wanted, so the
            // caller draws the plain mech otherwise.
            return want;
        }

        // Reversed when leaving the giant, so both directions share one 0 to 1 scale.
        float progress = want ? dissolve : 1f - dissolve; // 0 all-mech, 1 all-giant
        // Every 45 ms the counter advances, and one slot in five dims. The entity id's low 3 bits
        // offset the phase, so neighbouring mechs don't flicker in lockstep.
        boolean flicker = ((now / 45L + (mech.m_19879_() & 7)) % 5) == 0; // unstable feedback
        float flk = flicker ? 0.3f : 1f;
        // For the first half of the morph the real mech stays, with the hologram fading in up to
        // about 0.8 alpha at progress 0.5. With no pilot there is no giant to draw, so this branch
        // is always taken.
        if (progress < 0.5f || pilot == null) { // mech -> hologram
            drawMech.run();
            if (pilot != null) {
                float holo = progress * 1.6f * flk;
                drawGiant(mech, pilot, partial, ps, buf, light, 0f, holo);
            }
        } else { // hologram -> giant
            // Rescales the second half to 0..1. At progress 0.75 the giant is half solid with the
            // hologram at 0.4.
            float solid = (progress - 0.5f) * 2f;
            float holo = (1f - solid) * 0.8f * flk;
            drawGiant(mech, pilot, partial, ps, buf, light, solid, holo);
        }
        return true;
    }

    private static PlayerModel<AbstractClientPlayer> giantModel() {
        if (giant == null) {
            // The model is built once and shared by every mech, so every draw must fully set its
            // pose and visibility.
            giant = new PlayerModel<>(
                    Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171162_), false);
        }
        return giant;
    }

    /**
     * Poses and draws the iron giant around the mech: solid metal + the pilot's face when
     * {@code solid > 0.01}, a glowing blue hologram when {@code holo > 0.01}. Both layer on
     * top of whatever is already in the buffer (the generic mech), so a hologram overlays
     * the boxy robot.
     */
    private static void drawGiant(CopperMechEntity mech, AbstractClientPlayer pilot, float partial,
                                  PoseStack ps, MultiBufferSource buf, int light, float solid, float holo) {
        PlayerModel<AbstractClientPlayer> m = giantModel();
        // Animation state is per mech, and the weak keys let removed mechs drop out.
        Anim a = ANIM.computeIfAbsent(mech, e -> new Anim());
        a.catchUp(mech);

        // interpolated values that drive the whole pose
        float bodyRot = Mth.m_14189_(partial, mech.f_20884_, mech.f_20883_);
        float netHead = Mth.m_14177_(Mth.m_14189_(partial, pilot.f_20886_, pilot.f_20885_) - bodyRot);
        float headPitch = Mth.m_14179_(partial, pilot.f_19860_, pilot.m_146909_());
        float swing = Mth.m_14179_(partial, a.walkO, a.walk);
        float amount = Mth.m_14179_(partial, a.amountO, a.amount);
        float lean = Mth.m_14179_(partial, a.leanO, a.lean);
        float bank = Mth.m_14179_(partial, a.bankO, a.bank);
        float rise = Mth.m_14179_(partial, a.riseO, a.rise);
        float air = Mth.m_14179_(partial, a.airO, a.air);
        float ageInTicks = pilot.f_19797_ + partial;

        // Flying counts as long as the eased lean or rise is still noticeable, so the flight pose
        // unwinds smoothly after landing.
        boolean flying = mech.isFlying() || lean > 1f || rise > 0.02f;

        // the model instance is static and shared: reset its pose flags every frame
        m.f_102609_ = false;         // the giant ignores the riding pose
        m.f_102817_ = false;         // never crouches
        m.f_102610_ = false;         // adult proportions
        m.f_102818_ = 0f;            // no swim pose
        float punchT = mech.punchProgress(partial);
        m.f_102608_ = punchT < 1f ? punchT : 0f; // drives the arm swing in setupAnim
        // offhand punch: the swinging hand picks which arm setupAnim swings; restored right after
        InteractionHand prevHand = pilot.f_20912_;
        pilot.f_20912_ = mech.punchLeft() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        // setupAnim supplies the walk swing (limbs + body lean) from the interpolated swing
        // amount; netHeadYaw is clamped so the head never spins freely.
        m.m_6973_(pilot, swing, amount, ageInTicks,
                Mth.m_14036_(netHead, -75f, 75f), headPitch);
        pilot.f_20912_ = prevHand;

        if (flying) {
            // blend from a dangling hover pose (dive = 0) to the full superman dive (dive = 1)
            float dive = Mth.m_14036_(lean / 80f, 0f, 1f);
            float drift = Mth.m_14031_(ageInTicks * 0.12f);
            float hang = (1f - dive) * (1f - rise);
            m.f_102813_.f_104203_ = Mth.m_14179_(dive, 0.12f + drift * 0.1f * hang,
                    0.06f + Mth.m_14031_(ageInTicks * 0.35f) * 0.03f);
            m.f_102814_.f_104203_ = Mth.m_14179_(dive, -0.05f - drift * 0.1f * hang,
                    0.14f - Mth.m_14031_(ageInTicks * 0.35f) * 0.03f);
            m.f_102813_.f_104205_ = 0.03f;
            m.f_102814_.f_104205_ = -0.03f;
            // the right fist goes up ahead while diving or rising; the punching arm keeps its swing
            float fist = Math.max(dive, rise);
            boolean punching = punchT < 1f;
            // Each arm gets the flight pose only when it isn't the arm doing the punch.
            if (!punching || mech.punchLeft()) {
                m.f_102811_.f_104203_ = Mth.m_14179_(fist, -0.25f + drift * 0.05f, -(float) Math.PI);
                m.f_102811_.f_104204_ = 0f;
                m.f_102811_.f_104205_ = Mth.m_14179_(fist, 0.25f, 0.05f);
            }
            if (!punching || !mech.punchLeft()) {
                m.f_102812_.f_104203_ = Mth.m_14179_(dive, 0.1f - drift * 0.05f, 0.15f);
                m.f_102812_.f_104204_ = 0f;
                m.f_102812_.f_104205_ = Mth.m_14179_(dive, -0.25f, -0.12f);
            }
            // the head looks up against the lean so it still faces the flight direction
            m.f_102808_.f_104203_ = headPitch * (float) (Math.PI / 180.0) * (1f - dive * 0.7f)
                    - lean * (float) (Math.PI / 180.0) * 0.9f;
        } else if (air > 0.02f) {
            // falling mid-air: legs spread instead of hanging
            m.f_102813_.f_104203_ = Mth.m_14179_(air, m.f_102813_.f_104203_, -0.55f);
            m.f_102814_.f_104203_ = Mth.m_14179_(air, m.f_102814_.f_104203_, 0.25f);
            // the fall splays the fists out wide (only where the punch swing didn't claim the arm)
            if (punchT >= 1f) {
                m.f_102811_.f_104205_ = Mth.m_14179_(air, m.f_102811_.f_104205_, 0.6f);
                m.f_102812_.f_104205_ = Mth.m_14179_(air, m.f_102812_.f_104205_, -0.6f);
            }
        }

        // The outer skin layers copy the pose of the parts they cover. This has to run after every
        // pose change above.
        m.f_102809_.m_104315_(m.f_102808_);
        m.f_103378_.m_104315_(m.f_102810_);
        m.f_103374_.m_104315_(m.f_102812_);
        m.f_103375_.m_104315_(m.f_102811_);
        m.f_103376_.m_104315_(m.f_102814_);
        m.f_103377_.m_104315_(m.f_102813_);

        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(180f - bodyRot));
        if (flying) {
            // The bob is 0.06 blocks at most and goes to zero at an 80 degree lean.
            float hover = Mth.m_14031_(ageInTicks * 0.12f) * 0.06f * (1f - Mth.m_14036_(lean / 80f, 0f, 1f));
            ps.m_252880_(0f, MIDDLE + hover, 0f); // hover bob that fades out as the lean deepens
            ps.m_252781_(Axis.f_252403_.m_252977_(bank));
            ps.m_252781_(Axis.f_252529_.m_252977_(-lean));
            ps.m_252880_(0f, -MIDDLE, 0f);
        }
        // The negative x and y scale flips the model into entity space. The translate by 1.501
        // lifts it onto the ground.
        ps.m_85841_(-SIZE, -SIZE, SIZE);
        ps.m_252880_(0f, -1.501f, 0f);

        int overlay = LivingEntityRenderer.m_115338_(mech, 0f);
        ResourceLocation suit = HoloWatchScreen.METRO_MAN;
        ResourceLocation face = pilot.m_108560_();

        // The body and head are drawn in separate passes because they use different textures: the
        // suit skin and the pilot's own face.
        if (solid > 0.01f) {
            parts(m, false);
            m.m_7695_(ps, buf.m_6299_(RenderType.m_110473_(suit)), light, overlay, 1f, 1f, 1f, solid);
            parts(m, true);
            m.m_7695_(ps, buf.m_6299_(RenderType.m_110473_(face)), light, overlay, 1f, 1f, 1f, solid);
        }
        if (holo > 0.01f) {
            parts(m, false);
            hologram(ps, buf, m, suit, holo);
            parts(m, true);
            hologram(ps, buf, m, face, holo);
        }

        // Restores full visibility on the shared model for its next use.
        showAll(m);
        ps.m_85849_();
    }

    /** Glowing blue echo of the given skin, pulsing slightly (the hologram treatment). */
    private static void hologram(PoseStack ps, MultiBufferSource buf, PlayerModel<AbstractClientPlayer> m,
                                 ResourceLocation tex, float alpha) {
        // full-bright translucent pass, then a pulsing outer shell
        VertexConsumer vc = buf.m_6299_(RenderType.m_234338_(tex));
        m.m_7695_(ps, vc, 0xF000F0, OverlayTexture.f_118083_,
                0.35f, 0.75f, 1f, Math.min(1f, alpha));
        // near shell: same model scaled ~4%, inflated mostly outward around the Y=0.75 pivot
        float s = 1.04f + 0.03f * (float) Math.sin(System.currentTimeMillis() / 90.0);
        ps.m_85836_();
        ps.m_252880_(0f, 0.75f, 0f);
        ps.m_85841_(s, 1f + (s - 1f) * 0.5f, s);
        ps.m_252880_(0f, -0.75f, 0f);
        m.m_7695_(ps, vc, 0xF000F0, OverlayTexture.f_118083_,
                0.45f, 0.85f, 1f, Math.min(1f, alpha) * 0.4f);
        ps.m_85849_();
    }

    private static void parts(PlayerModel<?> m, boolean headOnly) {
        m.f_102808_.f_104207_ = headOnly;
        m.f_102809_.f_104207_ = headOnly;
        m.f_102810_.f_104207_ = !headOnly;
        m.f_103378_.f_104207_ = !headOnly;
        m.f_102812_.f_104207_ = !headOnly;
        m.f_102811_.f_104207_ = !headOnly;
        m.f_103374_.f_104207_ = !headOnly;
        m.f_103375_.f_104207_ = !headOnly;
        m.f_102814_.f_104207_ = !headOnly;
        m.f_102813_.f_104207_ = !headOnly;
        m.f_103376_.f_104207_ = !headOnly;
        m.f_103377_.f_104207_ = !headOnly;
    }

    private static void showAll(PlayerModel<?> m) {
        parts(m, false);
        m.f_102808_.f_104207_ = true;
        m.f_102809_.f_104207_ = true;
    }

    /** One burst of morph FX: holo dust, scattered particles and the morph sounds. */
    private static void morphFx(CopperMechEntity mech, boolean up) {
        Level level = mech.m_9236_();
        RandomSource r = level.f_46441_;
        AABB box = mech.m_20191_().m_82400_(0.3);
        for (int i = 0; i < 80; i++) {
            level.m_7106_(HOLO_DUST,
                    Mth.m_14139_(r.m_188500_(), box.f_82288_, box.f_82291_),
                    Mth.m_14139_(r.m_188500_(), box.f_82289_, box.f_82292_),
                    Mth.m_14139_(r.m_188500_(), box.f_82290_, box.f_82293_),
                    0.0, 0.02, 0.0);
        }
        for (int i = 0; i < 30; i++) {
            level.m_7106_(ParticleTypes.f_175830_,
                    Mth.m_14139_(r.m_188500_(), box.f_82288_, box.f_82291_),
                    Mth.m_14139_(r.m_188500_(), box.f_82289_, box.f_82292_),
                    Mth.m_14139_(r.m_188500_(), box.f_82290_, box.f_82293_),
                    (r.m_188500_() - 0.5) * 0.2, 0.05, (r.m_188500_() - 0.5) * 0.2);
        }
        level.m_7785_(mech.m_20185_(), mech.m_20186_() + 1.3, mech.m_20189_(),
                SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0f, up ? 1.4f : 0.9f, false);
        level.m_7785_(mech.m_20185_(), mech.m_20186_() + 1.3, mech.m_20189_(),
                SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0f, up ? 1.2f : 0.8f, false);
    }
}
