package com.dravoro.metromanlives.museum;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;

/**
 * Local-to-world layout for the landmark pieces. Local NORTH is -Z; a rotation turns local
 * coordinates the same way {@code BlockState.rotate} turns facings.
 */
final class Layout {
    private Layout() {}

    /** The rotation that turns local NORTH into {@code d}. */
    static Rotation facing(Direction d) {
        return switch (d) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** World position of local (x, y, z) around {@code origin}. */
    static BlockPos at(BlockPos origin, Rotation rot, int x, int y, int z) {
        int dx, dz;
        switch (rot) {
            case CLOCKWISE_90 -> { dx = -z; dz = x; }
            case CLOCKWISE_180 -> { dx = -x; dz = -z; }
            case COUNTERCLOCKWISE_90 -> { dx = z; dz = -x; }
            default -> { dx = x; dz = z; }
        }
        return origin.m_7918_(dx, y, dz);
    }

    /** Local {x, z} of a world offset (dx, dz) from the origin: the inverse of {@link #at}. */
    static int[] toLocal(Rotation rot, int dx, int dz) {
        return switch (rot) {
            case CLOCKWISE_90 -> new int[]{dz, -dx};
            case CLOCKWISE_180 -> new int[]{-dx, -dz};
            case COUNTERCLOCKWISE_90 -> new int[]{-dz, dx};
            default -> new int[]{dx, dz};
        };
    }
}
