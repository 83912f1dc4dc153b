package com.dravoro.metromanlives.scheme;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Lays out Megamind's lair from local coordinates: x to the right of {@code facing}, z along it, y
 * up from {@code origin} (the ground block). A rock mound at z 0..5 hides a 3x3 rock door on its
 * front face; behind it a stair shaft runs down 17 blocks to the hall (floor y -17, foundation to
 * y -20): the core and eight screens on the back wall, the chair facing them, the hatchery beside
 * it, and sixteen lights in the ceilings. Every block is clipped to the given box, so a structure
 * can paint it chunk by chunk.
 */
final class LairBuilder {
    private LairBuilder() {}

    // Local extent.
    private static final int HALF_W = 8, DEPTH = 32, BOTTOM = -20, TOP = 5;
    /** Hall: floor, ceiling, and the z of its front and back walls. */
    private static final int FLOOR = -17, CEIL = -10, HALL_Z0 = 18, HALL_Z1 = 32;
    /** The stairs start at z 2 and drop one block per block forward to the hall. */
    private static final int STAIR_Z0 = 2, STAIR_Z1 = HALL_Z0;

    static BoundingBox box(BlockPos origin, Direction facing) {
        BlockPos a = at(origin, facing, -HALF_W, BOTTOM, 0);
        BlockPos b = at(origin, facing, HALF_W, TOP, DEPTH);
        return new BoundingBox(Math.min(a.m_123341_(), b.m_123341_()), BOTTOM + origin.m_123342_(),
                Math.min(a.m_123343_(), b.m_123343_()), Math.max(a.m_123341_(), b.m_123341_()),
                TOP + origin.m_123342_(), Math.max(a.m_123343_(), b.m_123343_()));
    }

    static void build(WorldGenLevel level, BoundingBox clip, BlockPos origin, Direction facing, long salt) {
        BoundingBox box = box(origin, facing);
        Direction right = facing.m_122427_();
        Direction up = facing.m_122424_(); // stairs climb back toward the door
        int x0 = Math.max(clip.m_162395_(), box.m_162395_()), x1 = Math.min(clip.m_162399_(), box.m_162399_());
        int y0 = Math.max(clip.m_162396_(), box.m_162396_()), y1 = Math.min(clip.m_162400_(), box.m_162400_());
        int z0 = Math.max(clip.m_162398_(), box.m_162398_()), z1 = Math.min(clip.m_162401_(), box.m_162401_());
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int wx = x0; wx <= x1; wx++) {
            for (int wz = z0; wz <= z1; wz++) {
                int dx = wx - origin.m_123341_(), dz = wz - origin.m_123343_();
                // Back from world offsets to local x and z.
                int x = dx * right.m_122429_() + dz * right.m_122431_();
                int z = dx * facing.m_122429_() + dz * facing.m_122431_();
                for (int wy = y0; wy <= y1; wy++) {
                    BlockState s = block(x, wy - origin.m_123342_(), z, salt, up);
                    if (s != null) level.m_7731_(m.m_122178_(wx, wy, wz), s, 2);
                }
            }
        }
        furnish(level, clip, origin, facing, salt);
    }

    /** The lair's shell at local (x, y, z), or null to leave what is there. */
    private static BlockState block(int x, int y, int z, long salt, Direction up) {
        int ax = Math.abs(x);
        // the hall
        if (ax <= HALF_W && z >= HALL_Z0 && z <= HALL_Z1 && y >= BOTTOM && y <= CEIL) {
            // The shaft's last step cuts through the front wall.
            boolean doorway = z == HALL_Z0 && ax <= 1 && y >= FLOOR && y <= FLOOR + 5;
            if (!doorway) {
                if (y < FLOOR) return Blocks.f_50730_.m_49966_();
                if (y == FLOOR) return Blocks.f_50222_.m_49966_();
                if (y == CEIL) return Blocks.f_50080_.m_49966_();
                if (ax == HALF_W || z == HALL_Z0 || z == HALL_Z1) return wall(x, y, z, salt);
                return Blocks.f_50016_.m_49966_();
            }
        }
        // the stair shaft: 3 wide, 3 clear above each step
        if (ax <= 2 && z >= STAIR_Z0 && z <= STAIR_Z1) {
            int step = -(z - STAIR_Z0);
            if (y >= step - 1 && y <= step + 4) {
                if (ax == 2 || y == step - 1 || y == step + 4) return wall(x, y, z, salt);
                if (y == step) return Blocks.f_50269_.m_49966_().m_61124_(StairBlock.f_56841_, up);
                return Blocks.f_50016_.m_49966_();
            }
        }
        // the rock mound, with the door in its face and a porch behind it
        if (ax <= 3 && z >= 0 && z <= 5 && y >= 0 && y <= TOP) {
            if (z == 0 && ax <= 1 && y >= 1 && y <= 3) return ModScheme.LAIR_DOOR.get().m_49966_();
            if (z == 1 && ax <= 1 && y >= 1 && y <= 3) return Blocks.f_50016_.m_49966_();
            // Rounded off along the top edges.
            if (y == TOP && (ax == 3 || z == 5)) return null;
            return rock(x, y, z, salt);
        }
        return null;
    }

    /** Lair walls: blackstone and basalt, mixed by the salt. */
    private static BlockState wall(int x, int y, int z, long salt) {
        return (hash(x, y, z, salt) & 3) == 0 ? Blocks.f_50137_.m_49966_() : Blocks.f_50730_.m_49966_();
    }

    /** The mound's weathered rock: stone with cobblestone patches. */
    private static BlockState rock(int x, int y, int z, long salt) {
        return (hash(x, y, z, salt) % 3) == 0 ? Blocks.f_50652_.m_49966_() : Blocks.f_50069_.m_49966_();
    }

    private static int hash(int x, int y, int z, long salt) {
        long h = salt ^ (x * 341873128712L + y * 132897987541L + z * 42317861L);
        return (int) ((h ^ (h >>> 29)) & 0x7fffffff);
    }

    /** The lair's furniture, set up after the shell; each piece only where the clip box allows. */
    private static void furnish(WorldGenLevel level, BoundingBox clip, BlockPos origin, Direction facing, long salt) {
        Direction back = facing.m_122424_();
        int y = FLOOR + 1;
        // the core against the back wall, with two rows of four screens around it; a built lair
        // has no owner yet
        put(level, clip, at(origin, facing, 0, y, HALL_Z1 - 1), ModScheme.LAIR_CORE.get().m_49966_());
        int i = 0;
        for (int row = 1; row <= 2; row++) {
            for (int x : new int[]{-4, -3, 3, 4}) {
                BlockPos p = at(origin, facing, x, y + row, HALL_Z1 - 1);
                if (put(level, clip, p, ModScheme.LAIR_SCREEN.get().m_49966_().m_61124_(LairScreenBlock.FACING, back))
                        && level.m_7702_(p) instanceof LairScreenBlockEntity s) {
                    s.setChannel(i + (int) (salt & 3));
                }
                i++;
            }
        }
        // the chair, facing the screens
        BlockPos chair = at(origin, facing, 0, y, HALL_Z1 - 7);
        if (put(level, clip, chair, ModScheme.LAIR_CHAIR.get().m_49966_())
                && level.m_7702_(chair) instanceof LairChairBlockEntity c) {
            c.setYaw(facing.m_122435_());
        }
        put(level, clip, at(origin, facing, 6, y, HALL_Z0 + 4), ModScheme.HATCHERY.get().m_49966_());
        // twelve lights in the hall ceiling, four in the shaft's
        for (int x : new int[]{-5, 0, 5}) {
            for (int z : new int[]{HALL_Z0 + 2, HALL_Z0 + 5, HALL_Z0 + 8, HALL_Z0 + 11}) {
                put(level, clip, at(origin, facing, x, CEIL, z), ModScheme.LAIR_LIGHT.get().m_49966_());
            }
        }
        for (int step : new int[]{3, 7, 11, 15}) {
            put(level, clip, at(origin, facing, 0, 4 - step, STAIR_Z0 + step), ModScheme.LAIR_LIGHT.get().m_49966_());
        }
    }

    private static boolean put(WorldGenLevel level, BoundingBox clip, BlockPos pos, BlockState state) {
        if (!clip.m_71051_(pos)) return false;
        level.m_7731_(pos, state, 2);
        return true;
    }

    /** World position of local (x, y, z). */
    private static BlockPos at(BlockPos origin, Direction facing, int x, int y, int z) {
        Direction right = facing.m_122427_();
        return origin.m_7918_(right.m_122429_() * x + facing.m_122429_() * z, y,
                right.m_122431_() * x + facing.m_122431_() * z);
    }
}
