package com.dravoro.metromanlives.museum;

/** Voxel statue of Metro-Man built from signed distance fields. Returns the zone at a relative
 *  block offset: 0 = air, 1 = marble, 2 = gold, 3 = core. */
final class StatueShape {
    static final int NONE = 0, MARBLE = 1, GOLD = 2, CORE = 3;
    private static final double SCALE = 5.633802816901408; // blocks per model unit
    private static final double SKIN = 2.5;                // marble shell thickness, in blocks
    static final int HEIGHT = 101, REACH = 38, BACK = 23, FRONT = 13; // statue extents in blocks

    private StatueShape() {}

    static int at(int bx, int by, int bz) {
        // Sampling at the block's vertical centre (+0.5) keeps the cut symmetric; bz is negated so
        // the model's forward axis is -z in the world.
        double x = bx / SCALE, y = (by + 0.5) / SCALE, z = -bz / SCALE; // z>0 => chest forward
        double ax = Math.abs(x);

        // Limbs are capsules, torso and head ellipsoids; ax mirrors them onto both sides.
        double legs = Math.min(
            cap(ax, y, z, 1.7, .6, 0.0, 1.25, 7.6, 0.0, .95, 1.45),
            cap(ax, y, z, 1.75, .5, -0.2, 1.8, .5, 1.4, .7, .7));
        double hips = ell(x, y, z, 0, 7.9, 0, 2.6, 1.5, 1.5);
        double waist = ell(x, y, z, 0, 9.1, 0, 2.15, 1.4, 1.4);
        double chest = ell(x, y, z, 0, 11.2, .2, 3.2, 2.3, 1.85);
        double shoulders = Math.min(sph(ax, y, z, 3.2, 12.6, 0, 1.35),
            ell(x, y, z, 0, 12.9, -.1, 3.3, 1.0, 1.4));
        double neck = cap(x, y, z, 0, 13.2, 0, 0, 14.4, .1, .85, .85);
        double head = ell(x, y, z, 0, 15.6, .15, 1.6, 1.85, 1.65);
        double hair = Math.min(ell(x, y, z, 0, 16.95, .2, 1.7, .7, 1.75),
            ell(x, y, z, .2, 17.0, 1.1, 1.2, .75, .8));
        double arm = Math.min(Math.min(
                cap(ax, y, z, 3.4, 12.4, -.1, 5.5, 10.1, -.7, 1.05, .95),   // upper arm
                cap(ax, y, z, 5.5, 10.1, -.7, 2.9, 8.6, -.1, .95, .85)),    // forearm
            sph(ax, y, z, 2.75, 8.4, .05, .95));                           // fist
        double body = min(legs, hips, waist, chest, shoulders, neck, head, hair, arm);
        // Cape: a slab behind the body that widens and trails further back toward the ground,
        // with a slight ripple; its middle layer is core.
        boolean cape = false, capeCore = false;
        if (y >= 1.2 && y <= 13.0) {
            double w = 2.9 + (13.0 - y) * .22;
            double zc = -1.55 - (13.0 - y) * .13 + .25 * Math.sin(x * 1.6);
            cape = ax < w && Math.abs(z - zc) < .5;
            // The core layer is the slab shrunk by SKIN blocks on each side, so only a slab
            // thicker than 2 * 2.5 blocks gets any core; y > 1.64375 and y < 12.55625 keep the
            // lowest and highest cape rows marble.
            capeCore = ax < w - SKIN / SCALE && Math.abs(z - zc) < .5 - SKIN / SCALE && y > 1.64375 && y < 12.55625;
        }
        if (body > 0 && !cape) return NONE;
        // Everything deeper than the marble shell is core, as is the cape's middle layer.
        if ((body * SCALE < -SKIN || body > 0) && (capeCore || !cape)) return CORE;
        if (body <= 0) {
            // Gold trim: belt, chest star, boots.
            boolean belt = y >= 8.0 && y <= 8.75 && Math.min(hips, waist) <= 0 && arm > 0;
            // The star is a disc of radius 1.35 units (about 7.6 blocks) on the front of the
            // chest, tested in x-y only.
            boolean star = z >= .6 && x * x + (y - 11.4) * (y - 11.4) < 1.35 * 1.35 && chest <= 0;
            boolean boots = y <= 1.6 && legs <= 0;
            if (belt || star || boots) return GOLD;
        }
        return MARBLE;
    }

    /**
     * Returns Double.MAX_VALUE for no arguments, meaning "far outside".
     */
    private static double min(double... v) { double m = Double.MAX_VALUE; for (double d : v) m = Math.min(m, d); return m; }
    private static double cap(double px, double py, double pz, double ax, double ay, double az, double bx, double by, double bz, double ra, double rb) {
        double pax = px - ax, pay = py - ay, paz = pz - az, bax = bx - ax, bay = by - ay, baz = bz - az;
        // h is the projection of p onto segment a-b, clamped to [0,1]; a zero-length segment
        // divides by zero.
        double h = Math.max(0, Math.min(1, (pax * bax + pay * bay + paz * baz) / (bax * bax + bay * bay + baz * baz)));
        double dx = pax - bax * h, dy = pay - bay * h, dz = paz - baz * h;
        // The radius blends linearly from ra at a to rb at b, so capsules can taper.
        return Math.sqrt(dx * dx + dy * dy + dz * dz) - (ra + (rb - ra) * h);
    }
    private static double ell(double px, double py, double pz, double cx, double cy, double cz, double rx, double ry, double rz) {
        double qx = (px - cx) / rx, qy = (py - cy) / ry, qz = (pz - cz) / rz;
        // Scaled by the smallest radius, this is only an approximate distance; its sign is exact,
        // and that is what the zone tests need.
        return (Math.sqrt(qx * qx + qy * qy + qz * qz) - 1) * Math.min(rx, Math.min(ry, rz));
    }
    private static double sph(double px, double py, double pz, double cx, double cy, double cz, double r) {
        double dx = px - cx, dy = py - cy, dz = pz - cz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz) - r;
    }
}
