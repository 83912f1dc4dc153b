package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.warsuit.WarsuitItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the suit as textured boxes (block-atlas sprites) attached to the wearer's own humanoid
 * model parts, in three passes: {@link #SOLID solid armor plates}, {@link #GLOW emissive lamps and
 * jet flames}, and {@link #GLASS translucent helmet dome and visor} last.
 *
 * <p>Added to every player skin and to a fixed set of mobs whose renderer uses a humanoid model.
 * First-person arms are drawn from the arm render hook at the bottom when the chest piece is worn.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class WarsuitLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    /** Tint colors (RGB). */
    static final int TEAL_GLOW = 0x6FF5FF;
    static final int AMBER = 0xFFB040; // eye lamp

    /**
     * One shared drawer for every entity and pass, so every part pushes its own pose and re-arms
     * it after popping, and every glow step resets the tint.
     */
    private static final BoxDraw DRAW = new BoxDraw(16.0F);

    /**
     * Pass order matters: translucent glass is drawn last so it blends over the solid plates and
     * lamps already in the buffers.
     */
    private static final int SOLID = 0, GLOW = 1, GLASS = 2;

    public WarsuitLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            PlayerRenderer r = event.getSkin(skin);
            // Every player skin gets the layer; a missing renderer for a skin name is skipped.
            if (r != null) r.m_115326_(new WarsuitLayer<>(r));
        }
        for (EntityType<?> type :
                new EntityType<?>[] {
                    EntityType.f_20529_,
                    EntityType.f_20501_,
                    EntityType.f_20458_,
                    EntityType.f_20562_,
                    EntityType.f_20524_,
                    EntityType.f_20481_,
                    EntityType.f_20497_,
                    EntityType.f_20511_,
                    EntityType.f_20531_,
                    EntityType.f_20512_,
                    EntityType.f_20530_,
                    EntityType.f_20454_
                }) {
            // Only renderers whose model is humanoid get the layer, since the boxes are attached
            // to humanoid head, body, arm and leg parts.
            addTo(event, type);
        }
    }

    private static void addTo(EntityRenderersEvent.AddLayers event, EntityType type) {
        LivingEntityRenderer lr = event.getRenderer(type);
        // A mob whose renderer is absent or uses a non-humanoid model is silently left without the
        // suit.
        if (lr != null && lr.m_7200_() instanceof HumanoidModel) {
            lr.m_115326_(new WarsuitLayer<>(lr));
        }
    }

    private static boolean wears(LivingEntity e, EquipmentSlot slot) {
        return WarsuitItem.is(e.m_6844_(slot));
    }

    @Override
    public void m_6494_(
            PoseStack ps,
            MultiBufferSource buf,
            int light,
            T e,
            float limbSwing,
            float limbSwingAmount,
            float partial,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        // Nothing is drawn for an invisible wearer.
        if (e.m_20145_()) return;
        boolean head = wears(e, EquipmentSlot.HEAD);
        boolean chest = wears(e, EquipmentSlot.CHEST);
        boolean legs = wears(e, EquipmentSlot.LEGS);
        boolean feet = wears(e, EquipmentSlot.FEET);
        // With no suit piece worn, the three passes and their buffer lookups are skipped entirely.
        if (!head && !chest && !legs && !feet) return;

        M model = m_117386_();
        // The hurt and white-flash overlay is computed once per entity and applied to every pass.
        int overlay = LivingEntityRenderer.m_115338_(e, 0.0F);

        // Per-entity animation inputs, read once and shared by every pass:
        //  - visor: how far the visor is swung up (0 = down).
        float visor = WarsuitFittingFx.visor(e.m_19879_(), partial);
        // Launcher pod displacement.
        float pop = WarsuitClient.pop(e.m_19879_(), partial);
        // Jets: already firing, or a burst from the fitting effect.
        boolean jets = WarsuitClient.jets(e.m_19879_()) || WarsuitFittingFx.jetsBurst(e.m_19879_(), partial);
        // Lights the right wrist emitter.
        boolean spray = WarsuitClient.spraying(e.m_19879_());
        // All flicker and blink cycles are driven by age plus partial tick, so they run smoothly
        // between ticks.
        float t = ageInTicks;

        // The sprite lookup is done once per entity and shared by all three passes.
        Parts s = new Parts();
        for (int k = SOLID; k <= GLASS; k++) {
            // The loop variable is copied into an effectively final local so the lambdas below can
            // capture it.
            int pass = k;
            RenderType type =
                    switch (pass) {
                        case SOLID -> RenderType.m_110458_(InventoryMenu.f_39692_);
                        case GLOW ->
                            RenderType.m_234338_(InventoryMenu.f_39692_); // emissive
                        default -> RenderType.m_110473_(InventoryMenu.f_39692_);
                    };
            // The glow pass uses full block and sky light (0x00F000F0) so lamps stay bright in the
            // dark; the other passes use the world light.
            DRAW.begin(buf.m_6299_(type), ps, pass == GLOW ? 0x00F000F0 : light)
                    .overlay(overlay)
                    .tint(1.0F, 1.0F, 1.0F, 1.0F);

            if (head) part(ps, model.f_102808_, () -> helmet(ps, s, pass, visor, t));
            if (chest) {
                part(ps, model.f_102810_, () -> torso(ps, s, pass, pop, t));
                part(ps, model.f_102811_, () -> arm(s, pass, +1, spray, t));
                // The left arm never shows the wrist emitter.
                part(ps, model.f_102812_, () -> arm(s, pass, -1, false, t));
            }
            if (legs) {
                // The belt hangs on the body part, so it follows the torso, not the legs.
                part(ps, model.f_102810_, () -> belt(s, pass));
                part(ps, model.f_102813_, () -> thigh(s, pass));
                part(ps, model.f_102814_, () -> thigh(s, pass));
            }
            if (feet) {
                part(ps, model.f_102813_, () -> boot(s, pass, jets, t, 0.0F));
                // The second boot gets a phase offset of 1.7 so the two jet flames don't flicker
                // in step.
                part(ps, model.f_102814_, () -> boot(s, pass, jets, t, 1.7F)); // detuned pair
            }
        }
        // Each builder resets the tint itself; this is a final reset in case a builder returned
        // while a color was still set.
        DRAW.tint(1.0F, 1.0F, 1.0F, 1.0F); // reset the shared tint
    }

    /** Push one body part's pose into the stack, let {@code draw} place its segments, pop. */
    private static void part(PoseStack ps, ModelPart p, Runnable draw) {
        ps.m_85836_();
        p.m_104299_(ps);
        // Segment coordinates are model pixels, 16 to a block, so a 6-pixel radius comes out as
        // 0.375 blocks.
        ps.m_85841_(1.0F / 16, 1.0F / 16, 1.0F / 16); // model pixels → blocks
        DRAW.pose(ps);
        draw.run();
        ps.m_85849_();
        // After the pop, the drawer is pointed back at the outer pose; otherwise the next part
        // would be drawn with the popped matrix.
        DRAW.pose(ps); // re-arm the shared pose for the next part
    }

    /** The block-atlas sprites used as suit materials. */
    static final class Parts {
        final TextureAtlasSprite plate = BoxDraw.sprite("minecraft:block/oxidized_cut_copper");
        final TextureAtlasSprite plateDark = BoxDraw.sprite("minecraft:block/weathered_cut_copper");
        final TextureAtlasSprite purple = BoxDraw.sprite("minecraft:block/amethyst_block");
        final TextureAtlasSprite joint = BoxDraw.sprite("minecraft:block/polished_blackstone");
        final TextureAtlasSprite steel = BoxDraw.sprite("minecraft:block/iron_block");
        final TextureAtlasSprite glass = BoxDraw.sprite("minecraft:block/white_stained_glass");
        final TextureAtlasSprite visor = BoxDraw.sprite("minecraft:block/orange_stained_glass");
        final TextureAtlasSprite light = BoxDraw.sprite("minecraft:block/white_concrete"); // tinted for glow
    }

    // ---- segment builders. Coordinates are model pixels, local to the body part they are
    //      drawn on. Symmetric parts get a sign parameter. ----

    /** Mirrored box: flips x by {@code side}, then re-orders min/max. */
    private static void mbox(
            float side, float x0, float y0, float z0, float x1, float y1, float z1, TextureAtlasSprite s) {
        // For side = -1 the box -6.9..-5.8 becomes 5.8..6.9; min and max are taken again because
        // the flip reverses the order.
        float a = x0 * side, b = x1 * side;
        DRAW.box(Math.min(a, b), y0, z0, Math.max(a, b), y1, z1, s);
    }

    private static void helmet(PoseStack ps, Parts s, int pass, float visorUp, float t) {
        if (pass == SOLID) {
            DRAW.ring(0, 0, 3.6F, 5.8F, -0.8F, 1.2F, 16, s.plateDark); // collar ring
            DRAW.ring(0, 0, 5.75F, 6.0F, -0.3F, 0.5F, 16, s.purple); // collar band
            DRAW.box(-0.6F, -2.4F, 4.4F, 0.6F, 0.2F, 6.2F, s.plate); // ridge…
            for (int side = -1; side <= 1; side += 2) { // …and side fins, both sides
                mbox(side, -6.9F, -5.6F, -1.4F, -5.8F, -2.8F, 1.4F, s.plate);
                mbox(side, -7.1F, -5.0F, -0.8F, -6.9F, -3.4F, 0.8F, s.purple);
            }
        } else if (pass == GLOW) {
            // side lamp pair on one slow common cycle
            float blink = 0.6F + 0.4F * Mth.m_14031_(t * 0.25F);
            // blink runs between 0.2 and 1.0, and both lamps share it so they pulse together.
            DRAW.tint(AMBER, blink);
            for (int side = -1; side <= 1; side += 2) {
                mbox(side, -6.8F, -4.8F, -1.6F, -6.0F, -4.0F, -1.4F, s.light);
            }
            DRAW.tint(TEAL_GLOW, 0.9F);
            DRAW.box(-2.4F, -0.6F, -5.9F, 2.4F, -0.2F, -5.7F, s.light);
            DRAW.tint(1.0F, 1.0F, 1.0F, 1.0F);
        } else {
            // Glass dome, then the visor, hinged about the X axis at the dome's center height.
            DRAW.tint(0xC8F6FF, 0.32F); // smoked glass
            // The dome and the visor pivot share the center at y = -4.2, so the visor swings about
            // the dome's center.
            DRAW.sphere(0, -4.2F, 0, 6.0F, -45, 90, -180, 180, 7, 16, s.glass, 0.10F);
            ps.m_85836_(); // visor-local: pivot it
            ps.m_252880_(0, -4.2F, 0);
            // A visor value of 1 swings the visor 105 degrees up about the X axis; a value of 0
            // leaves it down.
            ps.m_252781_(Axis.f_252529_.m_252977_(-105.0F * visorUp));
            ps.m_252880_(0, 4.2F, 0);
            // The drawer holds its own pose and has to be re-armed after every push and pop, or
            // later boxes use a stale matrix.
            DRAW.pose(ps);
            DRAW.tint(0xFFC060, 0.62F);
            // The visor radius of 6.2 is just outside the dome's 6.0, so the visor sits over the
            // dome glass.
            DRAW.sphere(0, -4.2F, 0, 6.2F, -8, 22, -72, 72, 3, 9, s.visor, 0.10F);
            ps.m_85849_();
            DRAW.pose(ps);
            DRAW.tint(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static void torso(PoseStack ps, Parts s, int pass, float pop, float t) {
        if (pass == SOLID) {
            DRAW.box(-4.5F, -0.3F, -2.6F, 4.5F, 10.0F, 2.6F, s.plateDark);
            DRAW.box(-4.7F, 0.2F, -3.2F, 4.7F, 6.8F, -2.5F, s.plate);
            for (int r = 0;
                    r < 3;
                    r++) { // abdomen plates, left and right
                DRAW.box(-2.6F, 7.0F + r, -3.0F, -0.2F, 7.8F + r, -2.5F, s.plate);
                DRAW.box(0.2F, 7.0F + r, -3.0F, 2.6F, 7.8F + r, -2.5F, s.plate);
            }
            for (float[] r :
                    new float[][] {{1, 2, 3.2F}, {2, 3, 2.4F}, {3, 4, 1.6F}, {4, 5, 0.8F}}) { // chest rows, tapering
                DRAW.box(-r[2], r[0], -3.45F, r[2], r[1], -3.2F, s.purple);
            }
            DRAW.box(-3.4F, 0.6F, 2.5F, 3.4F, 8.6F, 5.2F, s.plateDark); // back pack
            DRAW.box(-0.5F, 1.2F, 5.2F, 0.5F, 8.0F, 5.45F, s.purple); // strip down the spine
            DRAW.box(-2.6F, 8.6F, 3.0F, -0.8F, 9.6F, 4.6F, s.steel);
            DRAW.box(0.8F, 8.6F, 3.0F, 2.6F, 9.6F, 4.6F, s.steel);
            // The launcher is drawn only in the solid pass; it has no glow or glass parts.
            launcher(ps, s, pop);
        } else if (pass == GLOW) {
            // pulse runs between 0.5 and 1.0, and the thruster strips under the back pack glow at
            // half of it.
            float pulse = 0.75F + 0.25F * Mth.m_14031_(t * 0.18F);
            DRAW.tint(TEAL_GLOW, pulse);
            DRAW.box(-0.9F, 1.9F, -3.65F, 0.9F, 3.5F, -3.4F, s.light); // chest core
            DRAW.tint(TEAL_GLOW, 0.5F * pulse);
            DRAW.box(-2.6F, 9.6F, 3.2F, -0.8F, 9.75F, 4.4F, s.light);
            DRAW.box(0.8F, 9.6F, 3.2F, 2.6F, 9.75F, 4.4F, s.light);
            DRAW.tint(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /** The launcher pod with three tubes; {@code pop} shifts and tilts it. */
    private static void launcher(PoseStack ps, Parts s, float pop) {
        ps.m_85836_(); // pod-local pose
        // A pop value of 1 lifts the pod 3.6 pixels and tilts it back 12 degrees; a value of 0
        // keeps it at rest.
        ps.m_252880_(-2.2F, 1.6F - 3.6F * pop, 3.8F);
        ps.m_252781_(Axis.f_252529_.m_252977_(-12.0F * pop));
        DRAW.pose(ps);
        DRAW.box(-1.9F, -1.3F, -1.4F, 1.9F, 0.0F, 1.6F, s.plateDark); // housing
        DRAW.box(-1.9F, -0.3F, -1.5F, 1.9F, 0.0F, 1.7F, s.purple); // top strip
        for (int i = 0; i < 3; i++) { // the launch tubes
            // The tubes sit at x = -1.2, 0 and 1.2, spaced evenly across the housing.
            float x = -1.2F + i * 1.2F;
            DRAW.box(x - 0.48F, -1.2F, -2.8F, x + 0.48F, -0.3F, 1.4F, s.steel);
            DRAW.box(x - 0.34F, -1.06F, -2.9F, x + 0.34F, -0.44F, -2.8F, s.joint); // the dark bore mouth
        }
        ps.m_85849_();
        DRAW.pose(ps);
    }

    private static void arm(Parts s, int pass, float side, boolean spray, float t) {
        if (pass == SOLID) {
            mbox(side, -4.3F, -3.2F, -3.0F, 1.8F, 1.8F, 3.0F, s.plate); // shoulder
            mbox(side, -3.8F, -3.8F, -2.4F, 1.2F, -3.2F, 2.4F, s.plateDark); // shoulder top
            mbox(side, -4.5F, -2.4F, -1.2F, -4.3F, 1.0F, 1.2F, s.purple); // the purple clamp
            mbox(side, -3.4F, 2.0F, -2.4F, 1.4F, 4.0F, 2.4F, s.joint); // elbow coupling
            mbox(side, -3.6F, 5.2F, -2.6F, 1.6F, 10.4F, 2.6F, s.plate); // forearm
            mbox(side, -3.8F, 5.0F, -2.8F, 1.8F, 6.2F, 2.8F, s.purple); // band at the seam
            mbox(side, -3.4F, 10.4F, -2.5F, 1.4F, 11.2F, 2.5F, s.plateDark); // wristguard
            // Only the right arm (side +1) carries the emitter; its boxes are not mirrored.
            if (side > 0) { // wrist emitter on the right arm
                DRAW.box(-2.0F, 6.5F, -3.8F, 0.0F, 8.5F, -2.6F, s.steel);
                DRAW.box(-1.6F, 6.9F, -4.4F, -0.4F, 8.1F, -3.8F, s.joint);
            }
        } else if (pass == GLOW) {
            DRAW.tint(TEAL_GLOW, 0.8F); // forearm stripe
            mbox(side, -3.9F, 7.6F, -1.6F, -3.6F, 8.4F, 1.6F, s.light);
            // The emitter light shows only on the right arm while spraying, and flickers between
            // 0.4 and 1.0.
            if (side > 0 && spray) {
                // flickering orange light on the wrist emitter
                DRAW.tint(0xFFA060, 0.7F + 0.3F * Mth.m_14031_(t * 1.7F));
                DRAW.box(-1.5F, 7.0F, -4.5F, -0.5F, 8.0F, -4.4F, s.light);
            }
            DRAW.tint(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /** Hips: a belt with a purple buckle and a small glowing light on it. */
    private static void belt(Parts s, int pass) {
        if (pass == SOLID) {
            DRAW.box(-4.7F, 9.6F, -2.9F, 4.7F, 12.3F, 2.9F, s.joint);
            DRAW.box(-1.3F, 10.0F, -3.15F, 1.3F, 11.9F, -2.9F, s.purple); // buckle
        } else if (pass == GLOW) {
            DRAW.tint(TEAL_GLOW, 0.85F);
            DRAW.box(-0.5F, 10.6F, -3.3F, 0.5F, 11.3F, -3.15F, s.light);
            DRAW.tint(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /** Thigh plate with a knee cap and a purple knee piece; both legs wear the same. */
    private static void thigh(Parts s, int pass) {
        if (pass == SOLID) {
            DRAW.box(-2.6F, 0.0F, -2.6F, 2.6F, 5.6F, 2.6F, s.plate); // thigh plate
            DRAW.box(-2.4F, 5.6F, -2.4F, 2.4F, 6.6F, 2.4F, s.joint); // knee cap
            DRAW.box(-1.6F, 4.8F, -3.3F, 1.6F, 7.4F, -2.5F, s.purple); // knee piece
        }
    }

    /** Boots on the lower leg, with a rear jet pod whose flame flickers while the jets fire. */
    private static void boot(Parts s, int pass, boolean jets, float t, float phase) {
        if (pass == SOLID) {
            DRAW.box(-2.6F, 6.6F, -2.7F, 2.6F, 10.4F, 2.6F, s.plateDark); // calf ring
            DRAW.box(-0.8F, 6.8F, -3.0F, 0.8F, 10.2F, -2.7F, s.plate); // front panel
            DRAW.box(-2.8F, 10.4F, -3.8F, 2.8F, 12.2F, 2.8F, s.plate); // boot shell
            DRAW.box(-2.9F, 12.0F, -3.9F, 2.9F, 12.5F, 2.9F, s.joint); // tread rim
            DRAW.box(-1.3F, 9.0F, 2.6F, 1.3F, 11.8F, 4.0F, s.steel); // rear jet pod
            DRAW.box(-0.9F, 11.8F, 2.9F, 0.9F, 12.4F, 3.7F, s.joint); // the rear vent slot
        } else if (pass == GLOW && jets) {
            // flame below the pod's vent, outer and inner core
            float len = 2.6F + 1.2F * Mth.m_14031_(t * 2.1F + phase) + 0.6F * Mth.m_14031_(t * 5.3F + phase);
            DRAW.tint(0xFF7A1E, 0.8F);
            DRAW.box(-0.7F, 12.4F, 3.0F, 0.7F, 12.4F + len, 3.6F, s.light);
            DRAW.tint(0xFFF2B0, 0.9F);
            DRAW.box(-0.35F, 12.4F, 3.15F, 0.35F, 12.4F + len * 0.6F, 3.45F, s.light);
            DRAW.tint(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    // ---- first person ----

    @Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
    public static final class Hands {
        private Hands() {}

        @SubscribeEvent
        public static void onRenderArm(RenderArmEvent event) {
            drawHand(event);
        }
    }

    /** Draws the suit arm onto the first-person arm through the event's PoseStack; chest piece only. */
    private static void drawHand(RenderArmEvent event) {
        AbstractClientPlayer p = event.getPlayer();
        // First-person arms are drawn only when the chest piece is worn and the player is visible.
        if (!wears(p, EquipmentSlot.CHEST) || p.m_20145_()) return;
        boolean right = event.getArm() == HumanoidArm.RIGHT;
        PoseStack ps = event.getPoseStack();
        MultiBufferSource buf = event.getMultiBufferSource();
        Parts s = new Parts();
        // The tick count plus partial tick gives a continuous time, matching the third-person
        // animation input.
        float t = p.f_19797_ + Minecraft.m_91087_().m_91296_();
        boolean spray = right && WarsuitClient.spraying(p.m_19879_());
        // Solid and glow passes only; glow quads go to their own emissive buffer.
        for (int pass = SOLID; pass <= GLOW; pass++) {
            ps.m_85836_();
            // shift to the arm's shoulder position
            ps.m_252880_((right ? -5.0F : 5.0F) / 16, 0.125F, 0.0F);
            ps.m_85841_(1.0F / 16, 1.0F / 16, 1.0F / 16);
            RenderType type =
                    pass == SOLID
                            ? RenderType.m_110458_(InventoryMenu.f_39692_)
                            : RenderType.m_234338_(InventoryMenu.f_39692_);
            // No hurt overlay is applied in first person.
            DRAW.begin(buf.m_6299_(type), ps, pass == GLOW ? 0x00F000F0 : event.getPackedLight())
                    .overlay(OverlayTexture.f_118083_)
                    .tint(1.0F, 1.0F, 1.0F, 1.0F);
            arm(s, pass, right ? +1 : -1, spray, t);
            ps.m_85849_();
        }
    }
}
