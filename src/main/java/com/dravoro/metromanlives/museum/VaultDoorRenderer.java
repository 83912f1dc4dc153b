package com.dravoro.metromanlives.museum;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders the vault door and its opening animation, driven by the block entity's age:
 * <pre>
 *   age &lt; 0      locked: red lamp, bolts extended, no motion
 *   0 - 40       the wheel turns two full rotations; the bolts retract between 24 and 40
 *   36 - 46      the door shakes
 *   42 - 80      the door swings 105 degrees open on its hinge (easeOutBack, slight overshoot)
 * </pre>
 * The lamp flashes amber while unlocking and turns green once the door swings.
 * Procedural: a 32-segment door disc, 24 teeth around the frame, 16 rivets, 4 locking bolts and a
 * 3-spoke wheel. The hinge is done by translating the pivot to the origin, rotating and translating
 * back, so door, bolts and wheel move together as one rigid body.
 */
public class VaultDoorRenderer implements BlockEntityRenderer<VaultDoorBlockEntity> {

    /**
     * Only the frame teeth, door, bolts and wheel use this texture; the lamp above the door draws
     * with GLOW.
     */
    private static final ResourceLocation STEEL = new ResourceLocation("metromanlives",
            "textures/entity/vault_steel.png");
    /**
     * Texture for the indicator lamp, drawn with a separate render type from the steel parts.
     */
    private static final ResourceLocation GLOW = new ResourceLocation("metromanlives",
            "textures/entity/pod_glow.png");

    /**
     * The hinge pivot sits at x = -R, so changing R moves the hinge and the rim positions
     * together; the frame teeth start at 1.4, just inside this radius.
     */
    private static final float R = 1.42F;   // door radius (excludes teeth)
    /**
     * Z1 is the pivot depth of the hinge and the back of the raised face; the wheel, rivets and
     * face sit in front of it.
     */
    private static final float Z0 = 0.5F, Z1 = 0.78F; // door depth range

    public VaultDoorRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(VaultDoorBlockEntity be, float pt, PoseStack ps, MultiBufferSource buf, int light,
                       int overlay) {
        // Light is sampled from the level below, so nothing is drawn until the block entity has
        // one.
        if (be.m_58904_() == null) return;
        float age = be.age(pt);

        // --- PHASES ---
        float wheel = age < 0 ? 0 : 720.0F * VaultDoorBlockEntity.ease(age / VaultDoorBlockEntity.SPIN);          // 0-40: 2 full turns
        // With ease clamping as used here, bolts stays at 1 until age 24 and falls to 0 at age 40;
        // a negative age keeps them fully out.
        float bolts = age < 0 ? 1 : 1.0F - VaultDoorBlockEntity.ease((age - VaultDoorBlockEntity.BOLTS) / (VaultDoorBlockEntity.SPIN - VaultDoorBlockEntity.BOLTS));     // 24-40: retract
        // The sine at about 3.1 rad per tick gives a quick jitter of at most 0.012 blocks along x,
        // only in the open interval 36 to 46.
        float shake = age > 36 && age < 46 ? Mth.m_14031_(age * 3.1F) * 0.012F : 0;
        // Maps age 42..80 to 0..1, for example age 61 gives 0.5; clamped so the door rests at 105
        // degrees afterwards.
        float swingT = Mth.m_14036_((age - VaultDoorBlockEntity.UNSEAL) / VaultDoorBlockEntity.SWING, 0, 1);
        // easeOutBack goes above 1 partway through, so the angle briefly exceeds 105 degrees
        // before ending at exactly 105 when swingT is 1.
        float swing = age < VaultDoorBlockEntity.UNSEAL ? 0 : 105.0F * easeOutBack(swingT);                            // open: past 90, then settles

        // sample the light of the block the door faces
        light = be.m_58904_() != null
                ? LevelRenderer.m_109541_(be.m_58904_(), be.m_58899_().m_121945_(be.facing()))
                : light;

        // Outer push for the whole model; matched by the final pop at the end of the method.
        ps.m_85836_();
        // Rotate around the block centre so every facing turns the model in place.
        ps.m_85837_(0.5, 0.5, 0.5);
        // Negated yaw of the facing, so the model's local +z points the way the door faces.
        ps.m_252781_(Axis.f_252436_.m_252977_(-be.facing().m_122435_()));

        // ===== STATIC FRAME: indicator lamp + teeth around the door =====
        // lamp: red while locked / flashing amber while unlocking / green while opening and open
        float[] lamp = age < 0 ? new float[]{1, 0.1f, 0.08f} : age < VaultDoorBlockEntity.UNSEAL ? (((int) (age / 4) % 2 == 0)
                ? new float[]{1f, 0.7f, 0.1f} : new float[]{0.3f, 0.2f, 0.05f}) : new float[]{0.2f, 1f, 0.3f};

        // indicator lamp above the door, always full bright
        var g = buf.m_6299_(RenderType.m_234338_(GLOW));
        // 15728880 is the packed full-bright light value, so the lamp ignores the sampled world
        // light.
        Geo.box(g, ps.m_85850_(), -0.12f, 1.62f, Z0, 0.12f, 1.78f, 0.56f,
                lamp[0], lamp[1], lamp[2], 1, 15728880, 1);
        var steel = buf.m_6299_(RenderType.m_110446_(STEEL));
        // 24 teeth at 15 degrees each complete one 360 degree ring.
        for (int i = 0; i < 24; i++) {
            ps.m_85836_();
            // Each tooth is the same box rotated about z, so only the angle changes between
            // iterations.
            ps.m_252781_(Axis.f_252403_.m_252977_(i * 15F));
            // one tooth of the frame around the door
            Geo.box(steel, ps.m_85850_(), 1.4f, -0.19f, Z0, 1.5f, 0.19f, 0.56f,
                    0.42f, 0.43f, 0.46f, 1, light, 0.5f);
            // Pop after each tooth so the rotations do not accumulate.
            ps.m_85849_();
        }

        // ===== DOOR + WHEEL + BOLTS in one rigid group (swings and shakes together) =====
        ps.m_85836_();
        // Shake is applied before the hinge transform, so the swinging door still keeps the
        // frame-space jitter.
        ps.m_252880_(shake, 0, 0);
        // Translate, rotate, translate back: the y rotation then pivots about the hinge at (-R,
        // Z1) instead of the door centre.
        ps.m_252880_(-R, 0, Z1); // move the hinge to the origin
        ps.m_252781_(Axis.f_252436_.m_252977_(-swing));
        ps.m_252880_(R, 0, -Z1);
        // Captured after the hinge transform; everything drawn with p or nested pushes moves with
        // the door.
        var p = ps.m_85850_();

        // door body: the disc plus a raised inner face
        Geo.cylinderZ(steel, p, 0, 0, R, 0.51f, Z1, 32, 0.72f, 0.74f, 0.78f, light);
        // Raised inner face, radius 1.05, covering depth 0.78 to 0.82 in front of the disc.
        Geo.cylinderZ(steel, p, 0, 0, 1.05f, 0.78f, 0.82f, 32, 0.82f, 0.83f, 0.86f, light);
        // hinge blocks (left)
        Geo.box(steel, p, -1.52f, -0.9f, 0.65999997f, -1.3f, -0.5f, 0.85999995f, 0.35f, 0.35f, 0.38f, 1, light, 0.3f);
        // The two hinge blocks sit at y -0.9..-0.5 and 0.5..0.9 on the hinge side at x about -1.4.
        Geo.box(steel, p, -1.52f, 0.5f, 0.65999997f, -1.3f, 0.9f, 0.85999995f, 0.35f, 0.35f, 0.38f, 1, light, 0.3f);
        // 16 rivets around the rim of the face
        for (int i = 0; i < 16; i++) {
            ps.m_85836_();
            // Offset by 11.25, half the 22.5 degree step, so the rivets sit between angles that
            // are multiples of 22.5.
            ps.m_252781_(Axis.f_252403_.m_252977_(i * 22.5F + 11.25F));
            Geo.box(steel, ps.m_85850_(), 1.22f, -0.04f, 0.78f, 1.3f, 0.04f, 0.83f, 0.5f, 0.5f, 0.52f, 1, light, 0.1f);
            ps.m_85849_();
        }
        // 4 diagonal locking bolts: extended while locked, retract while unlocking
        for (int i = 0; i < 4; i++) {
            ps.m_85836_();
            // 45 degree offset puts the four bolts on the diagonals.
            ps.m_252781_(Axis.f_252403_.m_252977_(i * 90 + 45));
            // Outer end of the bolt: 1.5 when extended (bolts = 1), 1.0 when retracted, so the
            // bolt then ends inside the door radius.
            float out = 1.0F + 0.5F * bolts;
            Geo.box(steel, ps.m_85850_(), 0.9f, -0.09f, 0.58f, out, 0.09f, 0.70f, 0.88f, 0.86f, 0.7f, 1, light, 0.3f);
            ps.m_85849_();
        }

        // ===== THE WHEEL: hub, 3 spokes with handles, rim studs =====
        ps.m_85836_();
        // Wheel rotation is nested inside the door group, so it spins about the door axis while
        // the door swings.
        ps.m_252781_(Axis.f_252403_.m_252977_(wheel));
        var w = ps.m_85850_();
        // Colour 0.9/0.78/0.35 tints the steel texture brass.
        Geo.cylinderZ(steel, w, 0, 0, 0.17f, 0.82f, 1.0f, 16, 0.9f, 0.78f, 0.35f, light); // hub, brass
        for (int i = 0; i < 3; i++) {
            ps.m_85836_();
            // Three spokes 120 degrees apart.
            ps.m_252781_(Axis.f_252403_.m_252977_(i * 120.0F));
            Geo.box(steel, ps.m_85850_(), 0.10f, -0.035f, 0.9f, 0.6f, 0.035f, 0.96999997f, 0.88f, 0.76f, 0.34f, 1, light, 0.3f);
            // Handle box at the spoke tip, extending forward to z about 1.1.
            Geo.box(steel, ps.m_85850_(), 0.58f, -0.06f, 0.88f, 0.7f, 0.06f, 1.0999999f, 0.3f, 0.2f, 0.12f, 1, light, 0.2f);
            ps.m_85849_();
        }
        // 18 brass segments forming the wheel rim
        for (int i = 0; i < 18; i++) {
            ps.m_85836_();
            // 18 segments at 20 degrees close the rim ring at radius 0.53 to 0.6.
            ps.m_252781_(Axis.f_252403_.m_252977_(i * 20.0F));
            Geo.box(steel, ps.m_85850_(), 0.53f, -0.10f, 0.90f, 0.6f, 0.10f, 0.96999997f, 0.88f, 0.76f, 0.34f, 1, light, 0.2f);
            ps.m_85849_();
        }
        // The three pops must match the pushes for the wheel, the door group and the outer wall
        // transform; any mismatch corrupts later rendering.
        ps.m_85849_(); // wheel end
        ps.m_85849_(); // group end
        ps.m_85849_(); // wall end
    }

    // Ease-out with a slight overshoot past the target before settling
    private static float easeOutBack(float t) {
        // c1 controls the overshoot size; c3 = c1 + 1 keeps easeOutBack(0) = 0 and easeOutBack(1)
        // = 1.
        float c1 = 1.20f, c3 = c1 + 1f;
        return 1 + c3 * (t - 1) * (t - 1) * (t - 1) + c1 * (t - 1) * (t - 1);
    }

    @Override
    public boolean m_5932_(VaultDoorBlockEntity be) {
        // Always true, so the door is still drawn when its block is off screen, since the open
        // door reaches beyond the block.
        return true;
    }

    @Override
    public int m_142163_() {
        // Render distance for this block entity, 64 blocks.
        return 64;
    }
}
