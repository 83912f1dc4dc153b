package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.client.BoxDraw;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Shared block-built geometry for the orbital set-piece: the satellite, the
 * large satellite, the launch rocket, and the launch gantry. Everything is
 * drawn from tinted boxes, rings, cones and discs on plain block textures.
 */
final class SatModel {
    private SatModel() {
    }

    /**
     * One instance serves every model here, so each method begins its own buffer and sets the tint
     * back to white before returning.
     */
    private static final BoxDraw DRAW = new BoxDraw(1f);

    private static TextureAtlasSprite sprite(String id) {
        return BoxDraw.sprite(id);
    }

    /**
     * Solar panels per wing: {@code deploy} 0 is folded against the arm, 1 is
     * fully spread.
     */
    static final int PANELS = 4;

    static final float PANEL_W = 2.0f, PANEL_D = 1.7f, BODY_W = 1.6f;

    /**
     * Satellite body with two wings of solar panels. {@code health} below 0.4
     * greys the cells.
     */
    static void satellite(PoseStack pose, MultiBufferSource buf, int light, float deploy,
                          boolean sparking, float health, boolean jammed, float t) {
        // Defaulted form: the plain lifter.
        satellite(pose, buf, light, deploy, sparking, health, jammed, t, false);
    }

    static void satellite(PoseStack pose, MultiBufferSource buf, int light, float deploy,
                          boolean sparking, float health, boolean jammed, float t, boolean relay) {
        TextureAtlasSprite gold = sprite("minecraft:block/gold_block");
        TextureAtlasSprite iron = sprite("minecraft:block/iron_block");
        TextureAtlasSprite lapis = sprite("minecraft:block/lapis_block");
        TextureAtlasSprite glow = sprite("minecraft:block/white_concrete");

        // This first pass uses the caller's light; the full-bright pass below opens a second
        // buffer.
        DRAW.begin(buf.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_)), pose, light);
        final float h = 0.8f; // body half-width

        // Lifter: gold body + iron cradle. Relay: steel body, blue band and a
        // turning radar dish on a short mast.
        if (relay) {
            // Every pose change in this class is followed by DRAW.pose(pose); keep that pairing
            // when adding transforms.
            DRAW.tint(0.88f, 0.90f, 0.95f, 1);
            DRAW.box(-h, 0.2f, -h, h, 1.6f, h, iron);
            DRAW.tint(0.30f, 0.50f, 0.90f, 1);
            DRAW.box(-h - 0.1f, 0.75f, -0.2f, h + 0.1f, 1.05f, 0.2f, iron);
            DRAW.tint(0.25f, 0.25f, 0.30f, 1);
            DRAW.ring(0, 0, 0, 0.40f, -0.05f, 0.25f, 12, iron);
            DRAW.tint(0.8f, 0.8f, 0.85f, 1);
            DRAW.box(-0.07f, 1.60f, -0.07f, 0.07f, 2.00f, 0.07f, iron);
            // Dish on top of the mast: slow spin about Y, tipped so it sweeps
            // the sky, with a feed rod at its centre.
            pose.m_85836_();
            pose.m_252880_(0.0f, 2.0f, 0.0f);
            pose.m_252781_(Axis.f_252436_.m_252977_(t * 0.6f));
            pose.m_252781_(Axis.f_252529_.m_252977_(25.0f));
            DRAW.pose(pose);
            DRAW.tint(0.92f, 0.93f, 0.97f, 1);
            DRAW.cone(0.0f, 0.0f, 0.15f, 1.15f, 0.0f, 0.45f, 16, 0.0f, iron);
            DRAW.disc(0.0f, 0.0f, 0.0f, 0.16f, 0.01f, 16, 0.0f, iron);
            DRAW.tint(0.6f, 0.6f, 0.65f, 1);
            DRAW.box(-0.03f, 0.05f, -0.03f, 0.03f, 0.75f, 0.03f, iron);
            pose.m_85849_();
            DRAW.pose(pose);
        } else {
            DRAW.tint(1.0f, 0.9f, 0.55f, 1);
            DRAW.box(-h, 0.2f, -h, h, 1.6f, h, gold);
            DRAW.tint(0.85f, 0.85f, 0.9f, 1);
            DRAW.box(-h - 0.1f, 0.75f, -0.2f, h + 0.1f, 1.05f, 0.2f, iron);
            DRAW.tint(0.35f, 0.35f, 0.4f, 1);
            DRAW.ring(0, 0, 0, 0.55f, 0.0f, 0.25f, 12, iron);
            DRAW.tint(0.8f, 0.8f, 0.85f, 1);
            DRAW.box(-0.05f, 1.60f, -0.05f, 0.05f, 2.40f, 0.05f, iron);
        }

        // Two wings (+x and -x), each an arm with a row of panels
        float cR, cG, cB;
        // Low health overrides the relay's teal.
        if (health < 0.4f) {
            cR = 0.25f; cG = 0.25f; cB = 0.35f;
        } else if (relay) {
            cR = 0.12f; cG = 0.55f; cB = 0.70f; // cooler teal cells on the relay
        } else {
            cR = 0.12f; cG = 0.28f; cB = 0.75f; // lapis
        }
        float fR = relay ? 0.85f : 1.0f, fG = relay ? 0.87f : 0.82f,
              fB = relay ? 0.92f : 0.35f; // steel-grey frame on the relay, gold on the lifter
        for (int side = -1; side <= 1; side += 2) {
            DRAW.tint(0.8f, 0.8f, 0.85f, 1);
            // The arm reaches x 1.1 when folded and 1.5 when deployed.
            float x0 = h + 0.3f + 0.4f * deploy;
            box(side, h, x0, 0.85f, 0.95f, -0.08f, 0.08f, iron); // arm from the body to the first panel
            for (int i = 0; i < PANELS; i++) {
                // Staggered start: panel i begins to move only once deploy passes 0.15 * i. At
                // deploy 0.5 the four values of k are 1, 1, 0.896 and 0.104, and the last panel is
                // fully out from deploy 0.7.
                float k = Mth.m_14036_(deploy * PANELS - i * 0.6f, 0f, 1f);
                k = k * k * (3 - 2 * k); // smoothstep per section, staggered
                // At k 0 every panel sits at x0, stacked. At k 1 the panels are PANEL_W apart, and
                // the 0.06 trimmed from b leaves a gap between them.
                float a = x0 + i * PANEL_W * k;
                float b = a + PANEL_W - 0.06f;
                // The lift is 0.06 * i when folded and drops to 0 when spread, so stacked panels
                // never take the same space.
                float yf = 0.9f + (1 - k) * 0.06f * i; // folded panels stack slightly higher
                // gold or steel panel frame
                DRAW.tint(fR, fG, fB, 1);
                box(side, a, b, yf - 0.05f, yf + 0.05f, -PANEL_D / 2, PANEL_D / 2, relay ? iron : gold);
                // lapis / teal cells
                DRAW.tint(cR, cG, cB, 1);
                // The cells are 0.01 thicker than the frame, and the seam below is 0.005 thicker
                // again, so each layer's faces sit just outside the one beneath instead of
                // coinciding.
                box(side, a + 0.08f, b - 0.08f, yf - 0.06f, yf + 0.06f, -PANEL_D / 2 + 0.08f, PANEL_D / 2 - 0.08f, lapis);
                // centre seam (gold or steel strip)
                DRAW.tint(fR, fG, fB, 1);
                box(side, a + 0.08f, b - 0.08f, yf - 0.065f, yf + 0.065f, -0.03f, 0.03f, relay ? iron : gold);
            }
        }

        // Full-bright pass: pulsing ring under the body, plus the blink
        // lights (green side lights on the relay, red mast tip on the lifter).
        DRAW.begin(buf.m_6299_(RenderType.m_234338_(InventoryMenu.f_39692_)), pose, 15728880);
        // blink runs from 0.2 to 1.0, so the ring's alpha runs from 0.17 to 0.85.
        float blink = 0.6f + 0.4f * Mth.m_14031_(t * 0.15f);
        if (relay) {
            DRAW.tint(0.30f, 0.70f, 1.0f, 0.85f * blink);
            DRAW.ring(0, 0, 0, 0.25f, -0.09f, -0.03f, 12, glow);
            if (sparking) {
                DRAW.tint(0.30f, 1.0f, 0.50f, 1);
                DRAW.box(-h - 0.12f, 1.45f, -0.08f, -h, 1.6f, 0.08f, glow);
                DRAW.box(h, 1.45f, -0.08f, h + 0.12f, 1.6f, 0.08f, glow);
            }
        } else {
            DRAW.tint(1.0f, 0.15f, 0.1f, 0.85f * blink);
            DRAW.ring(0, 0, 0, 0.38f, -0.04f, 0.02f, 12, glow);
            if (sparking) {
                DRAW.tint(1.0f, 0.1f, 0.1f, 1);
                DRAW.box(-0.12f, 2.40f, -0.12f, 0.12f, 2.64f, 0.12f, glow);
            }
        }
        // jam visual: pulsing cyan-blue shell around the body
        if (jammed) {
            // The shell's alpha pulses between 0.05 and 0.65.
            DRAW.tint(0.5f, 0.85f, 1.0f, 0.35f + 0.3f * Mth.m_14031_(t * 1.3f));
            DRAW.box(-h - 0.05f, 0.15f, -h - 0.05f, h + 0.05f, 1.65f, h + 0.05f, glow);
        }
        // Leave the shared tint white for the next model drawn.
        DRAW.tint(1, 1, 1, 1);
    }

    /**
     * Large satellite drawn at 3x scale: a core tower inside a slowly turning
     * ring with eight spokes of solar panels. {@code power} (clamped to 0..1)
     * brightens the core glow and speeds up its pulse.
     */
    static void mega(PoseStack pose, MultiBufferSource buf, int light, float deploy,
                     boolean sparking, float health, boolean jammed, float t,
                     float power) {
        mega(pose, buf, light, deploy, sparking, health, jammed, t, power, false);
    }

    static void mega(PoseStack pose, MultiBufferSource buf, int light, float deploy,
                     boolean sparking, float health, boolean jammed, float t,
                     float power, boolean relay) {
        // relay swaps the gold sprite for iron; tintFrame supplies the matching colour.
        TextureAtlasSprite gold = sprite(relay ? "minecraft:block/iron_block" : "minecraft:block/gold_block");
        TextureAtlasSprite iron = sprite("minecraft:block/iron_block");
        TextureAtlasSprite lapis = sprite("minecraft:block/lapis_block");
        TextureAtlasSprite dark = sprite("minecraft:block/black_concrete");
        TextureAtlasSprite glow = sprite("minecraft:block/white_concrete");

        pose.m_85836_();
        pose.m_85841_(3f, 3f, 3f);
        DRAW.begin(buf.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_)), pose, light);

        if (relay) {
            DRAW.tint(0.9f, 0.92f, 0.97f, 1);
        } else {
            DRAW.tint(1.0f, 0.88f, 0.50f, 1); // core tower sheathing
        }
        DRAW.ring(0, 0, 0, 1.10f, 0.20f, 2.20f, 16, gold);
        DRAW.tint(0.82f, 0.82f, 0.88f, 1);
        DRAW.ring(0, 0, 0, 1.15f, 0.55f, 0.70f, 16, iron); // lower band
        DRAW.ring(0, 0, 0, 1.15f, 1.70f, 1.85f, 16, iron); // upper band
        if (relay) {
            DRAW.tint(0.8f, 0.82f, 0.88f, 1);
        } else {
            DRAW.tint(0.85f, 0.75f, 0.40f, 1); // tapered top
        }
        DRAW.cone(0, 0, 1.10f, 0.35f, 2.20f, 2.70f, 16, 0.0f, gold);
        DRAW.tint(0.30f, 0.30f, 0.35f, 1); // base collar
        DRAW.ring(0, 0, 0, 1.35f, -0.15f, 0.20f, 20, iron);
        DRAW.tint(0.15f, 0.15f, 0.18f, 1); // dark rim under the collar
        DRAW.ring(0, 0, 1.0f, 1.4f, -0.35f, -0.10f, 20, dark);
        DRAW.tint(0.80f, 0.80f, 0.85f, 1); // mast + cross bar
        DRAW.box(-0.06f, 2.70f, -0.06f, 0.06f, 3.60f, 0.06f, iron);
        DRAW.box(-0.40f, 3.20f, -0.03f, 0.40f, 3.26f, 0.03f, iron);

        if (relay) {
            // Large radar dish on the mast: slow spin about Y, tipped so it
            // sweeps the sky, with a feed rod and a dark cap at its centre.
            pose.m_85836_();
            pose.m_252880_(0.0f, 3.0f, 0.0f);
            pose.m_252781_(Axis.f_252436_.m_252977_(t * 0.4f));
            pose.m_252781_(Axis.f_252529_.m_252977_(30.0f));
            DRAW.pose(pose);
            DRAW.tint(0.93f, 0.94f, 0.98f, 1);
            DRAW.cone(0.0f, 0.0f, 0.25f, 2.10f, 0.0f, 0.80f, 24, 0.0f, iron);
            DRAW.disc(0.0f, 0.0f, 0.0f, 0.26f, 0.01f, 24, 0.0f, iron);
            DRAW.tint(0.60f, 0.60f, 0.66f, 1);
            DRAW.box(-0.05f, 0.05f, -0.05f, 0.05f, 1.30f, 0.05f, iron);
            DRAW.box(-0.15f, 1.30f, -0.15f, 0.15f, 1.45f, 0.15f, dark);
            pose.m_85849_();
            DRAW.pose(pose);
        }

        // slowly turning outer ring with its spokes and panels
        pose.m_85836_();
        // The spokes, panels and outer ring all turn together inside this pose.
        pose.m_252781_(Axis.f_252436_.m_252977_(t * 0.15f));
        DRAW.pose(pose);
        DRAW.tint(0.85f, 0.86f, 0.90f, 1);
        DRAW.ring(0, 0, 2.50f, 2.85f, 1.05f, 1.35f, 40, iron);
        tintFrame(relay);
        DRAW.ring(0, 0, 2.45f, 2.90f, 1.15f, 1.25f, 40, gold);

        // solar cells, greyed when health is low
        float cR = health < 0.4f ? 0.25f : 0.12f;
        float cG = health < 0.4f ? 0.25f : 0.28f;
        float cB = health < 0.4f ? 0.35f : 0.75f;
        // There are eight directions 45 degrees apart; the even ones (0, 90, 180, 270) also get a
        // spoke.
        for (int w = 0; w < 8; w++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(w * 45f));
            DRAW.pose(pose);
            if (w % 2 == 0) { // every other direction gets a spoke from core to ring
                DRAW.tint(0.75f, 0.75f, 0.80f, 1);
                DRAW.box(1.10f, 1.12f, -0.08f, 2.50f, 1.28f, 0.08f, iron);
            }
            // At deploy 0 the panels start at 2.85, the ring's outer value, and at deploy 1 they
            // start at 3.15.
            float x0 = 2.85f + 0.30f * deploy;
            for (int i = 0; i < 3; i++) {
                float k = Mth.m_14036_(deploy * 3 - i * 0.6f, 0f, 1f);
                k = k * k * (3 - 2 * k);
                float a = x0 + i * 1.60f * k, b = a + 1.55f;
                // The half-depths are 0.55, 0.67 and 0.79.
                float dz = 0.55f + 0.12f * i; // outer panels are wider
                float yf = 1.20f + (1 - k) * 0.05f * i;
                tintFrame(relay);
                DRAW.box(a, yf - 0.05f, -dz, b, yf + 0.05f, dz, gold); // panel frame
                DRAW.tint(cR, cG, cB, 1);
                DRAW.box(a + 0.07f, yf - 0.06f, -dz + 0.07f, b - 0.07f, yf + 0.06f, dz - 0.07f, lapis);
                tintFrame(relay);
                DRAW.box(a + 0.07f, yf - 0.065f, -0.03f, b - 0.07f, yf + 0.065f, 0.03f, gold); // centre seam
            }
            pose.m_85849_();
            DRAW.pose(pose);
        }
        pose.m_85849_();
        DRAW.pose(pose);

        // Full-bright glow under the core; brighter with more power.
        DRAW.begin(buf.m_6299_(RenderType.m_234338_(InventoryMenu.f_39692_)), pose, 15728880);
        // A power of 2 clamps to 1, giving an alpha of 0.95 * chase. The pulse rate runs from 0.08
        // at power 0 to 0.33 at power 1.
        float power01 = Mth.m_14036_(power, 0f, 1f);
        float chase = 0.55f + 0.45f * Mth.m_14031_(t * (0.08f + 0.25f * power01)); // pulses faster as power rises
        if (relay) {
            DRAW.tint(0.30f, 1.0f, 0.85f, (0.35f + 0.60f * power01) * chase);
        } else {
            DRAW.tint(0.25f, 0.60f, 1.0f, (0.35f + 0.60f * power01) * chase);
        }
        DRAW.ring(0, 0, 0, 1.0f, -0.30f, -0.20f, 20, glow);
        DRAW.tint(0.70f, 0.90f, 1.0f, 0.5f + 0.5f * power01);
        DRAW.ring(0, 0, 0, 0.45f, -0.33f, -0.29f, 14, glow); // core

        // Running lights around the turning ring: a group of three lit lights
        // steps along every 4 ticks.
        pose.m_85836_();
        // This uses the same t * 0.15 turn as the outer ring, so the lights stay on it; change
        // both together.
        pose.m_252781_(Axis.f_252436_.m_252977_(t * 0.15f));
        DRAW.pose(pose);
        int chaseSlot = 16;
        for (int i = 0; i < chaseSlot; i++) {
            // Three of the 16 lights are lit, and the step advances every 4 ticks. At t 0 lights
            // 0, 1 and 2 are lit; at t 4 lights 15, 0 and 1 are lit.
            boolean on = ((int) (t / 4) + i) % chaseSlot < 3;
            double a = Math.toRadians(i * (360.0 / chaseSlot));
            float rx = (float) Math.cos(a) * 2.90f, rz = (float) Math.sin(a) * 2.90f;
            DRAW.tint(0.40f, 0.75f, 1.0f, on ? 1.0f : 0.35f);
            DRAW.box(rx - 0.06f, 1.12f, rz - 0.06f, rx + 0.06f, 1.28f, rz + 0.06f, glow);
        }
        pose.m_85849_();
        DRAW.pose(pose);

        if (sparking) {
            DRAW.tint(1.0f, 0.1f, 0.1f, 1);
            if (relay) { // red light above the dish
                DRAW.box(-0.10f, 4.15f, -0.10f, 0.10f, 4.35f, 0.10f, glow);
            } else {
                DRAW.box(-0.12f, 3.60f, -0.12f, 0.12f, 3.84f, 0.12f, glow);
            }
        }
        // jam visual: pulsing cyan-blue shell around the core tower
        if (jammed) {
            DRAW.tint(0.5f, 0.85f, 1.0f, 0.35f + 0.3f * Mth.m_14031_(t * 1.3f));
            DRAW.ring(0, 0, 0, 1.2f, 0.15f, 2.3f, 16, glow);
        }
        DRAW.tint(1, 1, 1, 1);
        pose.m_85849_();
    }

    /** Frame paint: gold on the lifter, pale steel on the relay build. */
    private static void tintFrame(boolean relay) {
        if (relay) {
            DRAW.tint(0.85f, 0.87f, 0.93f, 1);
        } else {
            DRAW.tint(1.0f, 0.82f, 0.35f, 1);
        }
    }

    /** A deploying panel's arm/cell box, mirrored to the negative-x side. */
    private static void box(int side, float a, float b, float y0, float y1,
                            float z0, float z1, TextureAtlasSprite tx) {
        if (side > 0) {
            DRAW.box(a, y0, z0, b, y1, z1, tx);
        } else {
            // The mirrored box swaps and negates the ends so that min stays below max.
            DRAW.box(-b, y0, z0, -a, y1, z1, tx);
        }
    }

    /**
     * Launch rocket: {@code open} 0 = nose fairings closed, 1 = fairings swung
     * fully outward with a small satellite showing inside. {@code ignition}
     * shows the engine flame.
     */
    static void rocket(PoseStack pose, MultiBufferSource buf, int light, float open,
                       boolean ignition, float t) {
        TextureAtlasSprite white = sprite("minecraft:block/white_concrete");
        TextureAtlasSprite gold = sprite("minecraft:block/gold_block");
        TextureAtlasSprite iron = sprite("minecraft:block/iron_block");
        TextureAtlasSprite dark = sprite("minecraft:block/black_concrete");

        DRAW.begin(buf.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_)), pose, light);

        // Engine bell + body
        DRAW.tint(0.3f, 0.3f, 0.32f, 1);
        DRAW.ring(0, 0, 0, 0.32f, 0.0f, 0.15f, 12, dark); // nozzle
        DRAW.ring(0, 0, 0, 0.24f, 0.15f, 0.30f, 12, iron); // engine housing
        DRAW.tint(0.95f, 0.95f, 0.97f, 1);
        DRAW.ring(0, 0, 0, 0.45f, 0.3f, 2.6f, 16, white);
        DRAW.tint(1.0f, 0.82f, 0.35f, 1);
        DRAW.ring(0, 0, 0, 0.47f, 0.6f, 0.75f, 16, gold);
        DRAW.ring(0, 0, 0, 0.47f, 2.35f, 2.50f, 16, gold);
        DRAW.tint(0.25f, 0.35f, 0.75f, 1);
        for (int i = 0; i < 4; i++) { // four fins at the diagonals
            pose.m_85836_();
            // The fins sit at 45, 135, 225 and 315 degrees.
            pose.m_252781_(Axis.f_252436_.m_252977_(45 + i * 90));
            DRAW.pose(pose);
            DRAW.box(0.40f, 0.30f, -0.04f, 0.85f, 1.10f, 0.04f, iron);
            pose.m_85849_();
        }
        // DRAW gets the restored pose once, after the last fin.
        DRAW.pose(pose);

        // Fairings: two halves hinged at the body's top edge, swinging outward
        for (int side = -1; side <= 1; side += 2) {
            pose.m_85836_();
            // The hinge is moved to the body's top outer edge, turned about Z, then moved back, so
            // each half pivots on that edge. The -side sign makes both halves lean away from the
            // centre, up to 70 degrees at open 1.
            pose.m_252880_(side * 0.45f, 2.6f, 0);
            pose.m_252781_(Axis.f_252403_.m_252977_(-side * 70f * open)); // outward lean
            pose.m_252880_(-side * 0.45f, 0, 0);
            DRAW.pose(pose);
            DRAW.tint(0.95f, 0.95f, 0.97f, 1);
            float x0 = side < 0 ? -0.45f : 0.0f, x1 = side < 0 ? 0.0f : 0.45f;
            DRAW.box(x0, 0, -0.45f, x1, 0.9f, 0.45f, white);
            // The tiers narrow to 0.66 and then 0.33 of the half-width to form the nose taper.
            DRAW.box(x0 * 0.66f, 0.9f, -0.30f, x1 * 0.66f, 1.3f, 0.30f, white);
            DRAW.box(x0 * 0.33f, 1.3f, -0.15f, x1 * 0.33f, 1.6f, 0.15f, white);
            pose.m_85849_();
        }
        DRAW.pose(pose);

        // Open: reveal a small folded satellite on top of the body
        if (open > 0.0f) {
            pose.m_85836_();
            pose.m_252880_(0.0f, 2.6f, 0.0f);
            pose.m_85841_(0.35f, 0.35f, 0.35f);
            // With deploy 0 the panels are folded, and the lifter look is used.
            satellite(pose, buf, light, 0, false, 1.0f, false, t);
            pose.m_85849_();
            // The nested satellite call switches DRAW to its own buffers and finishes on the
            // full-bright one. Begin the lit buffer again so anything drawn after this uses the
            // given light.
            DRAW.begin(buf.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_)), pose, light);
        }

        if (ignition) {
            DRAW.begin(buf.m_6299_(RenderType.m_234338_(InventoryMenu.f_39692_)), pose, 15728880);
            // f runs from 0.6 to 1.0, so the outer flame reaches 0.84 to 1.40 below the nozzle.
            float f = 0.8f + 0.2f * Mth.m_14031_(t * 2.1f);
            DRAW.tint(1.0f, 0.75f, 0.25f, 0.9f);
            DRAW.ring(0, 0, 0, 0.22f * f, -1.40f * f, 0.05f, 10, white);
            DRAW.tint(1.0f, 0.95f, 0.70f, 1);
            DRAW.ring(0, 0, 0, 0.12f, -0.7f * f, 0.05f, 8, white);
        }
        DRAW.tint(1, 1, 1, 1);
    }

    /** Two towers with two service arms each; {@code arms} 0..1 swings the arms up to 80 degrees. */
    static void gantry(PoseStack pose, MultiBufferSource buf, int light, float arms) {
        TextureAtlasSprite iron = sprite("minecraft:block/iron_block");
        TextureAtlasSprite red = sprite("minecraft:block/red_concrete");
        DRAW.begin(buf.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_)), pose, light);
        for (int side = -1; side <= 1; side += 2) {
            DRAW.tint(0.75f, 0.75f, 0.8f, 1);
            // The towers stand at x ±1.15.
            float x = side * 1.15f;
            DRAW.box(x - 0.12f, 0, -0.12f, x + 0.12f, 3.4f, 0.12f, iron);
            for (int k = 0; k < 2; k++) { // two arms per tower, each swinging about its base
                float y = 1.4f + k * 1.4f;
                pose.m_85836_();
                pose.m_252880_(x, y, 0);
                // Each arm turns about its tower's Y axis by side * 80 * arms, so the two towers
                // swing in opposite directions.
                pose.m_252781_(Axis.f_252436_.m_252977_(side * 80f * arms));
                DRAW.pose(pose);
                DRAW.tint(0.85f, 0.2f, 0.15f, 1);
                // Each arm is 0.65 long and reaches from its tower toward the centre.
                float ax = side < 0 ? 0.0f : -0.65f, bx = side < 0 ? 0.65f : 0.0f;
                DRAW.box(ax, -0.06f, -0.06f, bx, 0.06f, 0.06f, red);
                pose.m_85849_();
                DRAW.pose(pose);
            }
        }
        DRAW.tint(1, 1, 1, 1);
    }
}
