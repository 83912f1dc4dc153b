package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.station.GarageAnim;
import com.dravoro.metromanlives.station.GarageShape;
import com.dravoro.metromanlives.station.MechStationBlockEntity;
import com.dravoro.metromanlives.station.MicroBots;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the mech garage around a station block: copper shell, interior fittings, rails and sled, sliding
 * doors, ceiling gantry with hoist chains, the micro-bot swarm with its weld arcs, and the emissive lamps,
 * screen and roof beacons. Geometry is given in bay-local coordinates (s across the bay, d toward the back,
 * y up) and mapped to block space through the station's facing.
 */
final class GarageRenderer {
    private static final ResourceLocation ATLAS = InventoryMenu.f_39692_;
    static final double DOOR_SLIDE = 1.45;  // how far each door slides sideways when fully open
    static final double DOOR_D0 = -0.62;
    static final double DOOR_D1 = -0.5;
    static final double TRACK_S = 0.42;     // |side| of each driving rail
    static final double TRACK_W = 0.16;     // rail half-width
    static final double SLED_HALF_D = 0.42;
    static final double SLED_HALF_S = 0.78;
    static final double HOIST_TOP = 4.32;   // resting hook height
    static final double GANTRY_Y = 4.45;    // gantry rail height
    static final double CLEAT_GAP = 0.25;

    private final Long2IntOpenHashMap lightCache = new Long2IntOpenHashMap();
    private VertexConsumer vc;
    private Matrix4f mat;
    private Matrix3f nrm;
    private Level level;
    private BlockPos core;
    private Direction facing;
    private double rx, rz, bx, bz; // right & back unit vectors of the garage footprint
    private float cr = 1, cg = 1, cb = 1, ca = 1;
    private boolean fullBright;

    private Function<ResourceLocation, TextureAtlasSprite> atlas;
    private TextureAtlasSprite wall, wallDark, roof, trim, iron, dark, chain, door, hazard, grate,
            tread, lamp, beacon, screen, emblem, smooth, copper;

    /** Per-frame bot state, filled by drawBots and read by drawBotEyes / drawWelds. */
    private final double[][] botAt = new double[12][3];
    private final double[][] botWeld = new double[12][];
    private final float[] botOut = new float[12];
    private final net.minecraft.world.phys.Vec3[] botSmooth = new net.minecraft.world.phys.Vec3[12];

    void render(MechStationBlockEntity be, float partial, PoseStack ps, MultiBufferSource buf) {
        Minecraft mc = Minecraft.m_91087_();
        level = be.m_58904_();
        if (level == null) return;
        core = be.m_58899_();
        facing = be.facing();
        Direction back = facing.m_122424_();
        Direction right = GarageShape.right(facing);
        rx = right.m_122429_();
        rz = right.m_122431_();
        bx = back.m_122429_();
        bz = back.m_122431_();
        atlas = mc.m_91258_(ATLAS);
        wall = sprite("minecraft:block/oxidized_cut_copper");
        wallDark = sprite("minecraft:block/weathered_cut_copper");
        roof = sprite("minecraft:block/weathered_copper");
        trim = sprite("minecraft:block/cut_copper");
        iron = sprite("minecraft:block/iron_block");
        dark = sprite("minecraft:block/polished_blackstone");
        smooth = sprite("minecraft:block/smooth_stone");
        chain = sprite("minecraft:block/chain");
        door = sprite("metromanlives:block/garage_door");
        hazard = sprite("metromanlives:block/garage_hazard");
        grate = sprite("metromanlives:block/garage_grate");
        tread = sprite("metromanlives:block/garage_tread");
        lamp = sprite("metromanlives:block/garage_lamp");
        beacon = sprite("metromanlives:block/garage_beacon");
        screen = sprite("metromanlives:block/garage_screen");
        emblem = sprite("metromanlives:block/garage_emblem");
        copper = sprite("minecraft:block/copper_block");
        // The light cache is cleared each frame, so block light changes show up on the next frame.
        // Keys are block positions, so the cache is only valid for this station's world.
        lightCache.clear();
        final float t = be.clientTicks + partial;
        final float doorOpen = Mth.m_14179_(partial, be.doorO, be.door);
        // Smoothstep of the interpolated door value: 0 stays 0, 1 stays 1, and 0.5 stays 0.5, but
        // the slope is zero at both ends, so the doors start and stop gently.
        final float doorEase = doorOpen * doorOpen * (3 - 2 * doorOpen);
        final int bay = be.clientBay();

        final CopperMechEntity mech = be.bayEntity >= 0
                && level.m_6815_(be.bayEntity) instanceof CopperMechEntity m ? m : null;
        double mechS = 0, mechD = GarageShape.BAY_D;
        net.minecraft.world.phys.Vec3 mechPos = null;
        float mechYaw = facing.m_122435_();
        float service = 0;
        if (mech != null) {
            mechPos = mech.m_20318_(partial);
            double[] l = GarageShape.local(core, facing, mechPos);
            mechS = l[0];
            mechD = l[1];
            mechYaw = Mth.m_14189_(partial, mech.f_20884_, mech.f_20883_);
            service = mech.service(partial);
        }

        // Sled position on the rails for the current bay phase: phase 1 eases it under the mech,
        // phase 9 runs it back in from the yard, phase 0 leaves it parked.
        double sledS = 0, sledD = GarageShape.BAY_D;
        boolean clamped = false;
        switch (bay) {
            case MechStationBlockEntity.BAY_EMPTY -> {
            }
            case MechStationBlockEntity.BAY_OPENING -> {
                // Phase 1 lasts 40 ticks. Partial ticks are added so the sled moves smoothly
                // between ticks, and the clamp keeps the sled from overshooting once the phase
                // runs longer.
                float f = Mth.m_14036_((be.bayTicksC + partial) / MechStationBlockEntity.SLED_OUT_TICKS, 0f, 1f);
                f = f * f * (3 - 2 * f);
                sledS = Mth.m_14139_(f, 0, mechS);
                sledD = Mth.m_14139_(f, GarageShape.BAY_D, mechD);
                // The jaws close only when the ease reaches exactly 1, that is after the full 40
                // ticks.
                clamped = f >= 1;
            }
            case MechStationBlockEntity.BAY_CLOSING_OUT -> {
                // Phase 9 runs over 32 ticks, from d -2.6 in the yard back to the parked depth
                // 2.1. The sideways position stays at 0.
                float f = Mth.m_14036_((be.bayTicksC + partial) / MechStationBlockEntity.DOOR_TICKS, 0f, 1f);
                f = f * f * (3 - 2 * f);
                sledD = Mth.m_14139_(f, GarageShape.APRON_D, GarageShape.BAY_D);
            }
            // Every other phase keeps the sled under the mech when there is one. Without a mech it
            // stays parked at (0, 2.1) and unclamped.
            default -> {
                if (mech != null) {
                    sledS = mechS;
                    sledD = mechD;
                    clamped = true;
                }
            }
        }

        // The beacons sweep while the doors are moving, or while the bay is in any of the listed
        // phases.
        boolean busy = be.door != be.doorO || bay == MechStationBlockEntity.BAY_OPENING
                || bay == MechStationBlockEntity.BAY_TOW_IN || bay == MechStationBlockEntity.BAY_ROLL_OUT
                || bay == MechStationBlockEntity.BAY_OPENING_OUT || bay == MechStationBlockEntity.BAY_TEARDOWN
                || bay == MechStationBlockEntity.BAY_REASSEMBLE;

        // The first pass uses the lit atlas buffer. Everything up to drawBots must go here, before
        // vc is switched.
        vc = buf.m_6299_(RenderType.m_110458_(ATLAS));
        mat = ps.m_85850_().m_252922_();
        nrm = ps.m_85850_().m_252943_();
        tint(1, 1, 1);
        drawShell();
        drawInterior(be);
        drawTracks(sledD);
        drawSled(sledS, sledD, clamped);
        drawDoors(doorEase);
        drawGantry(mech, mechPos, mechYaw, mechD, service);
        drawBots(be, partial, t, mechPos, mechYaw, service);

        // vc now points at the second atlas buffer. Anything drawn after this line lands in the
        // emissive pass.
        vc = buf.m_6299_(RenderType.m_234338_(ATLAS));
        // Emissive parts: lamps, screen, beacons and bot eyes ignore world light.
        fullBright = true;
        drawLights(be, t, busy);
        drawBotEyes(t);
        fullBright = false;
        tint(1, 1, 1);
        // Welds go to a separate lightning buffer. They read botAt and botWeld, so this call must
        // come after drawBots in the same frame.
        drawWelds(buf.m_6299_(RenderType.m_110502_()), t);
    }

    private TextureAtlasSprite sprite(String id) {
        return atlas.apply(new ResourceLocation(id));
    }

    private void drawShell() {
        final double hw = 2.5;          // half width of the bay
        final double pw = 0.25;         // wall panel thickness
        final double sill = 0.125;      // floor slab top
        final double topY = 4.75;       // eaves height

        // Floor slab, door step and the lip in front of the opening.
        box(-hw, hw, -0.5, 4.5, 0.0, 0.125, iron, grate, dark);
        box(-1.5, 1.5, -0.5, -0.3, 0.125, 0.13, hazard, hazard, hazard); // step face
        box(-1.5, 1.5, -0.9, -0.5, 0.0, 0.0625, iron, hazard, dark);     // lip over the grade

        // Side walls with outer posts and inner ribs, a trim band, a dark plinth and a hazard skirting.
        for (int side = -1; side <= 1; side += 2) {
            // The left wall spans -hw..-hw+pw and the right wall spans hw-pw..hw, so both walls
            // sit inside the ±hw footprint.
            final double s0 = side < 0 ? -hw : hw - pw;
            final double s1 = s0 + pw;
            box(s0, s1, -0.5, 4.5, sill, topY, wall, wall, wall);
            final double out = side * hw;
            // min and max order the outer strip's edges, so the 0.06 strip always lies outward of
            // the wall on both sides.
            final double o0 = Math.min(out, out + side * 0.06);
            final double o1 = Math.max(out, out + side * 0.06);
            final double i0 = side < 0 ? -2.25 : 2.19;
            final double i1 = i0 + 0.06;
            for (double d : new double[]{-0.5, 1.45, 3.05, 4.4}) {
                box(o0, o1, d, d + 0.12, 0, topY, iron, iron, iron);
                // The inner ribs are clipped to the interior depth range -0.25..4.25, so they
                // don't poke through the front or back wall.
                box(i0, i1, Math.max(d, -0.25), Math.min(d + 0.12, 4.25), sill, topY, iron, iron, iron);
            }
            box(o0, o1, -0.5, 4.5, 2.10, 2.24, trim, trim, trim);
            box(o0, o1, -0.5, 4.5, 0, 0.35, dark, dark, dark);
            box(i0, i1, -0.25, 4.25, sill, 0.45, hazard, hazard, hazard);
            box(o0, o1, -0.5, 4.5, topY - 0.14, topY, trim, trim, trim);
        }
        // Back wall between the side walls, with its plinth, trim band and hazard skirting.
        box(-hw + pw, hw - pw, 4.5 - pw, 4.5, sill, topY, wall, wall, wall);
        box(-hw, hw, 4.5, 4.56, 0, 0.35, dark, dark, dark);
        box(-hw, hw, 4.5, 4.56, 2.10, 2.24, trim, trim, trim);
        box(-hw + pw, hw - pw, 4.19, 4.25, sill, 0.45, hazard, hazard, hazard);

        emblemDecal(0, 4.19, 2.90, 0.75, -1);  // inside face of the back wall, facing into the bay
        emblemDecal(0, 4.56, 3.30, 0.60, 1);   // outside face of the back wall

        // Front wall panels either side of the door opening, with hazard-striped jambs.
        for (int side = -1; side <= 1; side += 2) {
            final double p0 = side < 0 ? -hw : hw - 1.0;
            final double p1 = side < 0 ? -hw + 1.0 : hw;
            box(p0, p1, -0.5, -0.5 + pw, 0, topY, wallDark, wallDark, wallDark);
            final double e0 = side < 0 ? -1.66 : hw - 1.0;
            box(e0, e0 + 0.16, -0.53, -0.25, 0, 4.0, hazard, hazard, hazard);
            box(p0, p1, -0.54, -0.5, 0, 0.35, dark, dark, dark);
        }
        // Lintel over the door with a trim plaque and the emblem.
        box(-1.5, 1.5, -0.5, -0.25, 4.0, topY, wallDark, wallDark, wallDark);
        box(-1.1, 1.1, -0.74, -0.5, 4.16, topY - 0.06, trim, trim, trim);
        emblemDecal(0, -0.74, (4.0 + topY) / 2 + 0.05, 0.3, -1);

        // Iron ledge over the door.
        box(-3.0, 3.0, -0.76, -0.5, 4.0, 4.12, iron, iron, iron);

        // Roof slab and its trim edge.
        box(-hw, hw, -0.5, 4.5, topY, 5.0, roof, roof, iron);
        box(-2.62, 2.62, -0.62, 4.62, 4.94, 5.04, trim, trim, trim);
        // Roof hood with dark vent slats.
        box(-0.7, 0.7, 0.6, 3.4, 5.04, 5.30, iron, wallDark, iron);
        for (double d = 0.8; d < 3.4; d += 0.4) {
            box(-0.72, 0.72, d, d + 0.08, 5.1, 5.24, dark, dark, dark);
        }
    }

    /** A square emblem decal just proud of a wall face at depth wallD, facing faceDir. */
    private void emblemDecal(double cs, double wallD, double cy, double half, int faceDir) {
        // The decal sits 0.004 off the wall along faceDir so it doesn't z-fight with the wall
        // face.
        face(cs - half, cs + half, cy - half, cy + half, wallD + faceDir * 0.004, emblem, faceDir);
    }

    private void drawInterior(MechStationBlockEntity be) {
        double ws = 1.55, d = 3.5;       // centre of the grate on the platform
        double floor = 1.0999999999999999; // top of the raised work platform

        // Raised work platform in the back right corner, with nosing and a dark seam.
        box(0.85, 2.25, 2.85, 4.25, 0.125, floor - 0.08, iron, iron, iron);
        box(0.8, 2.25, 2.8, 4.25, floor - 0.08, floor, trim, trim, trim); // nosing
        box(0.95, 2.2, 3.0, 3.06, 0.3, floor - 0.15, dark, dark, dark);
        box(ws - 0.30, ws + 0.30, d - 0.30, d + 0.30, floor, floor + 0.05, hazard, hazard, hazard);
        box(0.95, 2.2, 4.1, 4.25, floor + 0.10, floor + 0.95, dark, dark, dark); // back panel

        // Wall panel on the back wall with iron brackets.
        box(-2.15, -0.75, 4.18, 4.25, 1.20, 2.70, smooth, smooth, smooth);
        for (int i = 0; i < 5; i++) {
            final double x = -2.0 + i * 0.28;
            box(x, x + 0.07, 4.1, 4.18, 1.50 + (i % 2) * 0.3, 2.30 + (i % 3) * 0.1, iron, iron, iron);
        }
        // Workbench in the back left corner, and the cable port on the back wall.
        box(-2.2, -1.2, 3.5, 4.2, 0.125, 0.9, dark, iron, dark);
        box(-2.15, -1.25, 3.55, 4.15, 0.9, 0.95, trim, trim, trim);
        final double[] port = GarageShape.local(core, facing, be.cablePort());
        box(port[0] - 0.25, port[0] + 0.25, 4.1, 4.25, port[2] - 0.3, port[2] + 0.3, iron, iron, iron);
        box(port[0] - 0.12, port[0] + 0.12, 4.02, 4.10, port[2] - 0.12, port[2] + 0.12, trim, trim, trim);

        // Shelves along the left wall, each with six hazard-marked spots.
        for (double sy : MicroBots.SHELF_Y) {
            final double y0 = 0.50, y1 = 3.5999999999999996;
            box(MicroBots.RACK_S, -1.89, y0, y1, sy - 0.05, sy, iron, iron, dark);
            box(MicroBots.RACK_S, -2.15, y0, y1, sy, sy + 0.08, trim, trim, trim);
            for (int i = 0; i < 6; i++) {
                double pd = MicroBots.DOCK_D0 + i * MicroBots.DOCK_GAP;
                box(-2.15, -1.9899999999999998, pd - 0.08, pd + 0.08, sy, sy + 0.012, hazard, hazard, hazard);
            }
        }

        // Ceiling lamp housings in a checkerboard pattern.
        for (int ls = -1; ls <= 1; ls++) {
            for (int ld = 1; ld <= 3; ld++) {
                // The sum (ls + ld) is even at five of the nine grid cells. drawLights uses the
                // same test, so every lamp face gets a housing.
                if ((ls + ld) % 2 == 0) {
                    box(ls - 0.32, ls + 0.32, ld - 0.32, ld + 0.32, 4.67, 4.75, iron, iron, iron);
                }
            }
        }
    }

    private void drawTracks(double sledD) {
        // Two rails running from the yard to the back of the bay, following the bed height.
        final double d0 = -4.2;
        final double d1 = 4.0;
        for (int side = -1; side <= 1; side += 2) {
            final double c = side * TRACK_S;
            for (double d = d0; d < d1; d += 1) {
                double dd1 = Math.min(d1, d + 1);
                // Each rail piece spans the bed heights at both of its ends, so it covers any
                // slope between them.
                double y0 = Math.min(GarageShape.bedY(d), GarageShape.bedY(dd1));
                double y1 = Math.max(GarageShape.bedY(d), GarageShape.bedY(dd1));
                box(c - TRACK_W, c + TRACK_W, d, dd1, y0, y1 + 0.04,
                        dark, tread, dark);
                // Flanges either side of the rail.
                box(c - TRACK_W - 0.04, c - TRACK_W, d, dd1, y0, y1 + 0.07, iron, iron, iron);
                box(c + TRACK_W, c + TRACK_W + 0.04, d, dd1, y0, y1 + 0.07, iron, iron, iron);
            }
            // Cleats on the rail, phased by the sled position so they move with it.
            double phase = Math.floorMod((long) Math.floor(sledD / CLEAT_GAP * 1000), 1000L) / 1000.0 * CLEAT_GAP;
            // Cleats start at d0 plus the offset and step by CLEAT_GAP, so moving the sled by one
            // gap leaves the pattern unchanged and the cleats appear to travel with it.
            for (double cd = d0 + phase; cd < d1 - 0.05; cd += CLEAT_GAP) {
                double by = GarageShape.bedY(cd) + 0.04;
                box(c - TRACK_W + 0.02, c + TRACK_W - 0.02, cd, cd + 0.06, by, by + 0.025, smooth, iron, smooth);
            }
        }
        // Hazard lane markings in the yard outside the door.
        for (int side = -1; side <= 1; side += 2) {
            double c = side * 1.15;
            box(c - 0.08, c + 0.08, d0, -0.9, 0, 0.012, hazard, hazard, hazard);
        }
        box(-1.23, 1.23, d0 - 0.16, d0, 0, 0.012, hazard, hazard, hazard);
    }

    private void drawSled(double s, double d, boolean clamped) {
        final double y = GarageShape.bedY(d) + 0.02;
        final double top = y + 0.1 - 0.02;
        box(s - SLED_HALF_S, s + SLED_HALF_S, d - SLED_HALF_D, d + SLED_HALF_D, y, top,
                dark, iron, dark);
        box(s - SLED_HALF_S, s + SLED_HALF_S, d - SLED_HALF_D - 0.03, d - SLED_HALF_D, y, top,
                hazard, hazard, hazard);
        box(s - SLED_HALF_S, s + SLED_HALF_S, d + SLED_HALF_D, d + SLED_HALF_D + 0.03, y, top,
                hazard, hazard, hazard);
        // Clamp jaws, raised while the mech is held.
        double jaw = clamped ? 0.18 : 0.03;
        for (int side = -1; side <= 1; side += 2) {
            double c = s + side * 0.62;
            box(c - 0.07, c + 0.07, d - 0.25, d + 0.25, top, top + jaw, trim, trim, trim);
        }
    }

    private void drawDoors(float open) {
        final double slide = DOOR_SLIDE * open;
        final double d0 = DOOR_D0;
        final double d1 = DOOR_D1;
        final double y0 = 0.125;
        final double y1 = 3.98;
        for (int side = -1; side <= 1; side += 2) {
            // Each door slides outward from the centre line.
            final double inner = side * slide;
            // Closed doors span 0..±1.5 and meet at the centre line. Fully open, each one moves
            // out by 1.45.
            final double outer = side * (1.5 + slide);
            final double s0 = Math.min(inner, outer);
            final double s1 = Math.max(inner, outer);
            box(s0, s1, d0, d1, y0, y1, door, iron, iron);
            // Hazard leading edge.
            final double e0 = side < 0 ? s1 - 0.14 : s0;
            final double e1 = e0 + 0.14;
            box(e0, e1, -0.64, d1, y0, y1, hazard, hazard, hazard);
            // Top rail and bottom kick strip.
            box(s0, s1, -0.64, d0, y1 - 0.12, y1, iron, iron, iron);
            box(s0, s1, -0.64, d0, y0, y0 + 0.20, dark, dark, dark);
            // Handle.
            final double h0 = side < 0 ? s1 - 0.42 : s0 + 0.28;
            box(h0, h0 + 0.14, -0.7, d0, 1.50, 2.10, trim, trim, trim);
            // Rollers along the top.
            for (double r : new double[]{0.25, 1.25}) {
                double rs = side < 0 ? s1 - r : s0 + r - 0.15;
                box(rs, rs + 0.15, -0.72, -0.56, 3.94, 4.06, dark, dark, dark);
            }
        }
    }

    private void drawGantry(CopperMechEntity mech, net.minecraft.world.phys.Vec3 mechPos, float mechYaw,
                            double mechD, float service) {
        final double y = GANTRY_Y;
        // Side rails along the walls.
        for (int side = -1; side <= 1; side += 2) {
            final double c = side * 1.95;
            box(c - 0.10, c + 0.10, 0.0, 4.2, y, y + 0.14, iron, trim, iron);
        }
        // Bridge beam, following the mech along the bay.
        final double bridgeD = Mth.m_14008_(mech != null ? mechD : GarageShape.BAY_D, 0.30, 3.9);
        box(-2.05, 2.05, bridgeD - 0.12, bridgeD + 0.12, y - 0.16, y, trim, iron, iron);
        for (int side = -1; side <= 1; side += 2) {
            box(side * 1.95 - 0.16, side * 1.95 + 0.16, bridgeD - 0.20, bridgeD + 0.20,
                    y - 0.20, y + 0.18, dark, dark, dark); // trolley housings
        }

        // The parked hooks hang at s 0, -1.2 and 1.2 at the bridge depth when there is no mech.
        final double[] parkS = {0, -1.2, 1.2}; // collar, left shoulder, right shoulder
        GarageAnim g = new GarageAnim(service);
        for (int i = 0; i < 3; i++) {
            double ts = parkS[i], td = bridgeD, ty = HOIST_TOP;
            if (mech != null && mechPos != null) {
                Vector3f p = i == 0 ? g.collar() : g.shoulder(i == 1 ? -1 : 1);
                double[] l = GarageShape.local(core, facing, GarageAnim.toWorld(mechPos, mechYaw, p));
                // The collar hook drops over the first 0–0.12 of the service progress, and the
                // shoulder hooks over 0.16–0.30, so the hooks lower one after another.
                float drop = i == 0
                        ? GarageAnim.stage(service, 0.00f, 0.12f)
                        : GarageAnim.stage(service, 0.16f, 0.30f);
                ts = Mth.m_14139_(drop, parkS[i], l[0]);
                td = Mth.m_14139_(drop, bridgeD, l[1]);
                // With drop 0 the hook rests at HOIST_TOP over its park spot. With drop 1 it
                // reaches 0.12 above the mech's attach point.
                ty = Mth.m_14139_(drop, HOIST_TOP, l[2] + 0.12); // hook sits just above the attach point
            }
            // Trolley and hoist stay on the bridge; the chain runs down to the hook.
            box(ts - 0.18, ts + 0.18, bridgeD - 0.20, bridgeD + 0.20, y - 0.34, y - 0.16, iron, iron, iron);
            box(ts - 0.10, ts + 0.10, bridgeD - 0.10, bridgeD + 0.10, y - 0.44, y - 0.34, dark, dark, dark);
            chainLine(ts, bridgeD, y - 0.44, ts, td, ty + 0.10);
            box(ts - 0.09, ts + 0.09, td - 0.09, td + 0.09, ty - 0.04, ty + 0.10, trim, trim, trim);
        }
    }

    /** The micro-bots: positions from the fitting effect if one runs, otherwise from MicroBots. */
    private void drawBots(MechStationBlockEntity be, float partial, float t,
                          net.minecraft.world.phys.Vec3 mechPos, float mechYaw, float service) {
        float swarm = Mth.m_14179_(partial, be.swarmO, be.swarm);
        GarageAnim g = new GarageAnim(service).withJob(
                be.m_58904_() != null && be.bayEntity >= 0
                        && be.m_58904_().m_6815_(be.bayEntity) instanceof CopperMechEntity m ? m : null);
        // The fitting frame is keyed by the core position. When there is none, positions come from
        // MicroBots with smoothing.
        WarsuitFittingFx.Frame fit = WarsuitFittingFx.frame(core, partial);
        for (int i = 0; i < 12; i++) {
            float f = MicroBots.out(swarm, i);
            net.minecraft.world.phys.Vec3 w;
            if (fit != null) {
                // While the fitting effect runs, its spread and positions override those from
                // MicroBots.
                f = fit.out[i];
                w = GarageShape.world(core, facing, fit.at[i][0], fit.at[i][1], fit.at[i][2]);
            } else {
                w = MicroBots.pos(i, swarm, t, core, facing, mechPos, mechYaw, g);
                // Ease toward the new position unless it jumped more than 3 blocks.
                if (botSmooth[i] != null && botSmooth[i].m_82557_(w) < 3.0 * 3.0) {
                    // Each frame closes 12% of the gap to the target, so the smoothing depends on
                    // the frame rate rather than on game ticks.
                    w = botSmooth[i].m_165921_(w, 0.12);
                }
            }
            // Stored even when the fitting effect supplies the position, so smoothing resumes from
            // the last shown spot once the effect ends.
            botSmooth[i] = w;
            double[] l = GarageShape.local(core, facing, w);
            botAt[i] = l;
            botOut[i] = f;
            botWeld[i] = fit != null
                    ? fit.weld[i]
                    : (mechPos != null && MicroBots.welding(i, swarm, t)
                        ? GarageShape.local(core, facing, MicroBots.weldPoint(i, g, mechPos, mechYaw))
                        : null);

            // Body, cap, rotor mast, two crossed rotor blades and a pair of legs.
            final double s = l[0], d = l[1], y = l[2];
            final double h = 0.10;
            box(s - h, s + h, d - h, d + h, y - 0.045, y + 0.055, copper, copper, dark);
            box(s - h * 0.65, s + h * 0.65, d - h * 0.65, d + h * 0.65, y + 0.055, y + 0.085, trim, trim, trim);
            box(s - 0.015, s + 0.015, d - 0.015, d + 0.015, y + 0.085, y + 0.120, iron, iron, iron);
            // When the bot is deployed (f > 0) the rotors spin with time. When stowed they hold a
            // fixed angle per bot, so the parked bots don't all look alike.
            float ang = f > 0 ? t * 1.3f + i : i * 0.4f;
            bar(s, d, y + 0.122, ang, 0.13, 0.022, iron);
            // A quarter turn, pi/2, crosses the second blade over the first.
            bar(s, d, y + 0.122, ang + 1.5707964f, 0.13, 0.022, iron);
            // Legs reach further down while welding.
            double reach = botWeld[i] != null ? 0.07 : 0.035;
            for (int side = -1; side <= 1; side += 2) {
                final double c = s + side * 0.055;
                box(c - 0.014, c + 0.014, d - 0.020, d + 0.020, y - 0.045 - reach, y - 0.045, iron, iron, iron);
            }
        }

        if (fit != null && fit.plate != null) {
            drawFitPlate(fit.plate, fit.plateSlot);
        }
    }

    /** The plate being fitted, sized by its slot, with the emblem on its front face. */
    private void drawFitPlate(double[] c, int slot) {
        // The slot picks the plate size as width, height and depth. Any slot other than 0–2 gets a
        // 0.44 cube.
        final double[] size = switch (slot) {
            case 0 -> new double[]{0.5, 0.22, 0.36};
            case 1 -> new double[]{0.5, 0.42, 0.3};
            case 2 -> new double[]{0.6, 0.58, 0.36};
            default -> new double[]{0.44, 0.44, 0.44};
        };
        final double hs = size[0] / 2, hy = size[1] / 2, hd = size[2] / 2;
        box(c[0] - hs, c[0] + hs, c[1] - hd, c[1] + hd, c[2] - hy, c[2] + hy, wall, wallDark, dark);
        box(c[0] - hs * 0.4, c[0] + hs * 0.4, c[1] - hd - 0.02, c[1] - hd, c[2] - hy * 0.5, c[2] + hy * 0.3,
                emblem, emblem, emblem);
    }

    /** Eye glow: dim green pulse when parked, near white while welding, amber otherwise. */
    private void drawBotEyes(float t) {
        for (int i = 0; i < 12; i++) {
            final double s = botAt[i][0], d = botAt[i][1], y = botAt[i][2];
            // Slightly wider than the 0.10 body half-width, so the eye band sits just outside the
            // body faces and doesn't flicker against them.
            final double h = 0.10400000000000001;
            // A spread of zero or less means the bot is parked, so its glow pulses slowly between
            // 0.10 and 0.40 in green.
            if (botOut[i] <= 0) {
                float p = 0.25f + 0.15f * Mth.m_14031_(t * 0.1f + i);
                tint(p * 0.4f, p, p * 0.5f);
            } else if (botWeld[i] != null) {
                tint(1f, 0.95f, 0.8f);
            } else {
                tint(1f, 0.7f, 0.25f);
            }
            box(s - h, s + h, d - h, d + h, y + 0.005, y + 0.030, beacon, beacon, beacon);
        }
        tint(1, 1, 1);
    }

    /** Flickering weld arcs from each welding bot to its weld point, drawn in the lightning pass. */
    private void drawWelds(VertexConsumer lightning, float t) {
        for (int i = 0; i < 12; i++) {
            double[] to = botWeld[i];
            if (to == null) {
                continue;
            }
            // Starts just below the bot's body.
            net.minecraft.world.phys.Vec3 a = garagePoint(botAt[i][0], botAt[i][1], botAt[i][2] - 0.1);
            net.minecraft.world.phys.Vec3 b = garagePoint(to[0], to[1], to[2]);
            float flicker = 0.7f + 0.3f * Mth.m_14031_(t * 2.3f + i * 1.7f);
            weldBeam(lightning, a, b, 0.016f * flicker, 1f, 0.95f, 0.80f, 0.9f);
            weldBeam(lightning, a, b, 0.040f * flicker, 1f, 0.55f, 0.15f, 0.35f);
        }
    }

    private net.minecraft.world.phys.Vec3 garagePoint(double s, double d, double y) {
        return new net.minecraft.world.phys.Vec3(0.5 + rx * s + bx * d, y, 0.5 + rz * s + bz * d);
    }

    /** Two crossed quads of half-width r from a to b, so the beam reads as a volume from any angle. */
    private void weldBeam(VertexConsumer lightning, net.minecraft.world.phys.Vec3 a, net.minecraft.world.phys.Vec3 b,
                          float r, float red, float green, float blue, float alpha) {
        net.minecraft.world.phys.Vec3 dir = b.m_82546_(a);
        // A beam of near-zero length has no direction to normalize, so it is skipped.
        if (dir.m_82556_() < 1.0e-6) {
            return;
        }
        dir = dir.m_82541_();
        // The side vector comes from a cross product with the x axis when the beam is almost
        // vertical, and with the y axis otherwise. This keeps the cross product from degenerating.
        net.minecraft.world.phys.Vec3 s1 = dir.m_82537_(Math.abs(dir.f_82480_) > 0.9
                ? new net.minecraft.world.phys.Vec3(1, 0, 0) : new net.minecraft.world.phys.Vec3(0, 1, 0))
                .m_82541_().m_82490_(r);
        // The second quad is perpendicular to both the beam and the first side, so the two quads
        // cross at right angles.
        net.minecraft.world.phys.Vec3 s2 = dir.m_82537_(s1).m_82541_().m_82490_(r);
        for (net.minecraft.world.phys.Vec3 s : new net.minecraft.world.phys.Vec3[]{s1, s2}) {
            RepairDroneRenderer.quad(lightning, mat, a.m_82546_(s), a.m_82549_(s), b.m_82549_(s), b.m_82546_(s),
                    red, green, blue, alpha);
        }
    }

    private void drawLights(MechStationBlockEntity be, float t, boolean busy) {
        tint(1, 1, 1);

        // Ceiling lamp faces under each lamp housing.
        for (int ls = -1; ls <= 1; ls++) {
            for (int ld = 1; ld <= 3; ld++) {
                if ((ls + ld) % 2 == 0) {
                    flatY(ls - 0.26, ls + 0.26, ld - 0.26, ld + 0.26, 4.665, lamp);
                }
            }
        }

        // Status screen on the platform's back panel, with a slight flicker.
        float flicker = 0.85f + 0.15f * Mth.m_14031_(t * 0.21f);
        tint(flicker, flicker, flicker);
        face(0.98, 2.17, 1.23, 1.9699999999999998, 4.095, screen, -1);

        // Cable port light, pulsing while charging.
        float pulse = be.charging ? 0.7f + 0.3f * Mth.m_14031_(t * 0.3f) : 0.25f;
        tint(pulse, pulse * 0.85f, pulse * 0.40f);
        final double[] port = GarageShape.local(core, facing, be.cablePort());
        face(port[0] - 0.10, port[0] + 0.10, port[2] - 0.10, port[2] + 0.10, 4.015, beacon, -1);

        // Roof beacons over the door, lit with rotating sweeps while the bay is busy.
        for (int side = -1; side <= 1; side += 2) {
            final double c = side * 2.0;
            float on = busy ? 1f : 0.25f;
            tint(on, on, on);
            box(c - 0.13, c + 0.13, -0.38, -0.12, 5.04, 5.30, beacon, beacon, beacon);
            if (busy) {
                // The right beacon starts a quarter turn ahead of the left one. Each beacon has
                // two sweeps half a turn apart.
                double a = t * 0.35 + (side > 0 ? Math.PI / 2 : 0);
                for (int k = 0; k < 2; k++) {
                    double ang = a + k * Math.PI;
                    double ex = Math.cos(ang) * 0.9;
                    double ez = Math.sin(ang) * 0.9;
                    // The alpha is set only around these sweeps and put back to 1 at once, because
                    // ca is shared by every vertex that follows.
                    ca = 0.45f; // sweeps are drawn translucent
                    beam(c, -0.25, 5.17, c + ex, -0.25 + ez, 0.16, beacon);
                    ca = 1f;
                }
            }
        }
        tint(1, 1, 1);
    }

    private void tint(float r, float g, float b) {
        cr = r;
        cg = g;
        cb = b;
    }

    /** Six faces of one box; s0/s1 across the bay's width, d0/d1 toward the back. */
    private void box(double s0, double s1, double d0, double d1, double y0, double y1,
                     TextureAtlasSprite side, TextureAtlasSprite top, TextureAtlasSprite bottom) {
        quadGrid(s0, s1, d0, d1, y1, 1, top);
        quadGrid(s0, s1, d0, d1, y0, -1, bottom);
        sideGrid(true, s0, d0, d1, y0, y1, -1, side);
        sideGrid(true, s1, d0, d1, y0, y1, 1, side);
        sideGrid(false, d0, s0, s1, y0, y1, -1, side);
        sideGrid(false, d1, s0, s1, y0, y1, 1, side);
    }

    /** A horizontal face split into 1×1 cells, each textured at world scale. */
    private void quadGrid(double s0, double s1, double d0, double d1, double y, int dir,
                          TextureAtlasSprite sp) {
        // Cells stop 1e-6 short of the far edge, so floating error can't produce a sliver cell.
        // The last cell is cut at s1.
        for (double a = s0; a < s1 - 1e-6; a += 1) {
            double a1 = Math.min(s1, a + 1);
            for (double b = d0; b < d1 - 1e-6; b += 1) {
                double b1 = Math.min(d1, b + 1);
                // Light is sampled 0.05 off the face, on its outward side, so a face flush with a
                // block boundary reads the open block and not the solid one.
                int light = light((a + a1) / 2, (b + b1) / 2, y + dir * 0.05);
                float u0 = sp.m_118409_();
                // The texture spans its full width only on a whole 1-block cell. A partial cell
                // takes the matching fraction, so texels keep world scale.
                float u1 = lerpU(sp, a1 - a);
                float v0 = sp.m_118411_();
                float v1 = lerpV(sp, b1 - b);
                vertex(a, b, y, u0, v0, light, 0, dir, 0);
                vertex(a1, b, y, u1, v0, light, 0, dir, 0);
                vertex(a1, b1, y, u1, v1, light, 0, dir, 0);
                vertex(a, b1, y, u0, v1, light, 0, dir, 0);
            }
        }
    }

    /** A vertical face at constant s (alongD) or constant d, split into 1×1 cells textured at world scale. */
    private void sideGrid(boolean alongD, double at, double c0, double c1, double y0, double y1,
                          int dir, TextureAtlasSprite sp) {
        for (double a = c0; a < c1 - 1e-6; a += 1) {
            double a1 = Math.min(c1, a + 1);
            // Rows run from the top down, so any partial row lands at the bottom edge y0.
            for (double y = y1; y > y0 + 1e-6; y -= 1) {
                double yb = Math.max(y0, y - 1);
                double cs = alongD ? at + dir * 0.05 : (a + a1) / 2;
                double cd = alongD ? (a + a1) / 2 : at + dir * 0.05;
                int light = light(cs, cd, (y + yb) / 2);
                float u0 = sp.m_118409_();
                float u1 = lerpU(sp, a1 - a);
                float v0 = sp.m_118411_();
                float v1 = lerpV(sp, y - yb);
                double ns = alongD ? dir : 0, nd = alongD ? 0 : dir;
                if (alongD) {
                    vertex(at, a, y, u0, v0, light, ns, 0, nd);
                    vertex(at, a1, y, u1, v0, light, ns, 0, nd);
                    vertex(at, a1, yb, u1, v1, light, ns, 0, nd);
                    vertex(at, a, yb, u0, v1, light, ns, 0, nd);
                } else {
                    vertex(a, at, y, u0, v0, light, ns, 0, nd);
                    vertex(a1, at, y, u1, v0, light, ns, 0, nd);
                    vertex(a1, at, yb, u1, v1, light, ns, 0, nd);
                    vertex(a, at, yb, u0, v1, light, ns, 0, nd);
                }
            }
        }
    }

    /** One quad facing dir (±1) at constant d, spanning s0..s1 horizontally and y0..y1 vertically. */
    private void face(double s0, double s1, double y0, double y1, double d, TextureAtlasSprite sp,
                      int dir) {
        int light = light((s0 + s1) / 2, d + dir * 0.05, (y0 + y1) / 2);
        vertex(s0, d, y1, sp.m_118409_(), sp.m_118411_(), light, 0, 0, dir);
        vertex(s1, d, y1, sp.m_118410_(), sp.m_118411_(), light, 0, 0, dir);
        vertex(s1, d, y0, sp.m_118410_(), sp.m_118412_(), light, 0, 0, dir);
        vertex(s0, d, y0, sp.m_118409_(), sp.m_118412_(), light, 0, 0, dir);
    }

    private void flatY(double s0, double s1, double d0, double d1, double y, TextureAtlasSprite sp) {
        int light = light((s0 + s1) / 2, (d0 + d1) / 2, y - 0.05);
        vertex(s0, d0, y, sp.m_118409_(), sp.m_118411_(), light, 0, -1, 0);
        vertex(s1, d0, y, sp.m_118410_(), sp.m_118411_(), light, 0, -1, 0);
        vertex(s1, d1, y, sp.m_118410_(), sp.m_118412_(), light, 0, -1, 0);
        vertex(s0, d1, y, sp.m_118409_(), sp.m_118412_(), light, 0, -1, 0);
    }

    /** A fullbright trapezoid widening from (s0, d0) out to (s1, d1), for beacon sweeps. */
    private void beam(double s0, double d0, double y, double s1, double d1, double h,
                      TextureAtlasSprite sp) {
        // 0xF000F0 packs the highest block light and sky light, so the sweeps ignore world light.
        int light = 0xF000F0;
        vertex(s0, d0, y + h * 0.3, sp.m_118409_(), sp.m_118411_(), light, 0, 1, 0);
        vertex(s1, d1, y + h, sp.m_118410_(), sp.m_118411_(), light, 0, 1, 0);
        vertex(s1, d1, y - h, sp.m_118410_(), sp.m_118412_(), light, 0, 1, 0);
        vertex(s0, d0, y - h * 0.3, sp.m_118409_(), sp.m_118412_(), light, 0, 1, 0);
    }

    /** A flat double-sided bar centred on (s, d), rotated by ang about the vertical. */
    private void bar(double s, double d, double y, float ang, double half, double w,
                     TextureAtlasSprite sp) {
        double cs = Math.cos(ang), sn = Math.sin(ang);
        double as = cs * half, ad = sn * half; // along
        double ws = -sn * w, wd = cs * w;      // across
        int light = light(s, d, y);
        float u0 = sp.m_118409_(), u1 = lerpU(sp, 0.25);
        float v0 = sp.m_118411_(), v1 = lerpV(sp, 0.06);
        // The first four vertices face up and the last four repeat the same corners in reverse
        // order facing down, so the bar shows from above and below.
        vertex(s - as - ws, d - ad - wd, y, u0, v0, light, 0, 1, 0);
        vertex(s - as + ws, d - ad + wd, y, u0, v1, light, 0, 1, 0);
        vertex(s + as + ws, d + ad + wd, y, u1, v1, light, 0, 1, 0);
        vertex(s + as - ws, d + ad - wd, y, u1, v0, light, 0, 1, 0);
        vertex(s + as - ws, d + ad - wd, y, u1, v0, light, 0, -1, 0);
        vertex(s + as + ws, d + ad + wd, y, u1, v1, light, 0, -1, 0);
        vertex(s - as + ws, d - ad + wd, y, u0, v1, light, 0, -1, 0);
        vertex(s - as - ws, d - ad - wd, y, u0, v0, light, 0, -1, 0);
    }

    private void chainLine(double s0, double d0, double y0, double s1, double d1, double y1) {
        double len = Math.sqrt((s1 - s0) * (s1 - s0) + (d1 - d0) * (d1 - d0) + (y1 - y0) * (y1 - y0));
        // A chain shorter than 0.02 is skipped. Among other things, this avoids dividing by len.
        if (len < 0.02) {
            return;
        }
        final double w = 1.5 / 16;
        // Drawn in one-block segments so the chain texture repeats once per block.
        for (double f = 0; f < len - 1e-6; f += 1) {
            double f1 = Math.min(len, f + 1);
            double a = f / len, b = f1 / len;
            double as = Mth.m_14139_(a, s0, s1), ad = Mth.m_14139_(a, d0, d1), ay = Mth.m_14139_(a, y0, y1);
            double bs = Mth.m_14139_(b, s0, s1), bd = Mth.m_14139_(b, d0, d1), by = Mth.m_14139_(b, y0, y1);
            float v1 = chain.m_118411_() + (chain.m_118412_() - chain.m_118411_()) * (float) (f1 - f);
            int light = light((as + bs) / 2, (ad + bd) / 2, (ay + by) / 2);
            // The two crossed quads use the two halves of the chain texture.
            float ua = chain.m_118367_(0), ub = chain.m_118367_(3), uc = chain.m_118367_(6);
            // Quad across s
            vertex(as - w, ad, ay, ua, chain.m_118411_(), light, 0, 0, 1);
            vertex(as + w, ad, ay, ub, chain.m_118411_(), light, 0, 0, 1);
            vertex(bs + w, bd, by, ub, v1, light, 0, 0, 1);
            vertex(bs - w, bd, by, ua, v1, light, 0, 0, 1);
            // Quad across d
            vertex(as, ad - w, ay, ub, chain.m_118411_(), light, 1, 0, 0);
            vertex(as, ad + w, ay, uc, chain.m_118411_(), light, 1, 0, 0);
            vertex(bs, bd + w, by, uc, v1, light, 1, 0, 0);
            vertex(bs, bd - w, by, ub, v1, light, 1, 0, 0);
        }
    }

    private static float lerpU(TextureAtlasSprite sp, double f) {
        // The fraction is clamped to 0..1, so a cell longer than 1 still can't sample past the
        // sprite's edge.
        return sp.m_118409_() + (sp.m_118410_() - sp.m_118409_()) * (float) Mth.m_14008_(f, 0, 1);
    }

    private static float lerpV(TextureAtlasSprite sp, double f) {
        return sp.m_118411_() + (sp.m_118412_() - sp.m_118411_()) * (float) Mth.m_14008_(f, 0, 1);
    }

    /** Emits one vertex at bay-local (s, d, y), mapped into block space through the facing. */
    private void vertex(double s, double d, double y, float u, float v, int light,
                        double ns, double ny, double nd) {
        // Bay-local axes map to block space as x = 0.5 + right*s + back*d, centred on the block.
        // For example, facing north with right = east gives s = 1, d = 0 at x 1.5.
        float x = (float) (0.5 + rx * s + bx * d);
        float z = (float) (0.5 + rz * s + bz * d);
        // Normals are rotated by the same right and back vectors. The y axis stays as it is.
        float nx = (float) (rx * ns + bx * nd);
        float nz = (float) (rz * ns + bz * nd);
        vc.m_252986_(mat, x, (float) y, z)
                .m_85950_(cr, cg, cb, ca)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(fullBright ? 0xF000F0 : light)
                .m_252939_(nrm, nx, (float) ny, nz)
                .m_5752_();
    }

    /**
     * Packed light at a bay-local point, cached per block for the frame. Points inside the roof slab
     * sample the interior just below it instead.
     */
    private int light(double s, double d, double y) {
        if (fullBright) {
            return 0xF000F0;
        }
        // The band 4.0–4.75 inside the footprint falls in the roof slab and the lintel; sampling
        // there would read a solid block's light and make the ceiling fittings go black, so the
        // sample drops to y 3.5 inside the bay.
        if (y > 4.0 && y < 4.75 && Math.abs(s) < 2.5 && d > -0.5 && d < 4.5) {
            y = 3.5;
        }
        // The cache key is the containing block, so samples in the same block share one light
        // lookup per frame.
        BlockPos p = BlockPos.m_274561_(
                core.m_123341_() + 0.5 + rx * s + bx * d,
                core.m_123342_() + y,
                core.m_123343_() + 0.5 + rz * s + bz * d);
        long key = p.m_121878_();
        if (lightCache.containsKey(key)) {
            return lightCache.get(key);
        }
        int l = LevelRenderer.m_109541_(level, p);
        lightCache.put(key, l);
        return l;
    }

}
