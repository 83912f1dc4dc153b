/*
 * Renders the sky hologram as a head built from scaled spheres, boxes and a cone in one
 * translucent batch, adds scanline bands in a second buffer, then writes the speaker name and
 * wrapped message as see-through text 24 blocks below. One fade value scales both size and alpha:
 * it rises over the first 15 ticks and falls over the last 20 before LIFE. A glitch flag dims the
 * figure and shakes it sideways. Each transformed part is drawn between a push and a pop of the
 * pose stack, and DRAW.pose is called again after every pop so later parts use the restored
 * matrix.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.client.BoxDraw;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the {@link SkyHologramEntity} as a large translucent head with a
 * spiked collar, glowing eyes, brows, a talking mouth and a nose, swept by
 * scanlines, with the speaker's name and the typed-out message below it.
 * The head is turned so it always faces the viewer.
 */
public final class SkyHologramRenderer extends EntityRenderer<SkyHologramEntity> {

    /**
     * Shared drawer, whose pose must be refreshed after every push or pop.
     */
    private static final BoxDraw DRAW = new BoxDraw(1f);
    /**
     * One model unit is drawn as 10 blocks.
     */
    private static final float SCALE = 10f;
    private static final float[] SCAN = new float[]{0.55f, 0.85f, 1f};

    private final Font font;

    public SkyHologramRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0F;
        this.font = ctx.m_174028_();
    }

    @Override
    public void m_7392_(SkyHologramEntity e, float yaw, float partial, PoseStack ps,
                        MultiBufferSource buf, int light) {
        float t = e.age() + partial;
        // Fade-in over 15 ticks times fade-out over the last 20. For example t=390 gives 1 *
        // (10/20) = 0.5, and from t=400 on it is 0, so nothing is drawn.
        float in = Mth.m_14036_(t / 15f, 0f, 1f) * Mth.m_14036_((SkyHologramEntity.LIFE - t) / 20f, 0f, 1f);
        if (in <= 0f) return;
        // rare glitch flashes
        boolean glitch = Mth.m_14031_(t * 0.73f) > 0.97f;
        // Flicker stays between 0.76 and 1, and a glitch cuts it to 0.45 of that.
        float flick = (glitch ? 0.45f : 1f) * (0.88f + 0.12f * Mth.m_14031_(t * 3.1f));
        // Types 1.5 characters per tick, so a 40-character message is complete at about t=27.
        int shown = Math.min(e.text().length(), (int) (t * 1.5f));
        // The mouth keeps moving while text is still typing, and for at least the first 40 ticks.
        boolean talking = shown < e.text().length() || t < 40;
        // Opening depth in model units: between 0.02 and 0.09 while talking, otherwise 0.015.
        float open = talking ? 0.02f + 0.07f * Math.abs(Mth.m_14031_(t * 0.9f)) : 0.015f;

        // face the camera
        Vec3 cam = f_114476_.f_114358_.m_90583_().m_82546_(e.m_20318_(partial));
        // Yaw that turns the head's front, the negative-Z side where the face features sit, toward
        // the camera.
        float face = (float) Math.atan2(-cam.f_82479_, -cam.f_82481_);

        ps.m_85836_();
        // Applied before rotation and scale, so the shake is up to 1.5 blocks in world units.
        if (glitch) ps.m_252880_(Mth.m_14031_(t * 9f) * 1.5f, 0f, 0f);
        ps.m_252781_(Axis.f_252436_.m_252961_(face));
        // slow wobble
        ps.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(t * 0.05f) * 4f));
        ps.m_85841_(SCALE * in, SCALE * (0.3f + 0.7f * in), SCALE * in); // grows upward

        TextureAtlasSprite white = BoxDraw.sprite("minecraft:block/white_concrete");
        DRAW.begin(buf.m_6299_(RenderType.m_234338_(InventoryMenu.f_39692_)), ps, 0xF000F0);
        // Shared alpha factor for every head part.
        float a = in * flick;

        // === collar: flattened base with a fan of spikes behind the head
        DRAW.tint(0.08f, 0.14f, 0.45f, 0.6f * a);
        ellipsoid(ps, 0, -1.75f, 0.15f, 1.25f, 0.4f, 0.7f, white);
        // Nine spikes fanned from 95 to 265 degrees. The middle one (i=4) is 1.2 tall and the two
        // ends are 0.75.
        for (int i = 0; i <= 8; i++) {
            float ang = Mth.m_14179_(i / 8f, 95f, 265f);
            float tall = 0.75f + 0.45f * (1f - Math.abs(i - 4) / 4f);
            ps.m_85836_();
            ps.m_252781_(Axis.f_252436_.m_252977_(ang));
            ps.m_252880_(0, -1.45f, -0.72f);
            ps.m_252781_(Axis.f_252529_.m_252977_(-18f));
            DRAW.pose(ps);
            DRAW.tint(0.06f, 0.1f, 0.32f, 0.75f * a);
            DRAW.box(-0.09f, 0, -0.03f, 0.09f, tall, 0.03f, white);
            DRAW.tint(0.4f, 0.75f, 1f, 0.8f * a);  // glowing edge strip
            DRAW.box(-0.02f, 0, -0.045f, 0.02f, tall + 0.04f, -0.03f, white);
            ps.m_85849_();
            // Restores the drawer to the outer matrix. Without this, the next parts would be drawn
            // with this spike's transform.
            DRAW.pose(ps);
        }

        // === head, chin and ears
        DRAW.tint(0.3f, 0.6f, 1f, 0.55f * a);
        ellipsoid(ps, 0, 0.35f, 0f, 1f, 1.15f, 0.95f, white);
        ellipsoid(ps, 0, -0.45f, -0.15f, 0.53f, 0.5f, 0.5f, white);
        DRAW.tint(0.3f, 0.6f, 1f, 0.5f * a);
        ellipsoid(ps, 0.98f, -0.1f, 0f, 0.1f, 0.2f, 0.12f, white);
        ellipsoid(ps, -0.98f, -0.1f, 0f, 0.1f, 0.2f, 0.12f, white);
        // eye spheres
        DRAW.tint(0.4f, 1f, 0.5f, 0.95f * a);
        ellipsoid(ps, 0.3f, -0.12f, -0.83f, 0.15f, 0.1f, 0.06f, white);
        ellipsoid(ps, -0.3f, -0.12f, -0.83f, 0.15f, 0.1f, 0.06f, white);
        // pupils
        DRAW.tint(0.85f, 1f, 0.9f, a);
        // Pupils sit 0.055 further forward than the eye centres, so they show in front of the eye
        // spheres.
        ellipsoid(ps, 0.3f, -0.12f, -0.885f, 0.05f, 0.05f, 0.02f, white);
        ellipsoid(ps, -0.3f, -0.12f, -0.885f, 0.05f, 0.05f, 0.02f, white);
        // brows
        for (int side = -1; side <= 1; side += 2) {
            ps.m_85836_();
            ps.m_252880_(side * 0.3f, 0.06f, -0.86f);
            ps.m_252781_(Axis.f_252403_.m_252977_(side * 22f));
            DRAW.pose(ps);
            DRAW.tint(0.06f, 0.18f, 0.6f, 0.9f * a);
            DRAW.box(-0.2f, -0.035f, -0.05f, 0.2f, 0.035f, 0.03f, white);
            ps.m_85849_();
            DRAW.pose(ps);
        }
        // mouth — opens while talking
        ps.m_85836_();
        ps.m_252880_(0.04f, -0.6f, -0.66f);
        ps.m_252781_(Axis.f_252403_.m_252977_(8f));
        DRAW.pose(ps);
        DRAW.tint(0.03f, 0.08f, 0.3f, 0.9f * a);
        // The lower edge is at -open, so the box deepens downward as the mouth opens.
        DRAW.box(-0.22f, -open, -0.04f, 0.22f, 0.02f, 0.02f, white);
        ps.m_85849_();
        DRAW.pose(ps);
        // nose
        DRAW.tint(0.05f, 0.12f, 0.4f, 0.85f * a);
        DRAW.cone(0f, -0.42f, 0.11f, 0.01f, -0.9f, -1.15f, 10, 0f, white);

        // scanlines sweeping down the figure
        VertexConsumer lv = buf.m_6299_(RenderType.m_110502_());
        // Captured inside the scaled and rotated pose, so the bands match the head; it must be
        // read before the pop below.
        Matrix4f mx = ps.m_85850_().m_252922_();
        for (int k = 0; k < 3; k++) {
            float y = 1.5f - ((t * 0.02f + k * 0.9f) % 2.7f);
            // Follows the head ellipsoid (centre 0.35, half-height 1.15, unit width): y=0.35 gives
            // 1 and y=1.5 gives 0. Below -0.45, a fixed 0.5 is used. The 1.02 factor keeps each
            // band just outside the surface.
            float r = y > -0.45f ? (float) Math.sqrt(Math.max(0f, 1f - ((y - 0.35f) / 1.15f) * ((y - 0.35f) / 1.15f))) : 0.5f;
            SkyHologramRenderer.band(lv, mx, r * 1.02f, y, 0.012f, SkyHologramRenderer.SCAN, 0.5f * a);
        }
        ps.m_85849_();

        // speaker name and typed-out text, facing the camera
        String text = e.text().substring(0, Math.max(0, shown));
        // Wraps at 180 text units, which at scale 0.32 is about 58 blocks.
        List<FormattedCharSequence> lines = font.m_92923_(Component.m_237113_(text), 180);
        float s = 0.32f;
        ps.m_85836_();
        // The head pose has been popped, so this offset is 24 world blocks below the origin,
        // unaffected by the fade or the glitch.
        ps.m_252880_(0, -24f, 0);
        ps.m_252781_(f_114476_.m_253208_());
        // The negative X and Y flip the text's down-positive glyph space to world orientation.
        ps.m_85841_(-s, -s, s);
        Matrix4f tm = ps.m_85850_().m_252922_();
        // A floor of 8 keeps the alpha byte above zero; it is shifted into the top byte of an ARGB
        // colour.
        int alpha = Math.max(8, (int) (255f * in * flick)) << 24;
        String who = "<" + e.who() + ">";
        // The name is centred and placed 12 units above the first message line.
        font.m_271703_(who, -font.m_92895_(who) / 2f, -12f, alpha | 0xc080ff, false, tm, buf,
            Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
        for (int i = 0; i < lines.size(); i++) {
            FormattedCharSequence line = lines.get(i);
            font.m_272191_(line, -font.m_92724_(line) / 2f, i * 10,
                alpha | 0x9fe0ff, false, tm, buf, Font.DisplayMode.SEE_THROUGH,
                0x30102040, 0xF000F0);
        }
        ps.m_85849_();

        super.m_7392_(e, yaw, partial, ps, buf, light);
    }

    /**
     * Draws a unit sphere scaled per axis. It pushes and pops its own transform and resets the
     * drawer's pose, so the caller's matrix is current again afterwards.
     */
    private static void ellipsoid(PoseStack ps, float x, float y, float z,
                                  float rx, float ry, float rz, TextureAtlasSprite sp) {
        ps.m_85836_();
        ps.m_252880_(x, y, z);
        ps.m_85841_(rx, ry, rz);
        DRAW.pose(ps);
        DRAW.sphere(0, 0, 0, 1f, -90f, 90f, 0f, 360f, 12, 20, sp, 0.25f);
        ps.m_85849_();
        DRAW.pose(ps);
    }

    /**
     * Horizontal band of 32 segments, each drawn with both windings so it shows from either side.
     */
    private static void band(VertexConsumer vc, Matrix4f m, float r, float y, float h,
                             float[] c, float alpha) {
        int seg = 32;
        for (int i = 0; i < seg; i++) {
            double a0 = i * Math.PI * 2 / seg;
            double a1 = (i + 1) * Math.PI * 2 / seg;
            Vec3 p0 = new Vec3(Math.cos(a0) * r, y - h, Math.sin(a0) * r);
            Vec3 p1 = new Vec3(Math.cos(a1) * r, y - h, Math.sin(a1) * r);
            Vec3 p2 = new Vec3(Math.cos(a1) * r, y + h, Math.sin(a1) * r);
            Vec3 p3 = new Vec3(Math.cos(a0) * r, y + h, Math.sin(a0) * r);
            OrbitalStrikeRenderer.quad(vc, m, p0, p1, p2, p3, c, alpha);
            OrbitalStrikeRenderer.quad(vc, m, p3, p2, p1, p0, c, alpha);
        }
    }

    @Override
    public ResourceLocation m_5478_(SkyHologramEntity e) {
        return InventoryMenu.f_39692_;
    }
}
