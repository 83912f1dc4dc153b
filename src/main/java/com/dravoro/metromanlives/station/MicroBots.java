package com.dravoro.metromanlives.station;

import com.dravoro.metromanlives.mech.BattleDamage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Geometry of the station's micro-bot swarm: dock spots, launch timing, work
 * sites on the mech and flight paths, shared by the animator and the renderer.
 */
public final class MicroBots {
    /** Bots in the swarm. */
    public static final int COUNT = 12;
    /** Launch duration in ticks. */
    public static final float LAUNCH_TICKS = 60f;

    private MicroBots() {
    }

    /** Whether the bots fly out for the given bay. */
    public static boolean wanted(int bay) {
        // Only bays 4, 5 and 6 launch the swarm.
        return bay == MechStationBlockEntity.BAY_TEARDOWN
                || bay == MechStationBlockEntity.BAY_SERVICE
                || bay == MechStationBlockEntity.BAY_REASSEMBLE;
    }

    /** Side offsets of the rack and of the docked bots. */
    public static final double RACK_S = -2.19;
    public static final double DOCK_S = -2.07;
    /** Dock heights of the two shelves. */
    public static final double[] SHELF_Y = {1.45, 1.95};
    public static final double DOCK_D0 = 0.8;
    public static final double DOCK_GAP = 0.5;
    public static final double HALF = 0.1;

    // ---- the dock ----

    /** Bot {@code i}'s resting place: six bots per shelf, spaced along it. */
    public static double[] dock(int i) {
        // Twelve bots fill two shelves of six: bot 7 sits second along the upper shelf, 1.3 blocks
        // along.
        return new double[]{DOCK_S, DOCK_D0 + (i % 6) * DOCK_GAP, SHELF_Y[i / 6] + 0.09};
    }

    // ---- the launch ----

    /** Bot {@code i}'s launch progress in [0,1] — staggered so the swarm streams
     * out one after another. */
    public static float out(float swarm, int i) {
        // Each bot starts 0.035 later than the one before and takes 0.55 of the swarm's progress,
        // so the last bot, 11, runs from 0.385 to 0.935.
        float from = i * 0.035f;
        return GarageAnim.stage(swarm, from, from + 0.55f);
    }

    // ---- the sites (gantry coordinates) ----

    /** Where bot {@code i} works on the mech, in gantry coordinates: while a job
     * runs every third bot circles its damage site, the rest take fixed spots
     * around the collar, shoulders, hips and knees. */
    public static Vector3f site(GarageAnim g, int i) {
        // Bots 0, 3, 6 and 9 circle the damage site a quarter turn apart, 4 units out, alternating
        // heights of -2 and +1.
        if (g.job >= 0 && i % 3 == 0) {
            float a = i / 3 * 1.5707964f + 0.6f;
            return BattleDamage.site(g, g.job).add(
                    Mth.m_14089_(a) * 4, -2 + (i / 3 % 2) * 3,
                    Mth.m_14031_(a) * 4);
        }
        return switch (i) {
            case 0 -> g.collar().add(0, 7, -9);
            case 1 -> g.collar().add(0, 4, 10);
            case 2 -> g.shoulder(-1).add(-3, 3, -3);
            case 3 -> g.shoulder(1).add(3, 3, -3);
            case 4 -> g.shoulder(-1).add(-2, 14, 1);
            case 5 -> g.shoulder(1).add(2, 14, 1);
            case 6 -> g.hips().add(0, 2, -9);
            case 7 -> g.hips().add(0, 0, 9);
            case 8 -> g.knee(-1).add(-3, 0, -4);
            case 9 -> g.knee(1).add(3, 0, -4);
            case 10 -> g.knee(-1).add(-3, 10, 3);
            default -> g.knee(1).add(3, 10, 3);
        };
    }

    /** Bot {@code i}'s work site carried out from the gantry frame to world
     * space around the mech. */
    public static Vec3 weldPoint(int i, GarageAnim g,
            Vec3 mechPos, float bodyYaw) {
        return GarageAnim.toWorld(mechPos, bodyYaw, site(g, i));
    }

    public static Vec3 pos(int i, float swarm, float t,
            BlockPos core, Direction facing,
            @Nullable Vec3 mechPos,
            float bodyYaw, GarageAnim g) {
        double[] dk = dock(i);
        Vec3 home = GarageShape.world(core, facing, dk[0], dk[1], dk[2]);
        float f = out(swarm, i);
        // Bots not yet launched rest at their dock.
        if (f <= 0f) return home;

        // the work site, with a gentle hover just off the hull
        Vec3 site = mechPos != null
                ? weldPoint(i, g, mechPos, bodyYaw)
                : GarageShape.world(core, facing, 0, GarageShape.BAY_D, 1.5);
        // The centre sits at the site's height so the push away from the hull stays horizontal.
        Vec3 centre = mechPos != null
                ? new Vec3(mechPos.f_82479_, site.f_82480_, mechPos.f_82481_)
                : site;
        Vec3 away = site.m_82546_(centre);
        // A site right on the mech's axis gives no push rather than dividing by zero.
        away = away.m_82556_() > 1.0E-4 ? away.m_82541_() : Vec3.f_82478_;
        // The rate and phase vary per bot so the hovering swarm does not move in step.
        double a = t * (0.05 + 0.012 * (i % 4)) + i * 2.1;
        Vec3 hover = site.m_82549_(away.m_82490_(0.24))
                .m_82520_(Math.cos(a) * 0.07, 0.04 * Math.sin(t * 0.13 + i), Math.sin(a) * 0.07);
        if (f >= 1f) return hover;

        // a cubic Bézier arc out of the bay, easing into the hover
        Direction right = GarageShape.right(facing);
        // Control points bend the arc sideways out of the rack and up over the hull before it
        // settles into the hover.
        Vec3 c1 = home.m_82520_(right.m_122429_() * 0.8, 0.7, right.m_122431_() * 0.8);
        Vec3 c2 = hover.m_82549_(away.m_82490_(0.5)).m_82520_(0, 0.9, 0);
        double u = 1f - f;
        // The Bernstein weights add up to one, so the path starts exactly at home when progress is
        // 0 and ends at the hover when it is 1.
        return home.m_82490_(u * u * u).m_82549_(c1.m_82490_(3 * u * u * f))
                .m_82549_(c2.m_82490_(3 * u * f * f)).m_82549_(hover.m_82490_(f * f * f));
    }

    /** Once out, a bot welds for part of each cycle paced by {@code t}, so the
     * sparks come and go across the swarm. */
    public static boolean welding(int i, float swarm, float t) {
        if (out(swarm, i) < 1f) return false;
        // The phase step of 0.61 per bot spreads the cycles; each bot welds for 55 percent of
        // every cycle.
        double c = (t * 0.045 + i * 0.61) % 1.0;
        return c < 0.55;
    }
}
