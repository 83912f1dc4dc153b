package com.dravoro.metromanlives.assembler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Collision / outline shapes for the Assembly Basin. Each block cell of the multiblock gets the part
 * of the basin outline that falls inside it; cells on the ground ring also get a stepped ramp.
 * All offsets are relative to the basin's core block.
 */
public final class BasinShape {

    /**
     * Top of the basin outline in blocks: 30 pixels over 16, so 30 / 16 = 1.875, matching the
     * highest box in BOXES.
     */
    public static final float TOP = 1.875F;
    /** Ramp around the ground ring, so the step up onto the basin is a slope. */
    public static final float RAMP_OUTER = 3.7F;
    /**
     * Inside this radius the ramp is at full RAMP_HEIGHT; between RAMP_INNER and RAMP_OUTER it
     * falls off linearly to zero.
     */
    public static final float RAMP_INNER = 1.5F;
    public static final float RAMP_HEIGHT = 1.0F;
    public static final int CORE = 4;

    /** Outline boxes in pixels relative to the core block: {x0, y0, z0, x1, y1, z1}. */
    private static final double[][] BOXES = {{-6.0, 0.0, -6.0, 22.0, 4.0, 22.0}, {0.0, 4.0, 0.0, 16.0, 20.0, 16.0},
            {-16.0, 20.0, -10.0, 32.0, 30.0, 26.0}, {-10.0, 20.0, -16.0, 26.0, 30.0, 32.0}};

    /** Cell layout: the 3x3x2 core first, then the ground ring. (0, 0, 0) is the core block. */
    private static final List<BlockPos> CELLS = new ArrayList<>();
    private static final VoxelShape[] SHAPES;

    static {
        // Core cells go in first, so indices 0 to 17 are the 3x3x2 core and every index after that
        // is a ground-ring cell.
        for (int dy = 0; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    CELLS.add(new BlockPos(dx, dy, dz));
                }
            }
        }
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) {
                    continue; // already part of the core
                }
                // The 0.05 margin keeps cells whose centre sits right at the ramp edge out of the
                // layout. (3, 2) has radius about 3.61 and is kept; (3, 3) at about 4.24 is
                // dropped.
                if (Math.sqrt(dx * dx + dz * dz) <= RAMP_OUTER - 0.05) {
                    CELLS.add(new BlockPos(dx, 0, dz));
                }
            }
        }
        // Each SHAPES entry is built once, at the same index as its CELLS entry, so offset(i) and
        // shape(i) always describe the same cell.
        SHAPES = new VoxelShape[CELLS.size()];
        for (int i = 0; i < CELLS.size(); i++) {
            SHAPES[i] = buildShape(CELLS.get(i));
        }
    }

    private BasinShape() {}

    private static VoxelShape buildShape(BlockPos o) {
        // Cell origin in pixels relative to the core block. Cell (1, 0, -1) starts at (16, 0,
        // -16).
        double cx = o.m_123341_() * 16, cy = o.m_123342_() * 16, cz = o.m_123343_() * 16;

        VoxelShape shape = Shapes.m_83040_();
        for (double[] b : BOXES) {
            // Clips each box to this cell's 16-pixel cube and rebases it to the cell, scaled to
            // block units; a box that misses the cell is skipped.
            double x0 = Math.max(b[0], cx), y0 = Math.max(b[1], cy), z0 = Math.max(b[2], cz);
            double x1 = Math.min(b[3], cx + 16), y1 = Math.min(b[4], cy + 16), z1 = Math.min(b[5], cz + 16);
            if (x1 > x0 && y1 > y0 && z1 > z0) {
                shape = Shapes.m_83148_(shape,
                    Shapes.m_83048_((x0 - cx) / 16, (y0 - cy) / 16, (z0 - cz) / 16,
                               (x1 - cx) / 16, (y1 - cy) / 16, (z1 - cz) / 16), BooleanOp.f_82695_);
            }
        }

        if (o.m_123342_() == 0) {
            // Stepped ramp, sampled in quarter-block columns and rounded up to whole pixels.
            for (int sx = 0; sx < 4; sx++) {
                for (int sz = 0; sz < 4; sz++) {
                    // Quarter-column centre in blocks from the core block's centre. sx = 0 in cell
                    // x = 2 gives 2 + 0.125 - 0.5 = 1.625.
                    double px = o.m_123341_() + (sx + 0.5) / 4 - 0.5;
                    double pz = o.m_123343_() + (sz + 0.5) / 4 - 0.5;
                    double h = rampHeight(Math.sqrt(px * px + pz * pz));
                    if (h <= 0) {
                        continue;
                    }
                    // Rounded up to whole pixels, so a height of 0.3 becomes ceil(4.8) / 16 =
                    // 0.3125.
                    double q = Math.ceil(h * 16) / 16;
                    shape = Shapes.m_83148_(shape,
                        Shapes.m_83048_(sx / 4.0, 0, sz / 4.0, (sx + 1) / 4.0, q, (sz + 1) / 4.0), BooleanOp.f_82695_);
                }
            }
        }

        // Keeps every cell's shape non-empty, even a ring cell whose ramp samples all come out at
        // zero.
        if (shape.m_83281_()) {
            // A cell with no geometry still gets a thin pad.
            shape = Shapes.m_83048_(0, 0, 0, 1, 1.0 / 16, 1);
        }
        // Merge the unoptimized joins into a single shape.
        return shape.m_83296_();
    }

    /** Ramp height at a horizontal distance (in blocks) from the core block's centre; 0 means no ramp there. */
    public static double rampHeight(double r) {
        // With r = 2.6 this gives (3.7 - 2.6) / 2.2 = 0.5 blocks; for r at or below 1.5 it is
        // capped at 1.
        return r >= RAMP_OUTER ? 0
                               : RAMP_HEIGHT * Math.min(1, (RAMP_OUTER - r) / (RAMP_OUTER - RAMP_INNER));
    }

    public static int cells() {
        return CELLS.size();
    }

    /**
     * Offsets are relative to the core block; indices run from 0 to cells() - 1.
     */
    public static BlockPos offset(int index) {
        return CELLS.get(index);
    }

    public static VoxelShape shape(int index) {
        return SHAPES[index];
    }
}
