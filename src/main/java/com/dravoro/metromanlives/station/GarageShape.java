package com.dravoro.metromanlives.station;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The garage's cell geometry and the mapping between its cell frame and the world. */
public final class GarageShape {
    public static final int SIZE = 5;          // cells per side
    /**
     * Five layers of SIZE by SIZE cells, giving 125 parts indexed by part().
     */
    public static final int CELLS = SIZE * SIZE * 5;
    /**
     * s runs -2..2 with the core at s = 0, index column 2.
     */
    public static final int CORE = 2;          // s offset of the core column
    public static final double WALL = 0.25, FLOOR = 0.125, ROOF = 4.75;   // cell units
    public static final double DOOR_HALF = 1.5, DOOR_TOP = 4f;
    public static final double BAY_D = 2.1;
    public static final double APRON_D = -2.6;
    public static final double APRON_END = -4.2;
    public static final double SLED_H = 0.10;

    private GarageShape() {}

    /** Height of the floor surface at depth {@code d}: 0 up to d = -0.9, rising to
     *  {@link #FLOOR} at d = -0.5 and flat beyond. */
    public static double bedY(final double d) {
        final double S0 = -0.9, S1 = -0.5;
        // Linear ramp, e.g. d = -0.7 is halfway and gives 0.0625.
        return FLOOR * Math.max(0, Math.min(1, (d - S0) / (S1 - S0)));
    }

    // {s0,s1, d0,d1, y0,y1} in cell units around the core
    private static final double[][] SOLID = {
            {-2.5, 2.5, -0.5, 4.5, 0.0, FLOOR},                    // floor
            {-2.5, -2.25, -0.5, 4.5, 0.0, 5.0},                    // side walls
            {2.25, 2.5, -0.5, 4.5, 0.0, 5.0},
            {-2.5, 2.5, 4.25, 4.5, 0.0, 5.0},                      // back wall
            {-2.5, 2.5, -0.5, 4.5, ROOF, 5.0},                     // roof
            {-2.5, -DOOR_HALF, -0.5, -0.25, 0.0, 5.0},             // front wall beside the door
            {DOOR_HALF, 2.5, -0.5, -0.25, 0.0, 5.0},
            {-DOOR_HALF, DOOR_HALF, -0.5, -0.25, DOOR_TOP, 5.0},   // door lintel
            {0.8, 2.25, 2.8, 4.5, 0.0, 1.0999999999999999},        // interior fittings
            {0.95, 2.2, 4.1, 4.5, 0.0, 2.05},
            {-2.2, -1.2, 3.5, 4.5, 0.0, 0.95},
            {-2.15, -0.75, 4.1, 4.5, 1.2, 2.7},
            {-2.5, -1.89, 0.5, 3.5999999999999996, MicroBots.SHELF_Y[0] - 0.05, MicroBots.SHELF_Y[1] + 0.08}}; // shelf
    /** The closed door panel, left out when the garage is open. */
    private static final double[] DOOR = {-DOOR_HALF, DOOR_HALF, -0.5, -0.38, FLOOR, DOOR_TOP};

    // ---- cell indexing ----
    public static int s(final int part) { return part % SIZE - CORE; }
    /**
     * Dividing then taking modulo extracts the middle digit of the base-5 part index.
     */
    public static int d(final int part) { return part / SIZE % SIZE; }   // 0 = door row
    public static int y(final int part) { return part / (SIZE * SIZE); }

    /** Inverse of {@link #s}, {@link #d} and {@link #y}. */
    public static int part(final int s, final int d, final int y) {
        // Example: s = 0, d = 0, y = 0 gives part 2, the core itself.
        return (y * SIZE + d) * SIZE + CORE + s;
    }

    // ---- frame math: one mapping from the cell grid to world space ----

    /** Bay-right for a facing: clockwise 90° horizontally. */
    public static Direction right(final Direction facing) { return facing.m_122427_(); }

    /** Core offset of a cell: s along the front, d away from the door, y up. */
    public static BlockPos offset(final int part, final Direction facing) {
        // back is away from the door, so d grows into the garage.
        final Direction back = facing.m_122424_(), right = right(facing);
        final int s = s(part), d = d(part);
        return new BlockPos(right.m_122429_() * s + back.m_122429_() * d, y(part),
                right.m_122431_() * s + back.m_122431_() * d);
    }

    /** World position of a frame point: s along the front, d away from the door, y up from the core. */
    public static Vec3 world(final BlockPos core, final Direction facing,
            final double s, final double d, final double y) {
        final Direction back = facing.m_122424_(), right = right(facing);
        return new Vec3(core.m_123341_() + 0.5 + right.m_122429_() * s + back.m_122429_() * d,
                core.m_123342_() + y,
                core.m_123343_() + 0.5 + right.m_122431_() * s + back.m_122431_() * d);
    }

    /** Inverse of {@link #world}: {@code {s, d, y}} of a world point. */
    public static double[] local(final BlockPos core, final Direction facing, final Vec3 p) {
        final Direction back = facing.m_122424_(), right = right(facing);
        // The core's block centre is the frame origin, matching the 0.5 added in world().
        final double x = p.f_82479_ - core.m_123341_() - 0.5, z = p.f_82481_ - core.m_123343_() - 0.5;
        // Dot products with the right and back unit vectors invert world(), since the two axes are
        // perpendicular.
        return new double[]{x * right.m_122429_() + z * right.m_122431_(),
                x * back.m_122429_() + z * back.m_122431_(), p.f_82480_ - core.m_123342_()};
    }

    /** World-space AABB from two frame corners. */
    public static AABB box(final BlockPos core, final Direction facing,
            final double s0, final double s1, final double d0, final double d1, final double y0, final double y1) {
        return new AABB(world(core, facing, s0, d0, y0), world(core, facing, s1, d1, y1));
    }

    /**
     * Index is (part * 4 + horizontal index) * 2 + open, one slot per cell, facing and door state.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[CELLS * 4 * 2];

    static {
        for (int i = 0; i < CELLS; i++)
            for (final Direction f : Direction.Plane.HORIZONTAL)
                for (int open = 0; open < 2; open++)
                    SHAPES[(i * 4 + f.m_122416_()) * 2 + open] = build(i, f, open == 1);
    }

    /** Cached collision of one cell; an unknown part or a vertical facing gets a full block. */
    public static VoxelShape shape(final int part, final Direction facing, final boolean open) {
        // Vertical facings have no horizontal index, so they fall back to a full block rather than
        // reading a wrong slot.
        if (part < 0 || part >= CELLS || facing.m_122434_().m_122478_()) return Shapes.m_83144_();
        return SHAPES[(part * 4 + facing.m_122416_()) * 2 + (open ? 1 : 0)];
    }

    public static boolean isDoor(final int part) { return d(part) == 0 && Math.abs(s(part)) <= 1 && y(part) < DOOR_TOP; }
    public static boolean isRoof(final int part) { return y(part) == 4; }

    // Checkerboard of lamp cells in the layer under the roof.
    public static boolean isLamp(final int part) {
        return y(part) == 3 && Math.abs(s(part)) <= 1 && d(part) >= 1 && d(part) <= 3 && (s(part) + d(part)) % 2 == 0;
    }

    private static VoxelShape build(final int part, final Direction facing, final boolean open) {
        final BlockPos off = offset(part, facing);
        final BlockPos origin = BlockPos.f_121853_;
        VoxelShape out = Shapes.m_83040_();
        // every solid box (plus the door when closed), clipped to this cell
        for (int i = 0; i <= SOLID.length; i++) {
            final double[] b = i < SOLID.length ? SOLID[i] : open ? null : DOOR;
            if (b == null) continue;
            // Boxes are built at the origin core and shifted by the cell's offset, so each cell
            // sees the solids in its own 0..1 space.
            final AABB w = box(origin, facing, b[0], b[1], b[2], b[3], b[4], b[5]).m_82386_(-off.m_123341_(), -off.m_123342_(), -off.m_123343_());
            final double x0 = clamp(w.f_82288_), y0 = clamp(w.f_82289_), z0 = clamp(w.f_82290_),
                    x1 = clamp(w.f_82291_), y1 = clamp(w.f_82292_), z1 = clamp(w.f_82293_);
            // Boxes clipped to nothing or a zero-thickness sliver are skipped.
            if (x1 - x0 > 1e-6 && y1 - y0 > 1e-6 && z1 - z0 > 1e-6)
                out = Shapes.m_83110_(out, Shapes.m_83048_(x0, y0, z0, x1, y1, z1));
        }
        // Optimising once after all unions keeps the cached shape compact.
        return out.m_83296_();
    }

    private static double clamp(final double v) { return Math.max(0, Math.min(1, v)); }
}
