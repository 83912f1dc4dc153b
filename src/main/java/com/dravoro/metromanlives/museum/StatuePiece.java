/*
 * Generates the statue memorial as one structure piece whose blocks depend only on local
 * coordinates and the stored seed. block returns what sits at a local position, testing features
 * in a fixed order so that earlier ones win where they overlap. The chunk-generation method visits
 * the part of the piece inside the current chunk and maps world columns to local ones through
 * Layout with the stored rotation. For each column inside the terrace it writes every layer and
 * fills in below the floor; the method then places the plaque. Origin, rotation and seed are saved
 * and reloaded, so chunks generated later rebuild the same blocks.
 */
package com.dravoro.metromanlives.museum;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * The statue memorial as one structure piece: a round terrace with a
 * stepped plinth, the statue on top, lamp posts, flower beds, stair seats
 * and a lore plaque. Every block is computed in code from local
 * coordinates and the piece seed.
 */
public class StatuePiece extends StructurePiece {

    private static final int R = 44;            // terrace radius
    private static final int TOP = 109;         // highest block above origin
    private static final int PX = 17;           // plinth half-width (x)
    private static final int PZ0 = -15;         // plinth front (z-)
    private static final int PZ1 = 9;           // plinth back (z+)
    private static final int PH = 6;            // plinth height above terrace
    private static final Block[] FLOWERS = {
        Blocks.f_50112_, Blocks.f_50111_, Blocks.f_50121_, Blocks.f_50115_,
        Blocks.f_50120_, Blocks.f_50116_
    };

    private final BlockPos origin;   // centre of the terrace floor
    private final Rotation rot;
    private final long seed;

    public StatuePiece(BlockPos origin, Rotation rot, long seed) {
        // The box spans R + 1 = 45 blocks each way in x and z, 14 below the floor to hold the
        // backfill, and TOP above it.
        super(ModMuseum.STATUE_PIECE.get(), 0, new BoundingBox(
            origin.m_123341_() - R - 1, origin.m_123342_() - 14, origin.m_123343_() - R - 1,
            origin.m_123341_() + R + 1, origin.m_123342_() + TOP, origin.m_123343_() + R + 1));
        this.origin = origin;
        this.rot = rot;
        this.seed = seed;
    }

    public StatuePiece(CompoundTag tag) {
        super(ModMuseum.STATUE_PIECE.get(), tag);
        this.origin = new BlockPos(tag.m_128451_("OX"), tag.m_128451_("OY"), tag.m_128451_("OZ"));
        // floorMod keeps the stored value inside Rotation's four constants even when the tag holds
        // a negative or larger number.
        this.rot = Rotation.values()[Math.floorMod(tag.m_128451_("Rot"), 4)];
        this.seed = tag.m_128454_("Seed");
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // Keys and types must match what the tag constructor reads.
        tag.m_128405_("OX", origin.m_123341_());
        tag.m_128405_("OY", origin.m_123342_());
        tag.m_128405_("OZ", origin.m_123343_());
        tag.m_128405_("Rot", rot.ordinal());
        tag.m_128356_("Seed", seed);
    }

    /** Block at local coordinates, or null outside the terrace. */
    BlockState block(int x, int y, int z) {
        // Columns farther than 44.5 from the centre lie outside the round terrace and return null,
        // which the generator also uses to skip them.
        double r = Math.sqrt(x * x + z * z);
        if (r > R + 0.5) return null;

        int ax = Math.abs(x), az = Math.abs(z);
        // Within four of the diagonal |x| = |z|, so beds form four patches on the diagonals of the
        // ring between radii 31.5 and 36.5.
        boolean diagB = Math.abs(ax - az) <= 4;         // diagonal bands
        boolean bed = r > 31.5 && r < 36.5 && diagB;
        boolean plinth = ax <= PX && z >= PZ0 && z <= PZ1;
        // Largest overshoot past the three edges: 0 on the rim, negative inside, positive outside;
        // for x = 20, z = 0 it is max(3, -15, -9) = 3.
        int plinDist = Math.max(ax - PX, Math.max(PZ0 - z, z - PZ1)); // >0 = outside

        if (y == 0) {                                   // the terrace deck
            // The rim beyond 43.5 gets an edge block, and elsewhere a ring appears wherever the
            // truncated radius is a multiple of four.
            if (r > R - 0.5) return Blocks.f_50387_.m_49966_();
            if (bed) return Blocks.f_50440_.m_49966_();
            if ((int) r % 4 == 0) return Blocks.f_50222_.m_49966_();
            return Blocks.f_50470_.m_49966_();
        }
        if (plinth && y <= PH) {                        // the great plinth
            if (y == PH) return Blocks.f_50472_.m_49966_();
            boolean corner = ax == PX && (z == PZ0 || z == PZ1);
            // Layer 5 of the plinth rim carries a band of gilded tile just below the top layer.
            if (y == PH - 1 && plinDist == 0) return ModMuseum.GILDED_TILE.get().m_49966_();
            return corner ? Blocks.f_50282_.m_49966_()
                          : Blocks.f_50714_.m_49966_();
        }
        // stepped terrace around the plinth
        if (plinDist >= 1 && plinDist < 12) {
            // With plinDist 3, step is (12 - 3) / 2 = 4, so it is solid up to y 4 with a bottom
            // slab at y 5 since 9 is odd; plinDist 2 gives step 5 and no slab, so each full step
            // is two blocks wide with the slab on its outer block.
            int step = (12 - plinDist) / 2;             // 0..5, rising toward the plinth
            if (y <= step) return Blocks.f_50472_.m_49966_();
            if (y == step + 1 && (12 - plinDist) % 2 == 1)
                return Blocks.f_50650_.m_49966_()
                    .m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);
        }
        // the statue itself above the plinth, shape taken from StatueShape
        if (y > PH && ax <= StatueShape.REACH && z >= -StatueShape.FRONT && z <= StatueShape.BACK) {
            // Statue layer 0 sits at y = PH + 1; every code other than NONE, CORE and GOLD becomes
            // marble.
            int m = StatueShape.at(x, y - PH - 1, z);
            if (m == StatueShape.CORE) return Blocks.f_50069_.m_49966_();
            if (m != StatueShape.NONE) {
                Block b = switch (m) {
                    case StatueShape.GOLD -> ModMuseum.STATUE_GOLD.get();
                    default -> ModMuseum.STATUE_MARBLE.get();
                };
                return b.m_49966_();
            }
        }

        // post in front of the plinth that carries the lore plaque
        if (x == 0 && z == PZ0 - 13 && y <= 2)
            return y == 2 ? Blocks.f_50282_.m_49966_() : Blocks.f_50283_.m_49966_();
        // gilded trim just above the plinth's top edge
        if (y == PH + 1 && plinDist == 0 && (ax + az) % 3 == 0)
            return ModMuseum.GILDED_TILE.get().m_49966_();
        // lamp posts around the terrace
        boolean lamp = (ax == 26 && az == 26) || (ax == 38 && z == 0) || (az == 38 && ax == 14);
        if (lamp && y <= PH - 1) {
            // Layers 1 to 4 form the post and layer 5 its top.
            if (y <= PH - 2) return Blocks.f_50711_.m_49966_();
            return Blocks.f_50681_.m_49966_();
        }

        if (bed && y == 1) {   // flowers scattered over the beds, seeded per piece
            // Here + binds tighter than ^, so the seed is xored with the sum of both products; the
            // same seed and column always give the same flower, keeping separately generated
            // chunks of one piece consistent.
            long h = seed ^ (x * 341873128712L) + z * 132897987541L;
            // Seven outcomes: indices 0 to 5 pick a flower and 6 leaves the spot empty.
            int k = (int) Math.floorMod(h >>> 7, FLOWERS.length + 1L);
            return k < FLOWERS.length ? FLOWERS[k].m_49966_()
                                      : Blocks.f_50016_.m_49966_();
        }
        // stair seats along the outer ring, backs facing outward
        if (y == 1 && (int) Math.round(r) == R - 4 && (z >= 0 || ax >= 20)) {
            boolean onA = (ax > az);
            int along = onA ? az : ax;
            // Groups of three seats at along 0–2, 9–11 and 18–20; along < 24 rules out the group
            // at 27–29.
            if (along % 9 <= 2 && along < 24) {
                // Facing follows the sign of the larger coordinate.
                Direction d = onA ? (x < 0 ? Direction.WEST : Direction.EAST)
                                  : (z < 0 ? Direction.NORTH : Direction.SOUTH);
                return Blocks.f_50269_.m_49966_().m_61124_(StairBlock.f_56841_, d);
            }
        }

        return Blocks.f_50016_.m_49966_();
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        final int floor = origin.m_123342_();
        // Only the overlap of this chunk's box with the piece box is visited, so each chunk writes
        // just its own share.
        int x0 = Math.max(chunkBox.m_162395_(), f_73383_.m_162395_());
        int x1 = Math.min(chunkBox.m_162399_(), f_73383_.m_162399_());
        int z0 = Math.max(chunkBox.m_162398_(), f_73383_.m_162398_());
        int z1 = Math.min(chunkBox.m_162401_(), f_73383_.m_162401_());
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int wx = x0; wx <= x1; wx++)
            for (int wz = z0; wz <= z1; wz++) {
                int[] l = Layout.toLocal(rot, wx - origin.m_123341_(), wz - origin.m_123343_());
                // Null at deck level means the column is outside the round terrace, so the whole
                // column is skipped.
                if (block(l[0], 0, l[1]) == null) continue;
                for (int y = 0; y <= TOP; y++)
                    put(level, chunkBox, m.m_122178_(wx, floor + y, wz), block(l[0], y, l[1]).m_60717_(rot));
                // fill down under the terrace until solid ground, at most 13 blocks
                for (int y = floor - 1; y > floor - 14; y--) {
                    BlockState at = level.m_8055_(m.m_122178_(wx, y, wz));
                    if (!at.m_60795_() && !at.m_247087_() && at.m_60819_().m_76178_()
                            && !at.m_204336_(BlockTags.f_13106_) && !at.m_204336_(BlockTags.f_13035_))
                        break;
                    put(level, chunkBox, m, Blocks.f_50222_.m_49966_());
                }
            }
        // lore plaque on the front of its post
        BlockPos plaque = Layout.at(origin, rot, 0, 2, PZ0 - 14);
        put(level, chunkBox, plaque, ModMuseum.LORE_PLAQUE.get().m_49966_()
            .m_61124_(LorePlaqueBlock.FACING, Direction.NORTH)
            .m_61124_(LorePlaqueBlock.LORE, 8).m_60717_(rot));
    }

    private static void put(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos, BlockState state) {
        // Nothing is written outside the current chunk's box, and the write is skipped when the
        // existing state is the identical object.
        if (!chunkBox.m_71051_(pos) || level.m_8055_(pos) == state) return;
        level.m_7731_(pos, state, 2);
    }
}
