/*
 * Draws a player's staged transformation: armor plating with a spiked helmet, leg thrusters with
 * exhaust plumes, a two-handed cannon and twin arm saws, plus a reduced first-person arm version.
 * The third-person entry reads a per-entity form from EngineerClient and interpolates each
 * progress pair with the partial tick. It then calls a builder for each effect whose value is
 * above 0.01, and each builder splits its 0–1 value into overlapping stage windows. Extra geometry
 * goes through one static BoxDraw whose tint and pose persist between calls, so the builders that
 * tint it set it back to white when done. Two lazily built player models hold the inflated armor
 * and helmet cubes until reset() drops them, and renderArm wraps the first-person path so only its
 * first failure is logged.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.MetroManLives;
import com.dravoro.metromanlives.engineer.EngNet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraftforge.client.event.RenderArmEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Draws the Engineer form's armor and weapons over the player model. */
public final class EngineerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Plate texture for the inflated armor and helmet models; GLOW is drawn over the same parts
     * with the crack colour to form the seams.
     */
    private static final ResourceLocation ARMOR =
            new ResourceLocation("metromanlives", "textures/entity/engineer_armor.png");
    private static final ResourceLocation GLOW =
            new ResourceLocation("metromanlives", "textures/entity/engineer_armor_glow.png");

    /**
     * One drawer shared by every builder in this class; its tint and pose carry over from call to
     * call, which is why each shape sets its tint first and builders reset it to white at the end.
     */
    private static final BoxDraw DRAW = new BoxDraw(16f);
    /**
     * Built on first use and kept across frames; armorModel is also reused by the first-person
     * arm, which resets its pose fields before drawing.
     */
    private static PlayerModel<AbstractClientPlayer> armorModel;
    private static PlayerModel<AbstractClientPlayer> helmetModel;

    public EngineerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /** Drops the cached models so they are rebuilt on next use. */
    static void reset() {
        armorModel = null;
        helmetModel = null;
    }

    private static PlayerModel<AbstractClientPlayer> armorModel() {
        if (armorModel == null) {
            // Built once from a 64x64 player mesh with cubes inflated by 0.42, then returned on
            // every call until reset() clears it.
            ModelPart root = LayerDefinition.m_171565_(
                    PlayerModel.m_170825_(new CubeDeformation(0.42f), false), 64, 64).m_171564_();
            armorModel = new PlayerModel<>(root, false);
        }
        return armorModel;
    }

    private static PlayerModel<AbstractClientPlayer> helmetModel() {
        if (helmetModel == null) {
            // Same as armorModel() but with a larger 0.62 inflation, so the helmet's head cube is
            // bigger than the armor's.
            ModelPart root = LayerDefinition.m_171565_(
                    PlayerModel.m_170825_(new CubeDeformation(0.62f), false), 64, 64).m_171564_();
            helmetModel = new PlayerModel<>(root, false);
        }
        return helmetModel;
    }

    /** Slow breathing pulse for the plate seams, phase-shifted per entity. */
    private static float pulse(float t, int id) {
        // An offset of id & 31, between 0 and 31, shifts each entity's phase so nearby players do
        // not pulse in step.
        return 0.72f + 0.28f * Mth.m_14031_(t * 0.12f + (id & 31));
    }

    /**
     * Runs for each player every frame: returns early without a form, reads the player's packed
     * colours, interpolates each progress value from its previous one with partialTicks, then
     * draws plating with the helmet, thrusters, cannon and saws in that order, each only when its
     * value exceeds 0.01. Cannon is interpolated before the thruster branch because the palm jets
     * are switched on only while the cannon is below 0.01.
     */
    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        EngineerClient.Form f = EngineerClient.form(player.m_19879_());
        // Stops before any drawing when no form is recorded for this entity id or when the
        // player's m_20145_ check is true.
        if (f == null || player.m_20145_()) return;
        // col[0] serves as the metal base for molten tints and col[1] as the glow (crack) colour
        // throughout this class.
        int[] col = EngNet.colors(player.m_20148_());
        int overlay = LivingEntityRenderer.m_115338_(player, 0f);

        PlayerModel<AbstractClientPlayer> body = m_117386_();
        // The literal comes first so a null model name gives false instead of an exception; slim
        // narrows the arm offsets used by the cannon and saws.
        boolean slim = "slim".equals(player.m_108564_());

        // Plating grows over the real body.
        float armor = EngineerClient.lerp(partialTicks, f.armor0, f.armor);
        if (armor > 0.01f) {
            PlayerModel<AbstractClientPlayer> m = armorModel();
            // The cached model is refreshed from the live body every frame, and each of its six
            // parts is then given its counterpart from the body, so the plates follow the current
            // animation.
            body.m_102872_(m);
            m.f_102808_.m_104315_(body.f_102808_);
            m.f_102810_.m_104315_(body.f_102810_);
            m.f_102811_.m_104315_(body.f_102811_);
            m.f_102812_.m_104315_(body.f_102812_);
            m.f_102813_.m_104315_(body.f_102813_);
            m.f_102814_.m_104315_(body.f_102814_);
            // After this call the torso, arms and legs have f_104207_ set back to true; the head
            // is left out here because plating() draws only those five parts and helmet() covers
            // the head.
            m.m_8009_(false);
            m.f_102810_.f_104207_ = m.f_102811_.f_104207_ = m.f_102812_.f_104207_ = true;
            m.f_102813_.f_104207_ = m.f_102814_.f_104207_ = true;
            plating(poseStack, buffer, m, light, overlay, armor, col[1], ageInTicks, player.m_19879_());
            // The helmet starts once the armor is past 60%.
            float helm = Mth.m_14036_((armor - 0.6f) / 0.4f, 0f, 1f);
            if (helm > 0.01f) helmet(poseStack, buffer, body, light, overlay, helm, col, ageInTicks, player.m_19879_());
        }

        float jet = EngineerClient.lerp(partialTicks, f.jet0, f.jet);
        float cannon = EngineerClient.lerp(partialTicks, f.cannon0, f.cannon);
        if (jet > 0.01f) {
            float thrust = EngineerClient.lerp(partialTicks, f.thrust0, f.thrust);
            float merge = EngineerClient.lerp(partialTicks, f.merge0, f.merge);
            thrusters(poseStack, buffer, body, light, overlay, jet, thrust, merge, cannon < 0.01f, col, ageInTicks);
        }
        if (cannon > 0.01f) {
            bigCannon(poseStack, buffer, body, light, overlay, cannon, slim, col, ageInTicks);
        }
        float saws = EngineerClient.lerp(partialTicks, f.saws0, f.saws);
        if (saws > 0.01f) {
            // The right arm part gets side 1 and the left -1, which mirrors the saw to each arm's
            // outer face and reverses its spin.
            sawArm(poseStack, buffer, body.f_102811_, light, overlay, saws, 1, slim, col, ageInTicks);
            sawArm(poseStack, buffer, body.f_102812_, light, overlay, saws, -1, slim, col, ageInTicks);
        }
    }

    /** Fades and shrinks each limb's plate into place, then draws the glowing seams. */
    private static void plating(PoseStack pose, MultiBufferSource buffer, PlayerModel<AbstractClientPlayer> m,
            int light, int overlay, float armor, int crack, float t, int id) {
        // Unpacks the crack colour's red, green and blue bytes into 0–1 floats for the seam tint.
        float cr = ((crack >> 16) & 0xFF) / 255f;
        float cg = ((crack >> 8) & 0xFF) / 255f;
        float cb = (crack & 0xFF) / 255f;
        float glow = pulse(t, id);

        // Head is absent here; helmet() draws it with its own model.
        ModelPart[] parts = {m.f_102810_, m.f_102811_, m.f_102812_, m.f_102813_, m.f_102814_};
        // Stagger: torso first, then arms, then legs.
        float[] delay = {0f, 0.25f, 0.25f, 0.42f, 0.42f};

        // Armor surface.
        VertexConsumer solid = buffer.m_6299_(RenderType.m_110473_(ARMOR));
        for (int i = 0; i < parts.length; i++) {
            // Each part ramps from its delay to armor 1, sped up by 1.15 so it completes early:
            // torso at armor 0.87, arms near 0.90, legs near 0.92. At armor 0.6 an arm gets k =
            // 0.35 / 0.75 * 1.15 ≈ 0.54.
            float k = Mth.m_14036_((armor - delay[i]) / (1f - delay[i]) * 1.15f, 0f, 1f);
            if (k <= 0.01f) continue;
            // Alpha rises with k squared, so that arm at k 0.54 is about 0.29 opaque.
            float a = k < 1f ? k * k : 1f;
            // Oversized until fully formed, scaled about the part's pivot.
            float swell = 1f + (1f - k) * 0.25f;
            ModelPart part = parts[i];
            pose.m_85836_();
            // The scale is skipped once swell is within 0.001 of 1, which happens only when k is
            // 1; at k 0.54 swell is about 1.12. Pivot values are divided by 16 to go from pixels
            // to model units.
            if (swell > 1.001f) {
                pose.m_252880_(part.f_104200_ / 16, part.f_104201_ / 16, part.f_104202_ / 16);
                pose.m_85841_(swell, swell, swell);
                pose.m_252880_(-part.f_104200_ / 16, -part.f_104201_ / 16, -part.f_104202_ / 16);
            }
            part.m_104306_(pose, solid, light, overlay, 1f, 1f, 1f, a);
            pose.m_85849_();
        }
        // Seams, emissive.
        VertexConsumer glowing = buffer.m_6299_(RenderType.m_234338_(GLOW));
        for (int i = 0; i < parts.length; i++) {
            float k = Mth.m_14036_((armor - delay[i]) / (1f - delay[i]) * 1.15f, 0f, 1f);
            if (k <= 0.01f) continue;
            // Seams flare brighter while the plate is still forming.
            float flare = k < 1f ? 0.6f + 0.6f * Mth.m_14031_(k * (float) Math.PI) : 1f;
            parts[i].m_104306_(pose, glowing, 15728880, OverlayTexture.f_118083_,
                    cr, cg, cb, Math.min(1f, glow * k * flare));
        }
    }

    /** Helmet spikes in the head's frame: {x, y, z, yaw, pitch, length}. */
    private static final float[][] SPIKES = {
            {0f, -8.3f, 2.2f, 0f, 58f, 7.5f},                 // crest center
            {-2.7f, -7.9f, 3.0f, -24f, 44f, 6.5f}, {2.7f, -7.9f, 3.0f, 24f, 44f, 6.5f},
            {-4.1f, -5.6f, 3.9f, -40f, 26f, 5.5f}, {4.1f, -5.6f, 3.9f, 40f, 26f, 5.5f},
            {-1.6f, -4.2f, 4.7f, -12f, 12f, 4.5f}, {1.6f, -4.2f, 4.7f, 12f, 12f, 4.5f}
    };

    // Set after the first failure of the first-person arm so it is only logged once.
    private static boolean armFailed;

    /** The head piece: the helmet rises out of the skull, then the spikes grow one by one. */
    private static void helmet(PoseStack pose, MultiBufferSource buffer, PlayerModel<AbstractClientPlayer> body,
            int light, int overlay, float k, int[] col, float t, int id) {
        // Only the cached helmet model's head is used; the three fields set below are restored to
        // 1 after drawing, so the shared model is not left scaled.
        PlayerModel<AbstractClientPlayer> m = helmetModel();
        ModelPart head = m.f_102808_;
        head.m_104315_(body.f_102808_);
        head.f_104207_ = true;

        // Grows upward from flat, slightly wider until it is in place.
        float rise = Math.min(1f, k / 0.7f);
        // The middle field follows rise but never goes below 0.02, and the other two are 1 + (1 -
        // rise) * 0.12. At k 0.35, rise is 0.5, giving 0.5 and 1.06.
        head.f_233554_ = Math.max(0.02f, rise);
        head.f_233553_ = head.f_233555_ = 1f + (1f - rise) * 0.12f;
        // Alpha reaches 1 at rise 0.625, well before the rise ends.
        float a = Math.min(1f, rise * 1.6f);
        head.m_104306_(pose, buffer.m_6299_(RenderType.m_110473_(ARMOR)), light, overlay, 1f, 1f, 1f, a);

        // The visor lights up over the last part of the rise.
        int crack = col[1];
        // Visor glow ramps over rise 0.6–1.0, so rise 0.8 gives eyes 0.5.
        float eyes = Mth.m_14036_((rise - 0.6f) / 0.4f, 0f, 1f);
        head.m_104306_(pose, buffer.m_6299_(RenderType.m_234338_(GLOW)),
                15728880, OverlayTexture.f_118083_,
                ((crack >> 16) & 0xFF) / 255f, ((crack >> 8) & 0xFF) / 255f, (crack & 0xFF) / 255f,
                Math.min(1f, pulse(t, id) * eyes));
        head.f_233553_ = head.f_233554_ = head.f_233555_ = 1f;

        // Molten bar while rising, then the spikes.
        float spikes = Mth.m_14036_((k - 0.7f) / 0.3f, 0f, 1f);
        // At that hand-over point neither the bar nor any spike would be drawn, so the return
        // skips the sprite lookup and pose work.
        if (rise >= 1f && spikes <= 0.01f) return;
        TextureAtlasSprite steel = BoxDraw.sprite("minecraft:block/iron_block");
        // Bar and spikes sample the iron block sprite, so they are drawn with the block atlas.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_));
        pose.m_85836_();
        body.f_102808_.m_104299_(pose); // under the real, animated head
        // After the 1/16 scale, BoxDraw coordinates, including those in SPIKES, are pixels in the
        // head's frame.
        pose.m_85841_(1f / 16f, 1f / 16f, 1f / 16f);
        DRAW.begin(vc, pose, light).overlay(overlay);

        if (rise < 1f) {
            // The bar climbs from y 0 to y -8.6 as rise goes to 1.
            float y = -8.6f * rise;
            float near = 4.75f + 0.15f * Mth.m_14031_(t * 0.8f);
            // With settle 0, liquid() returns the lightened metal colour, so the target arguments
            // have no effect here.
            liquid(col[0], 0f, 0f, 0f, 0f);
            DRAW.box(-near, y - 0.6f, -near, near, y + 0.30f, near, steel);
        }
        for (int i = 0; i < SPIKES.length; i++) {
            // With 7 spikes, spike i grows while spikes runs from i/9 to (i+3)/9, so later spikes
            // start later and the last finishes exactly at 1.
            float p = piece(spikes, i, SPIKES.length);
            if (p <= 0.01f) continue;
            float[] s = SPIKES[i];
            pose.m_85836_();
            pose.m_252880_(s[0], s[1], s[2]);
            pose.m_252781_(Axis.f_252436_.m_252977_(s[3]));
            pose.m_252781_(Axis.f_252529_.m_252977_(90f + s[4])); // tilt from straight-up to the slant
            DRAW.pose(pose);
            // Tint uses p capped at 1, but the length below uses the raw p, so a spike briefly
            // overshoots its full length while easing in.
            liquid(col[0], Math.min(1f, p), 0.20f, 0.21f, 0.25f);
            float len = s[5] * p;
            // Four-sided cone from a 1.15 base to a 0.06 tip along the local axis; the disc after
            // it closes the open base.
            DRAW.cone(0f, 0f, 1.15f, 0.06f, 0f, len, 4, (float) Math.PI / 4f, steel);
            DRAW.disc(0f, 0f, 0f, 1.15f, 0f, 4, (float) Math.PI / 4f, steel); // closes the base
            pose.m_85849_();
        }
        pose.m_85849_();
        // Leaves the shared drawer white for the next builder.
        DRAW.tint(1f, 1f, 1f, 1f);
    }

    /** Molten metal tint that smoothly settles into the given steel color. */
    private static void liquid(int metal, float settle, float tr, float tg, float tb) {
        // Base colour is the metal colour halfway to white: a channel of 0 becomes 0.5 and 255
        // becomes 1.
        float br = 0.5f + 0.5f * ((metal >> 16) & 0xFF) / 255f;
        float bg = 0.5f + 0.5f * ((metal >> 8) & 0xFF) / 255f;
        float bb = 0.5f + 0.5f * (metal & 0xFF) / 255f;
        // s is a smoothstep of settle (0.25 gives 0.156, 0.5 gives 0.5), and the tint blends from
        // the base colour toward the target by s, so settle 0 ignores the target entirely.
        float s = settle * settle * (3.0f - 2.0f * settle);
        DRAW.tint(Mth.m_14179_(s, br, tr), Mth.m_14179_(s, bg, tg), Mth.m_14179_(s, bb, tb), 1f);
    }

    /** Progress of piece `index` of `total`, staggered across `casting`. */
    private static float piece(float casting, int index, int total) {
        // Piece index runs from casting = index / (total + 2) to (index + 3) / (total + 2); each
        // window spans three slots, and the last piece ends exactly at casting 1.
        float x = Mth.m_14036_(casting * (total + 2) - index, 0f, 3f) / 3f;
        // Outside the ramp the value is exactly 0 or 1 and is returned without easing.
        if (x <= 0f || x >= 1f) return x;
        float c = 1.9f, y = x - 1f;
        // Worked example: x 0.5 gives y -0.5 and 1 - 2.9 * 0.125 + 1.9 * 0.25 = 1.1125, so
        // mid-ramp values pass 1 before settling at 1.
        return 1f + (c + 1f) * y * y * y + c * y * y; // ease-out with overshoot
    }

    /** A point in the arm's local frame, rotated and moved into the model frame (pixels). */
    private static Vector3f armPoint(ModelPart arm, float cx, float y) {
        // Applies the arm's three angle fields in Z, Y, X order to the local point, then adds the
        // arm's pivot fields; input and result are both in pixels.
        return new Vector3f(cx, y, 0f)
                .rotate(new Quaternionf().rotationZYX(arm.f_104205_, arm.f_104204_, arm.f_104203_))
                .add(arm.f_104200_, arm.f_104201_, arm.f_104202_);
    }

    /** The two-handed cannon: metal crawls down both arms, then fuses into a gun between the hands. */
    private static void bigCannon(PoseStack pose, MultiBufferSource buffer, PlayerModel<AbstractClientPlayer> body,
            int light, int overlay, float k, boolean slim, int[] col, float t) {
        TextureAtlasSprite steel = BoxDraw.sprite("minecraft:block/iron_block");
        TextureAtlasSprite white = BoxDraw.sprite("minecraft:block/white_concrete");

        // Stage windows over k: sleeve crawl 0–0.4, blobs 0.3–0.55, barrel 0.45–0.85, muzzle
        // 0.8–1.0 and colour settling 0.4–1.0. At k 0.5 these are crawl 1, blob 0.8, barrel 0.125,
        // muzzle 0 and settle about 0.17.
        float crawl = Mth.m_14036_(k / 0.4f, 0f, 1f);
        float blob = Mth.m_14036_((k - 0.30f) / 0.25f, 0f, 1f);
        float barrel = Mth.m_14036_((k - 0.45f) / 0.40f, 0f, 1f);
        float muzzle = Mth.m_14036_((k - 0.80f) / 0.20f, 0f, 1f);
        float settle = Mth.m_14036_((k - 0.40f) / 0.60f, 0f, 1f);
        // cx shifts the sleeve centre sideways and hx is its half-width; both are smaller for slim
        // arms.
        float cx = slim ? 0.5f : 1f;
        float hx = slim ? 2.10f : 2.60f;

        // Hand points and the direction the arms point, to place the gun between the hands.
        Vector3f rh = armPoint(body.f_102811_, -cx, 8f);
        Vector3f lh = armPoint(body.f_102812_, cx, 8f);
        // The difference between the points at y 9 and y 8 is a one-pixel step along each arm,
        // giving the way it points.
        Vector3f ud = armPoint(body.f_102811_, -cx, 9f).sub(armPoint(body.f_102811_, -cx, 8f));
        Vector3f vd = armPoint(body.f_102812_, cx, 9f).sub(armPoint(body.f_102812_, cx, 8f));
        Vector3f floor = new Vector3f(rh).add(lh).mul(0.5f);
        Vector3f fwd = new Vector3f(ud).add(vd);
        // When the two arm directions cancel out, fwd falls back to -z, so normalize() never works
        // on a near-zero vector.
        if (fwd.lengthSquared() < 1e-4f) fwd.set(0f, 0f, -1f);
        fwd.normalize();
        // Hand distance becomes the gun's gap, so arms held wider apart give wider blobs and a
        // wider body.
        float span = rh.distance(lh);

        // Two passes: solid metal first, then the glowing parts.
        for (int pass = 0; pass < 2; pass++) {
            VertexConsumer vc = buffer.m_6299_(pass == 0
                    ? RenderType.m_110458_(InventoryMenu.f_39692_)
                    : RenderType.m_234338_(InventoryMenu.f_39692_));
            // Pass 1 swaps the world light for the fixed value 15728880.
            int lit = pass == 0 ? light : 15728880;

            for (int side = 0; side < 2; side++) {
                ModelPart arm = side == 0 ? body.f_102811_ : body.f_102812_;
                pose.m_85836_();
                arm.m_104299_(pose);
                pose.m_85841_(1f / 16f, 1f / 16f, 1f / 16f);
                DRAW.begin(vc, pose, lit).overlay(overlay);
                // The right arm gets -cx and the left +cx; the side index doubles as the seed that
                // shifts the melt wobble.
                armCrawl(pass, side == 0 ? -cx : cx, hx, crawl, settle, col, t, side, steel, white);
                pose.m_85849_();
            }

            // The gun itself, at the midpoint of the hands and pointing along the arms.
            if (blob > 0.01f) {
                pose.m_85836_();
                pose.m_252880_(floor.x / 16f, floor.y / 16f, floor.z / 16f);
                // gun() builds along +y, so this turns +y onto fwd before the pixel scale.
                pose.m_252781_(new Quaternionf().rotationTo(0f, 1f, 0f, fwd.x, fwd.y, fwd.z));
                pose.m_85841_(1f / 16f, 1f / 16f, 1f / 16f);      // gun() is authored in px units
                DRAW.begin(vc, pose, lit).overlay(overlay);
                gun(pass, span, blob, barrel, muzzle, settle, col, t, steel, white);
                pose.m_85849_();
            }
        }
        DRAW.tint(1f, 1f, 1f, 1f);
    }

    /** Metal sleeve crawling down one arm, with a molten dripping front until it is done. */
    private static void armCrawl(int pass, float cx, float hx, float crawl, float settle,
            int[] col, float t, int seed, TextureAtlasSprite steel, TextureAtlasSprite white) {
        if (crawl <= 0.01f) return;
        // front = -1.6 + 12.2 * crawl, for example 4.5 at crawl 0.5 and 10.6 once the crawl is
        // done.
        float bot = -1.6f;
        float glide = 12.2f;
        float front = bot + glide * crawl;
        float slab = 2.6f;
        if (pass == 0) {
            liquid(col[0], settle, 0.24f, 0.25f, 0.29f);
            DRAW.box(cx - hx, bot, -slab, cx + hx, front, slab, steel);
            if (crawl < 1f) {                            // molten until the crawl finishes
                float melt = 0.20f * Mth.m_14031_(t * 0.9f + seed);
                liquid(col[0], 0f, 0f, 0f, 0f);
                // The molten collar is 1.5 tall around the front; in x it grows by 0.35 plus melt,
                // while in z it grows by 0.35 minus melt, so the two axes wobble against each
                // other.
                DRAW.box(cx - hx - 0.35f - melt, front - 1.2f, -slab - 0.35f + melt,
                        cx + hx + 0.35f + melt, front + 0.30f, slab + 0.35f - melt, steel);
                // Four drips at the corners, 0.5 in from the edges, each with its own phase from i
                // and seed.
                for (int i = 0; i < 4; i++) {
                    float kx = cx + ((i % 2 == 0 ? -1 : 1) * (hx - 0.5f));
                    float kz = (i < 2 ? -1 : 1) * (slab - 0.5f);
                    float spear = 0.6f + 0.9f * (0.5f + 0.5f * Mth.m_14031_(t * 0.7f + i * 1.9f + seed));
                    DRAW.box(kx - 0.35f, front, kz - 0.35f, kx + 0.35f, front + spear, kz + 0.35f, steel);
                }
            }
        } else if (settle > 0.3f) {
            DRAW.tint(col[1], 0.8f * settle);
            // Glowing hoops around the sleeve.
            for (float y : new float[]{3.5f, 6.5f}) {
                // Each hoop appears only once the front has moved past it.
                if (y >= front) continue;
                DRAW.box(cx - hx - 0.05f, y, -slab - 0.05f, cx + hx + 0.05f, y + 0.3f, slab + 0.05f, white);
            }
        }
    }

    /**
     * The gun body: two molten blobs merge into a block, then the barrel, rails and muzzle
     * grow out along +y. Pass 1 draws the glowing slits and discs.
     */
    private static void gun(int pass, float gap, float blob, float barrel, float muzzle, float settle,
            int[] col, float t, TextureAtlasSprite steel, TextureAtlasSprite white) {
        final float yA = -3.4f;        // back face of the body
        final float yT = 3.2f;         // tube start
        final float FULL = 11f;        // full barrel length
        final float bw = 0.3926991f;   // octagon rotation offset

        // Half-width is half the hand gap plus 2.9, and g ramps over blob 0.4–1.0 to grow the body
        // from 75% to full size. With gap 8 and g 0 this gives 6.9 * 0.75 = 5.175.
        float half = gap / 2f + 2.9f;
        // Barrel front moves from 3.2 to 14.2, the same y as the muzzle ring.
        float front = yT + FULL * barrel;
        float g = Mth.m_14036_((blob - 0.4f) / 0.6f, 0f, 1f);
        float hw = half * (0.75f + 0.25f * g);
        float hh = 3.1f * (0.75f + 0.25f * g);
        if (pass == 0) {
            if (blob < 1f) {
                // Two molten blobs sliding together.
                float r = 1.6f + 2.2f * blob;
                // The blobs start gap/2 from the centre and close in to a fifth of that as blob
                // nears 1. With gap 8 at blob 0.5 they sit at ±2.4 with radius 2.7, and the
                // opposite wob makes them bulge in turn.
                float es = gap / 2f * (1f - blob * 0.8f);
                float wob = 0.30f * Mth.m_14031_(t * 0.8f);
                liquid(col[0], 0f, 0f, 0f, 0f);
                DRAW.sphere(-es, 0f, 0f, r + wob, -90f, 90f, 0f, 360f, 6, 10, steel, 0.10f);
                DRAW.sphere(es, 0f, 0f, r - wob, -90f, 90f, 0f, 360f, 6, 10, steel, 0.10f);
            }
            if (g > 0.01f) {
                liquid(col[0], settle, 0.22f, 0.23f, 0.27f);
                DRAW.box(-hw, yA, -hh, hw, yT, hh, steel);
                liquid(col[0], settle, 0.50f, 0.52f, 0.58f);
                DRAW.box(-hw - 0.3f, -2.2f, -hh - 0.3f, hw + 0.3f, -1.3000002f, hh + 0.3f, steel);
                DRAW.box(-hw + 1.0f, -4.0f, -hh + 0.8f, hw - 1.0f, yA, hh - 0.8f, steel);
            }
            if (barrel > 0.01f) {
                liquid(col[0], settle, 0.24f, 0.25f, 0.29f);
                DRAW.cone(0f, 0f, 3.2f, 2.7f, yT, front, 8, bw, steel);
                DRAW.tint(0.08f, 0.08f, 0.10f, 1f);
                // The dark inner tube is narrower and ends 0.01 past the outer tube's front.
                DRAW.cone(0f, 0f, 2.2f, 2.0f, yT, front + 0.01f, 8, bw, steel);

                // Collars along the barrel.
                liquid(col[0], settle, 0.62f, 0.64f, 0.70f);
                // Up to four collars at 4.6, 7.1, 9.6 and 12.1; the loop stops at the first collar
                // that would reach the current front, and radii taper along the barrel, about 3.49
                // for the first.
                for (int i = 0; i < 4; i++) {
                    float ry = 4.6f + i * 2.5f;
                    if (ry + 0.8f >= front) break;
                    float rr = 3.2f - 0.5f * (ry - yT) / FULL + 0.35f;
                    DRAW.cone(0f, 0f, rr, rr, ry, ry + 0.8f, 8, bw, steel);
                }
                // Side rails and the underside spine.
                liquid(col[0], settle, 0.30f, 0.31f, 0.36f);
                // Rails reach 9.5 of the 11-unit barrel and the spine reaches 8, so both stop
                // short of the front.
                float rail = yT + 9.5f * barrel;
                DRAW.box(-hw + 0.4f, yT, -0.70f, -2.9f, rail, 0.70f, steel);
                DRAW.box(2.9f, yT, -0.70f, hw - 0.4f, rail, 0.70f, steel);
                DRAW.box(-0.50f, -2.4f, -hh - 1.4f * g, 0.50f, yT + 8f * barrel, -2.6f, steel);
                // Molten tip while the barrel is still growing.
                if (barrel < 1f) {
                    float iris = 2.9f + 0.25f * Mth.m_14031_(t * 1.1f);
                    liquid(col[0], 0f, 0f, 0f, 0f);
                    DRAW.sphere(0f, front, 0f, iris, -90f, 90f, 0f, 360f, 6, 10, steel, 0.10f);
                }
            }
            if (muzzle > 0.01f) {
                // ring 14.2 equals the full barrel front, so the muzzle grows out from where the
                // finished barrel ends.
                float ring = 14.2f;
                liquid(col[0], settle, 0.62f, 0.64f, 0.70f);
                DRAW.cone(0f, 0f, 2.8f, 2.8f + 1.5f * muzzle, ring - 0.3f, ring + 2f * muzzle, 8, bw, steel);
                DRAW.tint(0.20f, 0.21f, 0.25f, 1f);
                DRAW.cone(0f, 0f, 2.1f, 2.1f + 1.2f * muzzle, ring, ring + 2f * muzzle + 0.01f, 8, bw, steel);
            }
        } else if (settle > 0.2f) {
            // Pass 1 draws only once settle passes 0.2, and each glowing piece also waits until
            // its own stage is past half.
            float flick = 0.75f + 0.25f * Mth.m_14031_(t * 0.9f);
            int crack = col[1];
            DRAW.tint(crack, settle * flick);
            if (g > 0.5f) // glowing slit across the body
                DRAW.box(-hw + 0.6f, -0.2f, -hh - 0.06f, hw - 0.6f, 0.2f, -hh + 0.10f, white);
            if (barrel > 0.5f) { // glowing strips along the barrel
                float lock = -0.25f;
                // Strips stop 0.8 short of the current barrel front.
                float mouth = yT + FULL * barrel - 0.8f;
                for (int s = -1; s <= 1; s += 2)
                    DRAW.box(s * 2.75f - 0.15f, 3.8000002f, lock, s * 2.75f + 0.15f, mouth, -lock, white);
                DRAW.tint(crack, 0.6f * settle);
                DRAW.disc(0f, 0f, 0f, 2.0f, 4.2f, 8, bw, white);
            }
            if (muzzle > 0.5f) {
                DRAW.tint(crack, flick * muzzle);
                DRAW.disc(0f, 0f, 2f, 2.3f, 14.22f, 8, bw, white);
            }
        }
    }

    /** A spinning buzzsaw on the outer side of one arm. */
    private static void sawArm(PoseStack pose, MultiBufferSource buffer, ModelPart arm, int light, int overlay,
            float saws, int side, boolean slim, int[] col, float t) {
        TextureAtlasSprite steel = BoxDraw.sprite("minecraft:block/iron_block");
        TextureAtlasSprite white = BoxDraw.sprite("minecraft:block/white_concrete");
        // Outer face of the arm.
        float outer = side > 0 ? (slim ? -2.6f : -3.6f) : (slim ? 2.6f : 3.6f);
        // Two passes: solid metal first, then the glowing parts.
        for (int pass = 0; pass < 2; pass++) {
            RenderType type = pass == 0
                    ? RenderType.m_110458_(InventoryMenu.f_39692_)
                    : RenderType.m_234338_(InventoryMenu.f_39692_);
            VertexConsumer vc = buffer.m_6299_(type);
            pose.m_85836_();
            arm.m_104299_(pose);
            pose.m_85841_(1f / 16f, 1f / 16f, 1f / 16f);
            DRAW.begin(vc, pose, pass == 0 ? light : 15728880).overlay(overlay);
            // outer is -3.6 for side 1 and +3.6 for side -1 (2.6 when slim), and saw() also uses
            // side to reverse the spin.
            saw(pose, pass, outer, saws, col, t, side, steel, white);
            // Resets the tint before the glow pass and again after the last pass.
            DRAW.tint(1f, 1f, 1f, 1f);
            pose.m_85849_();
        }
    }

    /** The saw: a molten hub spreads into a disc, then the teeth grow out while it spins up. */
    private static void saw(PoseStack pose, int pass, float outer, float k, int[] col, float t, int side,
            TextureAtlasSprite steel, TextureAtlasSprite white) {
        final int teeth = 10;
        final int seg = 20; // segments of the disc
        final float full = 5.1f;

        // Stage windows over k: hub drop 0–0.3, disc spread 0.2–0.7, teeth 0.55–1.0 and colour
        // settling 0.45–1.0.
        float drop = Mth.m_14036_(k / 0.3f, 0f, 1f);
        float spread = Mth.m_14036_((k - 0.2f) / 0.5f, 0f, 1f);
        float teethK = Mth.m_14036_((k - 0.55f) / 0.45f, 0f, 1f);
        float settle = Mth.m_14036_((k - 0.45f) / 0.55f, 0f, 1f);

        // Radius grows from 1.53 (30% of 5.1) to 5.1; the disc wedges start at 1.53, so the
        // smallest disc has no gap at its centre.
        float rad = full * (0.30f + 0.70f * spread);
        pose.m_85836_();
        // The saw sits 6.5 pixels along the arm at its outer face.
        pose.m_252880_(outer, 6.5f, 0f);
        pose.m_252781_(Axis.f_252403_.m_252977_(90f));

        // Spin speed scales with k squared: 42 degrees per tick once finished, and a quarter of
        // that at k 0.5.
        float spin = k < 1f ? t * 42f * k * k : t * 42f;
        // Multiplying by side reverses the direction for the left arm, and % 360 keeps the angle's
        // magnitude below 360 as t grows.
        pose.m_252781_(Axis.f_252436_.m_252977_(spin * side % 360f)); // the two arms spin opposite ways
        DRAW.pose(pose);

        if (pass == 0) {
            // The hub shrinks as the disc spreads and is no longer drawn once spread reaches 0.6;
            // its radius is never below 0.2.
            if (spread < 0.6f) { // molten hub
                float pool = 0.25f * Mth.m_14031_(t * 0.9f);
                liquid(col[0], 0f, 0f, 0f, 0f);
                DRAW.sphere(0f, 0f, 0f, Math.max(0.2f, 1.9f * drop * (1f - spread) + pool * drop),
                        -90f, 90f, 0f, 360f, 5, 8, steel, 0.10f);
            }
            if (spread > 0.01f) { // the disc, rippling until it settles
                liquid(col[0], settle, 0.80f, 0.82f, 0.86f);
                // Ripple depth starts at 0.18 and fades to 0 as settle reaches 1, so the 20
                // segments end with equal radii.
                float seq = 0.18f * (1f - settle);
                for (int j = 0; j < seg; j++) {
                    float t0 = 6.2831853f * j / seg,
                            t1 = 6.2831853f * (j + 1) / seg;
                    float rr = rad * (1f + seq * Mth.m_14031_(t0 * 5f + t * 0.6f));
                    // Two wedge layers, at -0.25 and +0.25, give the disc its two faces.
                    DRAW.wedge(0f, 0f, 1.5300001f, rr, -0.25f, t0, t1, steel);
                    DRAW.wedge(0f, 0f, 1.5300001f, rr, 0.25f, t0, t1, steel);
                }
                if (settle > 0.5f)
                    DRAW.ring(0f, 0f, rad - 0.15f, rad, -0.25f, 0.25f, seg, steel);
            }

            // Teeth grow out one after another.
            for (int i = 0; i < teeth; i++) {
                // With 10 teeth, tooth i grows while teethK runs from i/12 to (i+3)/12.
                float p = piece(teethK, i, teeth);
                if (p <= 0.01f) continue;
                float a = 6.2831853f * i / teeth;
                float nx = Mth.m_14031_(a),
                        nz = Mth.m_14089_(a);
                // A tooth's colour settles only as far as both its own growth and the saw's settle
                // allow.
                liquid(col[0], Math.min(1f, p) * settle, 0.35f, 0.36f, 0.40f);
                float near = 0.45f;
                DRAW.box(nx * rad - near, -0.20f, -nz * rad - near, nx * rad + near, 0.20f, -nz * rad + near, steel);
                // The root block stays at rad, while the tip block moves out to rad + 0.9p and
                // reaches its full half-size of 0.45 as p reaches 1.
                float tip = rad + 0.9f * p;
                float far = near * Math.min(1f, p);
                DRAW.box(nx * tip - far, -0.20f, -nz * tip - far, nx * tip + far, 0.20f, -nz * tip + far, steel);
            }
            // Hub.
            if (drop > 0.5f) {
                liquid(col[0], settle, 0.35f, 0.36f, 0.40f);
                float p = Math.min(1f, drop);
                // The hub ring reaches radius 1.632 at full drop; the glow pass adds a ring from
                // that radius out to 1.938.
                DRAW.ring(0f, 0f, 0f, 1.632f * p, -0.45f, 0.45f, teeth, steel);
            }
        } else if (settle > 0.2f) { // glowing ring around the hub
            DRAW.tint(col[1], 0.85f * settle);
            DRAW.ring(0f, 0f, 1.632f, 1.938f, -0.3f, 0.3f, 16, white);
        }
        pose.m_85849_();
        // Hands the restored pose back to the drawer so it is not left on the saw's spun frame.
        DRAW.pose(pose);
    }

    /**
     * Leg thrusters: sleeves flow down the legs, bell nozzles open at the feet and may merge
     * into one big nozzle; palm jets fire when the cannon is not out.
     */
    private static void thrusters(PoseStack pose, MultiBufferSource buffer, PlayerModel<AbstractClientPlayer> body,
            int light, int overlay, float jet, float thrust, float merge, boolean palms, int[] col, float t) {
        TextureAtlasSprite steel = BoxDraw.sprite("minecraft:block/iron_block");
        TextureAtlasSprite white = BoxDraw.sprite("minecraft:block/white_concrete");
        // Two m_14031_ terms at different rates make the plumes flicker.
        float flicker = 0.9f + 0.1f * Mth.m_14031_(t * 2.7f) + 0.05f * Mth.m_14031_(t * 7.3f);
        // Stage windows over jet: sleeve flow 0–0.55, settle 0.35–0.8 and bell 0.5–1.0; single
        // fades the per-leg nozzles as merge grows.
        float flow = Mth.m_14036_(jet / 0.55f, 0f, 1f);
        float settle = Mth.m_14036_((jet - 0.35f) / 0.45f, 0f, 1f);
        float bell = Mth.m_14036_((jet - 0.5f) / 0.5f, 0f, 1f);
        float single = 1f - merge;
        for (int pass = 0; pass < 2; pass++) {
            VertexConsumer vc = buffer.m_6299_(pass == 0
                    ? RenderType.m_110458_(InventoryMenu.f_39692_)
                    : RenderType.m_234338_(InventoryMenu.f_39692_));
            int lit = pass == 0 ? light : 15728880;
            for (int side = 0; side < 2; side++) {
                pose.m_85836_();
                (side == 0 ? body.f_102813_ : body.f_102814_).m_104299_(pose);
                pose.m_85841_(1f / 16f, 1f / 16f, 1f / 16f);
                DRAW.begin(vc, pose, lit).overlay(overlay);
                // side doubles as the drip seed, so the two legs drip out of step.
                legSleeve(pass, flow, settle, col, t, side, steel, white);
                // Per-leg nozzles shrink with single, and their plume grows from 4 to 18 with
                // thrust.
                if (single > 0.01f && bell > 0.01f) {
                    bellNozzle(pass, 0f, 12.4f, 1.9f * single, (1.9f + 1.2f * bell) * single, 3.2f * bell,
                            thrust * single, flicker, col[1], steel, white, 4f + 14f * thrust);
                }
                pose.m_85849_();
            }
            // Both legs' nozzles merged into one, centered between the legs.
            if (merge > 0.01f) {
                pose.m_85836_();
                // The merged nozzle is built in the f_102813_ leg's frame and offset to x 1.9, the
                // middle of its -3 to 6.8 block.
                body.f_102813_.m_104299_(pose);
                pose.m_85841_(1f / 16f, 1f / 16f, 1f / 16f);
                DRAW.begin(vc, pose, lit).overlay(overlay);
                if (pass == 0) {
                    // The merged block's top moves from 12.6 to 5.6 as merge goes to 1; its collar
                    // sits at the block top until the top passes y 9, then stays at 9.
                    float top = 12.6f - 7f * merge;
                    liquid(col[0], settle * merge, 0.22f, 0.23f, 0.27f);
                    DRAW.box(-3f, top, -3f, 6.8f, 12.6f, 3f, steel);
                    liquid(col[0], settle * merge, 0.5f, 0.52f, 0.58f);
                    DRAW.box(-3.3f, Math.max(top, 9f), -3.3f, 7.1f, Math.max(top, 9f) + 0.8f, 3.3f, steel);
                } else if (merge > 0.6f) {
                    DRAW.tint(col[1], 0.8f * settle);
                    DRAW.box(1.75f, 12.6f - 6.5f * merge, -3.06f, 2.05f, 12.3f, -2.9f, white);
                }
                // The merged plume runs from 10 to 44 with thrust, and everything scales with
                // merge.
                bellNozzle(pass, 1.9f, 12.6f, 4f * merge, (4f + 1.8f * bell) * merge, 4.8f * bell * merge,
                        thrust * merge, flicker, col[1], steel, white, 10f + 34f * thrust);
                pose.m_85849_();
            }
            // Palm jets appear only in the glow pass, only with thrust, and only while the cannon
            // is away.
            if (palms && pass == 1 && thrust > 0.01f) {
                for (ModelPart arm : new ModelPart[]{body.f_102811_, body.f_102812_}) {
                    pose.m_85836_();
                    arm.m_104299_(pose);
                    pose.m_85841_(1f / 16f, 1f / 16f, 1f / 16f);
                    DRAW.begin(vc, pose, lit).overlay(overlay);
                    // The jet shifts 1 pixel sideways: -1 for the f_102811_ arm and +1 for the
                    // other.
                    float ax = arm == body.f_102811_ ? -1f : 1f;
                    DRAW.tint(1f, 0.85f, 0.6f, 0.8f * Math.min(1f, thrust * 1.5f));
                    DRAW.ring(ax, 0f, 0f, 1.3f, 11.6f, 12.1f, 10, white);
                    plume(ax, 12.1f, 1.1f, (2f + 7f * thrust) * flicker, thrust, white);
                    pose.m_85849_();
                }
            }
        }
        DRAW.tint(1f, 1f, 1f, 1f);
    }

    /** Metal flowing down one leg in stacked rings, with struts and glowing seams once settled. */
    private static void legSleeve(int pass, float flow, float settle, int[] col, float t, int seed,
            TextureAtlasSprite steel, TextureAtlasSprite white) {
        // The front moves from 5.5 to 12.6 with flow; the return skips flows below about 0.007,
        // where the sleeve would have no height.
        float front = 5.5f + 7.1f * flow;
        if (front <= 5.55f) return;
        if (pass == 0) {
            liquid(col[0], settle, 0.22f, 0.23f, 0.27f);
            // Three stacked rings, each 2.4 tall from 5.5 and each 0.2 wider than the last, are
            // cut off at the front; the loop stops at the first ring the front has not reached.
            for (int i = 0; i < 3; i++) {
                float y0 = 5.5f + i * 2.4f;
                float y1 = Math.min(5.5f + (i + 1) * 2.4f, front);
                if (y1 <= y0) break;
                float h = 2.55f + 0.2f * i;
                DRAW.box(-h, y0, -h, h, y1, h, steel);
            }
            if (settle > 0.01f) {
                liquid(col[0], settle, 0.48f, 0.5f, 0.56f);
                // Struts start at 6.5 and lengthen with settle toward one unit short of the front,
                // capped at 12.6; with the sleeve full this is 6.5 + 6.1 * settle.
                float y1 = 6.5f + (Math.min(front, 12.6f) - 5.5f - 1f) * settle;
                for (int i = 0; i < 4; i++) {
                    float x = (i % 2 == 0 ? -1 : 1) * 2.75f;
                    float z = (i < 2 ? -1 : 1) * 2.75f;
                    DRAW.box(x - 0.4f, 6.5f, z - 0.4f, x + 0.4f, y1, z + 0.4f, steel);
                }
            }
            if (flow < 1f) { // molten front with drips while still flowing
                liquid(col[0], 0f, 0f, 0f, 0f);
                float wob = 0.2f * Mth.m_14031_(t * 0.9f + seed * 2f);
                float h = 2.75f + wob;
                DRAW.box(-h, front - 0.8f, -h, h, front + 0.2f, h, steel);
                // Eight drips around a 2.3 circle, each between 0.5 and 1.5 long before being
                // shortened by up to 40% as flow nears 1.
                for (int i = 0; i < 8; i++) {
                    float ang = i * 6.2831855f / 8f + seed;
                    float len = (0.5f + 1f * (0.5f + 0.5f * Mth.m_14031_(t * 0.7f + i * 1.7f + seed)))
                            * (1f - flow * 0.4f);
                    float x = Mth.m_14031_(ang) * 2.3f;
                    float z = -Mth.m_14089_(ang) * 2.3f;
                    DRAW.box(x - 0.35f, front, z - 0.35f, x + 0.35f, front + len, z + 0.35f, steel);
                }
            }
            return;
        }
        if (settle > 0.3f) {
            DRAW.tint(col[1], 0.8f * settle);
            // Seams sit at the ring joins, y 7.9 and 10.3, just 0.04 outside the ring starting
            // there, and only where the front has passed; a vertical strip on the -z face then
            // runs to 0.4 short of the front.
            for (int i = 1; i < 3; i++) {
                float y = 5.5f + i * 2.4f;
                float h = 2.55f + 0.2f * i + 0.04f;
                if (y < front) {
                    DRAW.box(-h, y - 0.15f, -h, h, y + 0.15f, h, white);
                }
            }
            DRAW.box(-0.15f, 5.9f, -2.62f, 0.15f, front - 0.4f, -2.5f, white);
        }
    }

    /** A bell nozzle hanging down from y; pass 1 draws its glowing throat and the exhaust plume. */
    private static void bellNozzle(int pass, float x, float y, float rTop, float rBottom, float len, float power,
            float flicker, int crack, TextureAtlasSprite steel, TextureAtlasSprite white, float plume) {
        // Below 0.05 the nozzle is skipped; this also ends the per-leg nozzles once single is
        // small enough.
        if (rTop <= 0.05f) return;
        final float oct = 0.3926991f;
        if (pass == 0) {
            DRAW.tint(0.6f, 0.62f, 0.68f, 1f);
            // A collar 0.8 tall and 0.35 wider than the top radius, closed by a disc at y - 0.4.
            DRAW.cone(x, 0f, rTop + 0.35f, rTop + 0.35f, y - 0.4f, y + 0.4f, 8, oct, steel);
            DRAW.disc(x, 0f, 0f, rTop + 0.35f, y - 0.4f, 8, oct, steel);
            if (len > 0.05f) {
                DRAW.tint(0.22f, 0.23f, 0.27f, 1f);
                // The bell flares from rTop to rBottom over len and is lined by a lighter cone
                // that is 18% narrower at the top and 10% narrower at the mouth.
                DRAW.cone(x, 0f, rTop, rBottom, y + 0.4f, y + 0.4f + len, 8, oct, steel);
                DRAW.tint(0.45f, 0.47f, 0.53f, 1f);
                DRAW.cone(x, 0f, rTop * 0.82f, rBottom * 0.9f, y + 0.5f, y + 0.4f + len, 8, oct, steel);
            }
        } else {
            DRAW.tint(crack, 0.95f);
            DRAW.disc(x, 0f, 0f, rTop * 0.8f, y + 0.45f, 8, oct, white);
            if (power > 0.01f) {
                // Plume width is the larger of 75% of the top radius and 60% of the bottom radius,
                // and its length is scaled by flicker.
                plume(x, y + 0.4f + len, Math.max(rTop * 0.75f, rBottom * 0.6f), plume * flicker, power, white);
            }
        }
    }

    /** Exhaust plume: an orange outer cone around a bright core, both tapering and fading. */
    private static void plume(float x, float y, float r, float length, float power, TextureAtlasSprite white) {
        // Band edges follow f squared, so bands near the nozzle are short and far ones long: the
        // first spans 1/36 of the length and the last 11/36.
        final int seg = 6;
        for (int i = 0; i < seg; i++) {
            float f0 = i / (float) seg;
            float f1 = (i + 1) / (float) seg;
            float y0 = y + length * f0 * f0;
            float y1 = y + length * f1 * f1;
            // Radius tapers to 37.5% by the last band, and alpha falls linearly, scaled by power *
            // 1.4 capped at 1.
            float rad = r * (1f - f0 * 0.75f);
            float a = (1f - f0) * Math.min(1f, power * 1.4f);
            DRAW.tint(1f, 0.55f + 0.2f * (1f - f0), 0.18f, 0.55f * a);
            // An orange shell at 1.25 times the radius and 55% alpha surrounds a pale core at 0.6
            // times the radius and 90% alpha.
            DRAW.ring(x, 0f, 0f, rad * 1.25f, y0, y1, 12, white);
            DRAW.tint(1f, 0.96f, 0.82f, 0.9f * a);
            DRAW.ring(x, 0f, 0f, rad * 0.6f, y0, y1, 10, white);
        }
    }

    /**
     * Entry for the first-person arm event. Any Throwable from arm() is caught so it does not
     * leave the handler, and armFailed limits logging to the first failure while every later frame
     * still tries again.
     */
    static void renderArm(RenderArmEvent event) {
        try {
            arm(event);
        } catch (Throwable e) {
            if (!armFailed) {
                armFailed = true;
                MetroManLives.LOGGER.error("Engineer: first-person arm failed, skipping it", e);
            }
        }
    }

    /** First-person arm: plating, cannon (right arm only) and saw. */
    private static void arm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        EngineerClient.Form f = EngineerClient.form(player.m_19879_());
        if (f == null || player.m_20145_()) return;
        // The partial value comes from the Minecraft instance and is used for every interpolation
        // and for the animation time.
        float partial = Minecraft.m_91087_().m_91296_();
        float armor = EngineerClient.lerp(partial, f.armor0, f.armor);
        float cannon = EngineerClient.lerp(partial, f.cannon0, f.cannon);
        float saws = EngineerClient.lerp(partial, f.saws0, f.saws);
        // All work is skipped when none of the three arm effects has started; thrusters have no
        // first-person part.
        if (armor <= 0.01f && cannon <= 0.01f && saws <= 0.01f) return;

        boolean right = event.getArm() == HumanoidArm.RIGHT;
        int[] col = EngNet.colors(player.m_20148_());
        // The shared armor model may still hold the last body pose from the third-person path, so
        // several fields are zeroed and the setup call runs with zero motion before drawing.
        PlayerModel<AbstractClientPlayer> m = armorModel();
        // Neutral pose, as the vanilla first-person arm is drawn.
        m.f_102608_ = 0f;
        m.f_102817_ = false;
        m.f_102818_ = 0f;
        m.m_6973_(player, 0f, 0f, 0f, 0f, 0f);
        ModelPart part = right ? m.f_102811_ : m.f_102812_;
        // The chosen arm's f_104203_ angle is zeroed and the part is made visible.
        part.f_104203_ = 0f;
        part.f_104207_ = true;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffer = event.getMultiBufferSource();
        int light = event.getPackedLight();
        // Animation time is the player's tick counter plus partial; it drives the pulse, spin and
        // wobble.
        float t = player.f_19797_ + partial;
        if (armor > 0.01f) {
            // Alpha is armor squared while forming, as in plating(), but the arm plate has no
            // delay, stagger or swell here.
            float a = armor < 1f ? armor * armor : 1f;
            part.m_104306_(pose, buffer.m_6299_(RenderType.m_110473_(ARMOR)), light, OverlayTexture.f_118083_,
                    1f, 1f, 1f, a);
            int crack = col[1];
            part.m_104306_(pose, buffer.m_6299_(RenderType.m_234338_(GLOW)), 15728880, OverlayTexture.f_118083_,
                    ((crack >> 16) & 0xFF) / 255f, ((crack >> 8) & 0xFF) / 255f, (crack & 0xFF) / 255f,
                    pulse(t, player.m_19879_()) * armor);
        }
        boolean slim = "slim".equals(player.m_108564_());
        // Only the right arm shows the cannon.
        if (right && cannon > 0.01f) {
            fpCannon(pose, buffer, part, light, cannon, slim, col, t);
        }
        if (saws > 0.01f) {
            sawArm(pose, buffer, part, light, OverlayTexture.f_118083_, saws, right ? 1 : -1, slim, col, t);
        }
    }

    /** First-person cannon: the sleeve on one arm with the gun at the hand. */
    private static void fpCannon(PoseStack pose, MultiBufferSource buffer, ModelPart arm, int light, float k,
            boolean slim, int[] col, float t) {
        TextureAtlasSprite steel = BoxDraw.sprite("minecraft:block/iron_block");
        TextureAtlasSprite white = BoxDraw.sprite("minecraft:block/white_concrete");
        // Same stage windows as bigCannon, so both views reach each stage at the same k.
        float crawl = Mth.m_14036_(k / 0.4f, 0f, 1f);
        float blob = Mth.m_14036_((k - 0.30f) / 0.25f, 0f, 1f);
        float barrel = Mth.m_14036_((k - 0.45f) / 0.40f, 0f, 1f);
        float muzzle = Mth.m_14036_((k - 0.80f) / 0.20f, 0f, 1f);
        float settle = Mth.m_14036_((k - 0.40f) / 0.60f, 0f, 1f);
        // cx is negative, matching the right-arm offset used by bigCannon.
        float cx = slim ? -0.5f : -1f;
        for (int pass = 0; pass < 2; pass++) {
            VertexConsumer vc = buffer.m_6299_(pass == 0
                    ? RenderType.m_110458_(InventoryMenu.f_39692_)
                    : RenderType.m_234338_(InventoryMenu.f_39692_));
            pose.m_85836_();
            arm.m_104299_(pose);
            pose.m_85841_(1f / 16f, 1f / 16f, 1f / 16f);
            DRAW.begin(vc, pose, pass == 0 ? light : 15728880).overlay(OverlayTexture.f_118083_);
            // Seed 0 fixes the melt phase for the single visible arm.
            armCrawl(pass, cx, slim ? 2.1f : 2.6f, crawl, settle, col, t, 0, steel, white);
            if (blob > 0.01f) {
                // The gun sits at the hand point (cx, 8) without rotation, built along the arm's
                // +y; gap 0 makes its half-width 2.9.
                pose.m_252880_(cx, 8f, 0f);
                DRAW.pose(pose);
                gun(pass, 0f, blob, barrel, muzzle, settle, col, t, steel, white);
            }
            pose.m_85849_();
        }
        // Leaves the shared drawer white after both passes.
        DRAW.tint(1f, 1f, 1f, 1f);
    }
}
