/*
 * Carves a crash site into the world during structure generation: the main constructor fixes a
 * centre, radius, yaw, tilt, variant flag and seed, and the tag constructor restores them from the
 * keys the save method writes. For each column where the chunk box and the piece box overlap, the
 * placement method sorts the column into crater, trench, rim or fringe by its distance from the
 * centre and its position along the yaw direction. It then finds the ground with ground() and
 * reshapes the column with clear, put, scorch and the block pickers. Randomness is reseeded per
 * column from the stored seed, so a column gets the same blocks whichever chunk call paints it.
 * All writes except the pod block go through put; the pod block is guarded by the same chunk-box
 * check.
 */
package com.dravoro.metromanlives.pod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The crashed pod: a sunken crater with a furrow along the slide path, a rim of thrown
 * debris, scorched ground around it, and the pod block resting at the bottom of the bowl.
 * Each impact has its own yaw, tilt, size and seed.
 *
 * <p>Everything is painted straight onto the chunks it overlaps from the piece's position,
 * clipped to each chunk's box.
 */
public class PodPiece extends StructurePiece {

    /**
     * Length of the furrow beyond the crater radius; it also widens the bounding box, e.g. radius
     * 8 gives a trench 20 long and a box half-width of 22.
     */
    private static final int TRENCH_EXTRA = 12;
    /** Air clearance kept above the ground profile. */
    private static final int CLEAR_HEIGHT = 26;

    /**
     * The crater floor, the pod height and the ground scan window are all measured from this y.
     */
    private final BlockPos centre; // y = original ground level
    private final int radius;
    private final float yaw;
    private final float tilt;
    private final boolean gold;
    /**
     * Mixed with each column's coordinates to give that column a repeatable random stream.
     */
    private final long seed;

    public PodPiece(BlockPos centre, int radius, float yaw, float tilt, boolean gold, long seed) {
        // The box is fixed here from centre and radius, and every chunk call clips its loop to it.
        super(ModPods.POD_PIECE.get(), 0, box(centre, radius));
        this.centre = centre;
        this.radius = radius;
        this.yaw = yaw;
        this.tilt = tilt;
        this.gold = gold;
        this.seed = seed;
    }

    /**
     * Keys must match those written in m_183620_, or a reloaded piece would lose its shape.
     */
    public PodPiece(CompoundTag tag) {
        super(ModPods.POD_PIECE.get(), tag);
        this.centre = new BlockPos(tag.m_128451_("CX"), tag.m_128451_("CY"), tag.m_128451_("CZ"));
        this.radius = tag.m_128451_("R");
        this.yaw = tag.m_128457_("Yaw");
        this.tilt = tag.m_128457_("Tilt");
        this.gold = tag.m_128471_("Gold");
        this.seed = tag.m_128454_("Seed");
    }

    /**
     * Half-width r+14 covers the trench (r+12) and the fringe (r+7). Vertically it spans r+6 below
     * the centre and CLEAR_HEIGHT+8 above it, e.g. r=6 gives x/z ±20 and y from cy-12 to cy+34.
     */
    private static BoundingBox box(BlockPos c, int r) {
        int h = r + TRENCH_EXTRA + 2;
        return new BoundingBox(c.m_123341_() - h, c.m_123342_() - r - 6, c.m_123343_() - h,
                c.m_123341_() + h, c.m_123342_() + CLEAR_HEIGHT + 8, c.m_123343_() + h);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // Same keys the tag constructor reads back.
        tag.m_128405_("CX", centre.m_123341_());
        tag.m_128405_("CY", centre.m_123342_());
        tag.m_128405_("CZ", centre.m_123343_());
        tag.m_128405_("R", radius);
        tag.m_128350_("Yaw", yaw);
        tag.m_128350_("Tilt", tilt);
        tag.m_128379_("Gold", gold);
        tag.m_128356_("Seed", seed);
    }

    /** How deep the bowl is carved at its centre. */
    private int depth() {
        // Integer division: radius 9 gives 2 + 4 = 6, and radius 6 gives 5.
        return 2 + radius / 2;
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        int cx = centre.m_123341_(), cy = centre.m_123342_(), cz = centre.m_123343_();
        // Unit vector of the slide direction: yaw 0 gives (0, 1), i.e. +Z, and yaw 90 gives (-1,
        // 0).
        double dirX = -Math.sin(Math.toRadians(yaw));
        double dirZ = Math.cos(Math.toRadians(yaw));
        double trenchLen = radius + TRENCH_EXTRA;

        // Loop bounds are the intersection of this chunk's box and the piece box, so each chunk
        // visits only its own columns.
        int x0 = Math.max(chunkBox.m_162395_(), this.f_73383_.m_162395_());
        int x1 = Math.min(chunkBox.m_162399_(), this.f_73383_.m_162399_());
        int z0 = Math.max(chunkBox.m_162398_(), this.f_73383_.m_162398_());
        int z1 = Math.min(chunkBox.m_162401_(), this.f_73383_.m_162401_());
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                int dx = x - cx, dz = z - cz;
                double d = Math.sqrt(dx * dx + dz * dz);
                // along is the projection onto the slide direction and across is the perpendicular
                // distance from that line.
                double along = dx * dirX + dz * dirZ;
                double across = Math.abs(dx * dirZ - dz * dirX);
                // The furrow narrows from half-width 1.7 at the centre to 0.7 at its far end, e.g.
                // with trenchLen 20 and along 10 it needs across < 1.2.
                boolean trench = along > 0 && along < trenchLen && across < 1.7 - along / trenchLen;
                // Outside the crater and the trench: leave the world untouched.
                if (d >= radius + 7 && !trench) continue;

                // The ground may lie above or below cy, so later heights use g or max(g, cy)
                // rather than cy alone.
                int g = ground(level, m, x, z, cy);
                if (g == Integer.MIN_VALUE) continue; // fluid or no solid ground: nothing to scar

                // Seeding from the column coordinates makes the result independent of the order in
                // which chunks are generated.
                RandomSource r = RandomSource.m_216335_(seed ^ (x * 341873128712L + z * 132897987541L));
                // Normalised distance: 0 at the centre and 1 at the crater edge.
                double f = d / radius;
                if (d < radius) {
                    // Crater: smooth paraboloid bowl with noisy ragged rim.
                    int floor = cy - (int) Math.round(depth() * (1 - f * f) + r.m_188501_() * 0.6 - 0.3);
                    // Pins the centre column to exactly cy - depth(), the level the pod sits one
                    // block above.
                    if (d < 0.5) floor = cy - depth();
                    // Clears from just above the floor up to CLEAR_HEIGHT over the higher of
                    // ground and centre, so hills above cy are opened too.
                    clear(level, chunkBox, m, x, z, floor + 1, Math.max(g, cy) + CLEAR_HEIGHT);
                    // Fill the bowl below the floor with earth so the surface floor has support.
                    for (int y = Math.max(g + 1, floor - 4); y < floor; y++) {
                        // Fills at most four blocks, and only where the ground is below the floor.
                        put(level, chunkBox, m.m_122178_(x, y, z), Blocks.f_50493_.m_49966_());
                    }
                    put(level, chunkBox, m.m_122178_(x, floor, z), floorBlock(f, r));
                    // Never let the floor hang over air or fluid.
                    BlockState below = level.m_8055_(m.m_122178_(x, floor - 1, z));
                    // m still points at floor-1 from the lookup above, so put replaces that block.
                    if (below.m_60795_() || !below.m_60819_().m_76178_()) {
                        put(level, chunkBox, m, Blocks.f_152551_.m_49966_());
                    }
                    // Debris only on the outer 70% of the bowl, at a 3.5% chance per column.
                    if (f > 0.3 && r.m_188501_() < 0.035) {
                        put(level, chunkBox, m.m_122178_(x, floor + 1, z), debris(r));
                    }
                } else if (trench) {
                    // Plough furrow the pod carved along its slide path.
                    int floor = g - (across < 0.8 && along < trenchLen * 0.7 ? 2 : 1);
                    clear(level, chunkBox, m, x, z, floor + 1, g + CLEAR_HEIGHT);
                    put(level, chunkBox, m.m_122178_(x, floor, z), trenchBlock(r));
                    BlockState below = level.m_8055_(m.m_122178_(x, floor - 1, z));
                    if (below.m_60795_() || !below.m_60819_().m_76178_()) {
                        put(level, chunkBox, m, Blocks.f_50493_.m_49966_());
                    }
                    // The trench gets debris more often (6%) than the bowl.
                    if (r.m_188501_() < 0.06) {
                        put(level, chunkBox, m.m_122178_(x, floor + 1, z), debris(r));
                    }
                } else {
                    // Rim: ejecta thrown over the turf, strongest right at the edge.
                    if (d < radius + 3) {
                        // Height falls off across the 3-block band, e.g. d = radius+1 gives 1.47
                        // plus [0, 0.6), which rounds to 1 or 2; near radius+3 it can round to 0.
                        int pile = (int) Math.round(2.2 * (1 - (d - radius) / 3.0) + r.m_188501_() * 0.6);
                        clear(level, chunkBox, m, x, z, g + 1, g + CLEAR_HEIGHT);
                        for (int i = 1; i <= pile; i++) {
                            // Only the top block of a pile is varied (60/40); the blocks under it
                            // are all the same filler.
                            BlockState s = (i == pile)
                                    ? (r.m_188501_() < 0.6 ? Blocks.f_50546_.m_49966_() : Blocks.f_49994_.m_49966_())
                                    : Blocks.f_50493_.m_49966_();
                            put(level, chunkBox, m.m_122178_(x, g + i, z), s);
                        }
                        if (pile == 0) {
                            // Nothing piled here: scorch the ground instead.
                            scorch(level, chunkBox, m.m_122178_(x, g, z), r, 1.0F);
                        }
                    } else {
                        // Far fringe: scorch patches, plants cleared overhead.
                        float p = (float) (0.75 * (1 - (d - radius - 3) / 4.0));
                        // Chance falls linearly from 0.75 at radius+3 to 0 at radius+7, e.g. d =
                        // radius+5 gives 0.375, and it is passed on as the scorch heat.
                        if (r.m_188501_() < p) {
                            scorch(level, chunkBox, m.m_122178_(x, g, z), r, p);
                            clearPlants(level, chunkBox, m, x, z, g + 1);
                        }
                    }
                }
            }
        }

        // The pod itself: one block above the deepest point of the crater floor.
        BlockPos podPos = new BlockPos(cx, cy - depth() + 1, cz);
        // Only the chunk call whose box holds podPos places the pod, so it is set once.
        if (chunkBox.m_71051_(podPos)) {
            level.m_7731_(podPos, (gold ? ModPods.METROMAN_POD : ModPods.MEGAMIND_POD).get().m_49966_(), 2);
            // The block entity is given the impact's yaw and tilt only when it has the expected
            // type.
            if (level.m_7702_(podPos) instanceof CrashedPodBlockEntity be) {
                be.setCrash(yaw, tilt);
            }
            // Puts a fixed support block under the pod, overwriting the floor pick for the centre
            // column.
            BlockPos under = podPos.m_7495_();
            put(level, chunkBox, under, Blocks.f_50450_.m_49966_());
        }
    }

    /**
     * Topmost solid surface (ignoring air, logs, leaves and replaceable blocks);
     * MIN_VALUE if fluid comes first or nothing solid is found.
     */
    private static int ground(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int z, int cy) {
        // Scans from cy+32 down to cy-19; a column whose surface lies outside this window returns
        // MIN_VALUE and is skipped.
        for (int y = cy + CLEAR_HEIGHT + 6; y > cy - 20; y--) {
            BlockState s = level.m_8055_(m.m_122178_(x, y, z));
            // Fluid is checked before the skip, as water and lava count as replaceable.
            if (!s.m_60819_().m_76178_()) return Integer.MIN_VALUE;
            if (s.m_60795_() || s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13035_)
                    || s.m_247087_()) continue;
            // The first block not skipped above is returned only if it passes this solidity test;
            // otherwise the scan goes on downward.
            if (s.m_280555_()) return y;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Sets to air every block from 'from' to 'to', inclusive.
     */
    private static void clear(WorldGenLevel level, BoundingBox chunkBox, BlockPos.MutableBlockPos m,
                              int x, int z, int from, int to) {
        for (int y = from; y <= to; y++) {
            m.m_122178_(x, y, z);
            BlockState s = level.m_8055_(m);
            // Air, any fluid-holding block and one specific block are left in place, so water in
            // the cleared space stays.
            if (s.m_60795_() || !s.m_60819_().m_76178_() || s.m_60713_(Blocks.f_50752_)) continue;
            put(level, chunkBox, m, Blocks.f_50016_.m_49966_());
        }
    }

    /** Strip replaceable blocks from the two positions above the ground. */
    private static void clearPlants(WorldGenLevel level, BoundingBox chunkBox, BlockPos.MutableBlockPos m,
                                    int x, int z, int y) {
        // Checks the two positions starting at y, i.e. ground+1 and ground+2 for the fringe.
        for (int i = 0; i < 2; i++) {
            m.m_122178_(x, y + i, z);
            BlockState s = level.m_8055_(m);
            // Only non-air replaceable blocks without fluid are removed, so waterlogged plants
            // stay.
            if (!s.m_60795_() && s.m_247087_() && s.m_60819_().m_76178_()) {
                put(level, chunkBox, m, Blocks.f_50016_.m_49966_());
            }
        }
    }

    /** Burn a surface block: soils become burnt rubble, tagged blocks are swapped with a chance of {@code heat}. */
    private static void scorch(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos, RandomSource r, float heat) {
        // The listed blocks are converted on every call; 'heat' only shifts which replacement they
        // get.
        BlockState s = level.m_8055_(pos);
        if (s.m_60713_(Blocks.f_50440_) || s.m_60713_(Blocks.f_50493_) || s.m_60713_(Blocks.f_50599_)
                || s.m_60713_(Blocks.f_50195_) || s.m_60713_(Blocks.f_50127_) || s.m_60713_(Blocks.f_152544_)
                || s.m_60713_(Blocks.f_152549_) || s.m_60713_(Blocks.f_220864_)) {
            float k = r.m_188501_();
            // With heat 1.0 the bands are k<0.55, 0.55–0.85 and the rest; with heat 0.375 the
            // middle band shrinks to 0.55–0.6625.
            BlockState to = k < 0.55F ? Blocks.f_50546_.m_49966_()
                    : k < 0.55F + 0.3F * heat ? Blocks.f_50599_.m_49966_()
                    : Blocks.f_49994_.m_49966_();
            put(level, chunkBox, pos, to);
        } else if (s.m_204336_(BlockTags.f_13029_) && r.m_188501_() < heat) {
            put(level, chunkBox, pos, Blocks.f_152496_.m_49966_());
        }
    }

    /**
     * Three bands by normalised distance (<0.35, <0.75, rest); inside each band the k thresholds
     * add up, e.g. f=0.5 and k=0.6 gives the third pick of the middle band.
     */
    private static BlockState floorBlock(double f, RandomSource r) {
        float k = r.m_188501_();
        if (f < 0.35) {
            // Centre of the bowl.
            if (k < 0.22F) return Blocks.f_50450_.m_49966_();
            if (k < 0.55F) return Blocks.f_50730_.m_49966_();
            if (k < 0.8F) return Blocks.f_50137_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
            return Blocks.f_152597_.m_49966_();
        }
        if (f < 0.75) {
            if (k < 0.25F) return Blocks.f_50730_.m_49966_();
            if (k < 0.5F) return Blocks.f_49994_.m_49966_();
            if (k < 0.7F) return Blocks.f_152496_.m_49966_();
            if (k < 0.85F) return Blocks.f_50137_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
            if (k < 0.92F) return Blocks.f_50450_.m_49966_();
            return Blocks.f_50546_.m_49966_();
        }
        // Near the rim.
        if (k < 0.35F) return Blocks.f_50546_.m_49966_();
        if (k < 0.6F) return Blocks.f_49994_.m_49966_();
        if (k < 0.75F) return Blocks.f_152496_.m_49966_();
        if (k < 0.9F) return Blocks.f_50730_.m_49966_();
        return Blocks.f_50599_.m_49966_();
    }

    /**
     * Weights are 40%, 30%, 15% and 15% in order.
     */
    private static BlockState trenchBlock(RandomSource r) {
        float k = r.m_188501_();
        if (k < 0.4F) return Blocks.f_50546_.m_49966_();
        if (k < 0.7F) return Blocks.f_49994_.m_49966_();
        if (k < 0.85F) return Blocks.f_50730_.m_49966_();
        return Blocks.f_152496_.m_49966_();
    }

    /**
     * 50% gives a trapdoor facing a random horizontal direction, 30% a chain on the X or Z axis,
     * and 20% the last block.
     */
    private static BlockState debris(RandomSource r) {
        float k = r.m_188501_();
        if (k < 0.5F) {
            return Blocks.f_50376_.m_49966_()
                    .m_61124_(TrapDoorBlock.f_54117_, Direction.Plane.HORIZONTAL.m_235690_(r));
        }
        if (k < 0.8F) {
            return Blocks.f_50184_.m_49966_()
                    .m_61124_(ChainBlock.f_55923_, r.m_188499_() ? Direction.Axis.X : Direction.Axis.Z);
        }
        return Blocks.f_50183_.m_49966_();
    }

    /**
     * Writes outside the current chunk box are dropped, so every call changes only its own chunk.
     */
    private static void put(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos, BlockState state) {
        if (chunkBox.m_71051_(pos)) {
            level.m_7731_(pos, state, 2);
        }
    }
}
