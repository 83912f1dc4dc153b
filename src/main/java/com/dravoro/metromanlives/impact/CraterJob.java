package com.dravoro.metromanlives.impact;

import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.Tags;

/**
 * Carves one crater incrementally, spreading the work across ticks within the
 * shared {@link MeteorImpact} time budget.
 *
 * <p>The column list is sorted nearest-the-centre first. The shaping: a bowl,
 * rim material pushed up around it, scorch on the floor, and the occasional
 * chunk of ground hurled out as a falling block.
 */
final class CraterJob implements MeteorImpact.Job {

    private static final TagKey<Block> COPPER = BlockTags.create(new ResourceLocation("metromanlives", "copper_any"));
    /** Blocks the crater must never mutate. */
    private static final TagKey<Block> PROTECTED = BlockTags.create(new ResourceLocation("metromanlives", "flight_proof"));

    /** Update clients, skip neighbour shape updates. */
    private static final int FLAGS = 18;
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    private final ServerLevel level;
    private final int cx, cy, cz;
    private final float radius;
    private final float depth;
    private final float above;
    private final float rimHeight;
    private final double drop;
    private final float nuke;
    private final long seed;
    private final RandomSource random;
    /** Column offsets {@code (dx,dz)}, nearest-first, as parallel arrays. */
    private final int[] colX, colZ;
    /** Chance a carved column hurls one block out as debris. */
    private final float debrisChance;
    private final WorldSafety.Guard guard;
    private int next;
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

    CraterJob(ServerLevel level, BlockPos center, float radius, double drop, float nuke, long seed,
              WorldSafety.Guard guard) {
        this.level = level;
        this.guard = guard;
        this.cx = center.m_123341_();
        this.cy = center.m_123342_();
        this.cz = center.m_123343_();
        this.radius = radius;
        this.depth = Math.max(2f, radius * 0.42f);
        this.above = Math.max(3f, radius * 0.8f);
        this.rimHeight = Math.max(1f, radius * 0.09f);
        this.drop = drop;
        this.nuke = nuke;
        this.seed = seed;
        this.random = RandomSource.m_216335_(seed);

        // Column grid over the crater footprint and beyond its rim, packed
        // as (distance^2 << 32 | (dx+32768) << 16 | (dz+32768)) and sorted ascending
        // -- a single primitive long[] sort instead of boxing thousands of entries.
        int reach = (int) Math.ceil(radius * 1.45f) + 1;
        int count = 0;
        // Sized for the full square. Only cells inside the reach circle are kept, and the array is
        // trimmed to count below.
        long[] keyed = new long[(2 * reach + 1) * (2 * reach + 1)];
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                int d2 = dx * dx + dz * dz;
                if (d2 <= reach * reach) {
                    // Packing puts d2 in the high 32 bits so a plain ascending sort orders by
                    // distance first. The 16-bit offset fields hold dx and dz only while |offset|
                    // < 32768, so reach must stay below that.
                    keyed[count++] = ((long) d2 << 32) | (((long) (dx + 32768)) << 16) | (dz + 32768);
                }
            }
        }
        keyed = Arrays.copyOf(keyed, count);
        Arrays.sort(keyed); // nearest the centre first
        this.colX = new int[count];
        this.colZ = new int[count];
        for (int i = 0; i < count; i++) {
            this.colX[i] = (int) ((keyed[i] >>> 16) & 0xFFFF) - 32768;
            this.colZ[i] = (int) (keyed[i] & 0xFFFF) - 32768;
        }

        // ~6..220 debris blocks rather than a thrown block per excavated column.
        float debris = Math.min(220f, 6f + radius * 3.2f);
        float craterColumns = (float) (Math.PI * radius * radius);
        // Debris is spread over the bowl's area so the expected total stays near the target. With
        // radius 10, 38 debris over about 314 columns gives a chance of about 0.12. Clamped to 1
        // for small craters.
        this.debrisChance = Math.min(1f, debris / Math.max(1f, craterColumns));
    }

    @Override
    public boolean step(long deadline) {
        while (next < colX.length) {
            column(colX[next], colZ[next]);
            next++;
            // nanoTime is not free; sample it every few columns.
            if ((next & 7) == 0 && System.nanoTime() >= deadline) {
                return false;
            }
        }
        // True means every column is done. False means the budget ran out and next resumes at the
        // following column.
        return true;
    }

    boolean isDone() {
        return next >= colX.length;
    }

    private void column(int dx, int dz) {
        int x = cx + dx;
        int z = cz + dz;
        // Skip unloaded columns and those the guard forbids.
        if (!level.m_46805_(pos.m_122178_(x, cy, z)) || !guard.column(x, cy, z)) return;

        float hd = (float) Math.sqrt(dx * dx + dz * dz);
        // Raggedy rim: the effective radius wobbles a little around the ring.
        float edge = radius * (1f + 0.12f * noise(x, z, Math.max(2f, radius / 5f)));
        float h = hd / edge;
        if (h <= 1f) {
            carve(x, z, dx, dz, hd, h);
        } else if (h <= 1.35f) {
            rim(x, z, h);
        }
    }

    private void carve(int x, int z, int dx, int dz, float hd, float h) {
        // Bowl: full depth at the centre, fading out toward the edge.
        float k = 1f - h * h;
        // Clamped to one above the build floor, so the bottom layer is never dug and scorch at
        // bottom-1 stays in range.
        int bottom = Math.max(level.m_141937_() + 1, cy - (int) Math.floor(depth * k));
        // Height above the centre uses sqrt(k), so the cleared air fades out more slowly than the
        // floor depth.
        int top = Math.min(level.m_151558_() - 1, cy + (int) Math.ceil(above * Math.sqrt(k)));
        // One excavated column may occasionally throw a block as a tumbling
        // chunk. Blocks with block entities, fluids or non-full collision
        // shapes are erased instead.
        boolean fling = random.m_188501_() < debrisChance;
        // Scans top down, so the first qualifying block from the top is the one thrown.
        for (int y = top; y >= bottom; y--) {
            pos.m_122178_(x, y, z);
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || !breakable(state)) continue;
            if (fling && !state.m_155947_() && state.m_60819_().m_76178_()
                && state.m_60804_(level, pos)) {
                flingDebris(state, dx, dz, hd);
                fling = false; // at most one debris block per column
            } else {
                if (state.m_155947_()) {
                    BlockEntity be = level.m_7702_(pos);
                    // Container contents are dropped before removal, because replacing the block
                    // with air would otherwise lose them.
                    if (be instanceof Container container) Containers.m_19002_(level, pos, container);
                }
                level.m_7731_(pos, AIR, FLAGS);
            }
        }
        // Scorch the floor below the carved column.
        scorch(x, bottom - 1, z, h);
    }

    /** Unbreakable, copper and protected blocks are never erased. */
    private boolean breakable(BlockState state) {
        return state.m_60800_(level, pos) >= 0f && !state.m_204336_(COPPER) && !state.m_204336_(PROTECTED);
    }

    /** Turn one excavated block into a thrown, tumbling chunk of ground. */
    private void flingDebris(BlockState state, int dx, int dz, float hd) {
        // pos is mutable and rewritten on the next iteration, so an immutable copy is taken.
        FallingBlockEntity block = FallingBlockEntity.m_201971_(level, pos.m_7949_(), state);
        block.f_31943_ = false; // never drops as an item
        // Out along the crater's outward bearing (the centre column has no
        // bearing and flies random).
        double ox, oz;
        if (hd < 0.5f) {
            double a = random.m_188500_() * Math.PI * 2.0;
            ox = Math.cos(a);
            oz = Math.sin(a);
        } else {
            // Unit outward bearing. hd is the distance to the centre, so dx/hd and dz/hd have
            // length 1.
            ox = dx / hd;
            oz = dz / hd;
        }
        double speed = (0.35 + radius * 0.035) * (0.6 + 0.8 * random.m_188500_());
        double up = 0.5 + radius * 0.020 * (0.5 + random.m_188500_());
        block.m_20334_(ox * speed, up, oz * speed);
        block.f_19864_ = true;
    }

    /** Push a rampart up around the lip. */
    private void rim(int x, int z, float h) {
        // Tallest just outside the lip, tapering off to either side.
        float bump = Math.max(0f, 1f - Math.abs(h - 1.1f) / 0.22f);
        int height = Math.round(rimHeight * bump * (0.75f + 0.25f * noise(x + 7919, z - 7919, 3f)));
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        // Step down through leaves and logs to reach the ground.
        for (int i = 0; i < 40; i++) {
            BlockState s = level.m_8055_(pos.m_122178_(x, y, z));
            if (s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13035_)) y--;
            else break;
        }
        BlockState surface = level.m_8055_(pos.m_122178_(x, y, z));
        // Rampart is built only on dry, full-collision ground. Fluids and partial blocks are
        // skipped.
        if (!surface.m_60819_().m_76178_() || !surface.m_60804_(level, pos)) return;
        BlockState fill = rimMaterial(surface);
        for (int i = 1; i <= height; i++) {
            pos.m_122178_(x, y + i, z);
            // Stops at the first non-replaceable block, so existing structures cut the rampart
            // short.
            if (!level.m_8055_(pos).m_247087_()) break;
            level.m_7731_(pos, fill, FLAGS);
        }
        // Scorches the top of the rampart, or the surface itself when height is 0.
        scorch(x, y + Math.max(0, height), z, h);
    }

    /** Rampart material: sand stays sand, soil gives dirt, anything else rubble. */
    private BlockState rimMaterial(BlockState surface) {
        if (surface.m_204336_(BlockTags.f_13029_)) return surface.m_60734_().m_49966_();
        if (surface.m_204336_(BlockTags.f_144274_) || surface.m_60713_(Blocks.f_50440_)
            || surface.m_60713_(Blocks.f_50195_)) {
            return random.m_188501_() < 0.3f ? Blocks.f_50546_.m_49966_() : Blocks.f_50493_.m_49966_();
        }
        float r = random.m_188501_();
        return r < 0.55f ? Blocks.f_50652_.m_49966_()
             : r < 0.8f ? Blocks.f_49994_.m_49966_()
             : Blocks.f_50069_.m_49966_();
    }

    /**
     * Heat scarring in the blast zone. Only drops of 1000 and more scorch, and
     * heat grows with the nuke factor. Probabilistic and sparing.
     */
    private void scorch(int x, int y, int z, float h) {
        if (drop < 1000.0) return;
        // Heat falls with h. With nuke 0 at the centre it is 0.2, giving a 0.28 chance. With nuke
        // 1 at the centre it is 1.0, which always passes.
        float heat = (0.2f + 0.8f * nuke) * (1f - 0.45f * Math.min(h, 1.3f));
        if (random.m_188501_() > heat * 1.4f) return;
        pos.m_122178_(x, y, z);
        BlockState state = level.m_8055_(pos);
        // The same exclusions as fling, so blocks with block entities, fluids or partial shapes
        // keep their identity.
        if (state.m_60795_() || state.m_155947_() || !breakable(state) || !state.m_60819_().m_76178_()
            || !state.m_60804_(level, pos)) return;
        BlockState burnt = scorched(state, h);
        level.m_7731_(pos, burnt, FLAGS);
        // The odd fire on top, likelier toward the edge of the bowl.
        pos.m_122178_(x, y + 1, z);
        float fireChance = 0.05f + 0.3f * nuke + (h > 0.8f ? 0.1f : 0f);
        if (random.m_188501_() < fireChance && level.m_8055_(pos).m_60795_()) {
            level.m_7731_(pos, BaseFireBlock.m_49245_(level, pos), FLAGS);
        }
    }

    private BlockState scorched(BlockState state, float h) {
        float r = random.m_188501_();
        if (state.m_204336_(BlockTags.f_13029_) || state.m_204336_(Tags.Blocks.SAND)) {
            return (r < 0.2f ? Blocks.f_152498_ : Blocks.f_50058_).m_49966_();
        }
        // Melting is confined to the inner 70% of the bowl and needs a nuke factor above 0.4.
        if (nuke > 0.4f && h < 0.7f) {
            // Nuclear heat at the very centre melts what it can touch.
            return (r < 0.45f ? Blocks.f_50058_
                 : r < 0.55f ? Blocks.f_152498_
                 : r < 0.65f ? Blocks.f_50080_
                 : r < 0.78f ? Blocks.f_50450_
                 : Blocks.f_50730_).m_49966_();
        }
        boolean soil = state.m_204336_(BlockTags.f_144274_) || state.m_60713_(Blocks.f_50440_);
        if (r < 0.35f) return Blocks.f_50730_.m_49966_();
        if (r < 0.55f) return Blocks.f_50137_.m_49966_();
        if (r < 0.82f) return (soil ? Blocks.f_50546_ : Blocks.f_50652_).m_49966_();
        return (nuke > 0.2f ? Blocks.f_50450_ : Blocks.f_50730_).m_49966_();
    }

    /**
     * Smooth value noise in [-1, 1] -- a jagged coast instead of a perfect ring.
     */
    private float noise(int x, int z, float cell) {
        float fx = x / cell, fz = z / cell;
        int x0 = (int) Math.floor(fx), z0 = (int) Math.floor(fz);
        float tx = fx - x0, tz = fz - z0;
        tx = tx * tx * (3f - 2f * tx);
        tz = tz * tz * (3f - 2f * tz);
        float a = hash(x0, z0), b = hash(x0 + 1, z0), c = hash(x0, z0 + 1), d = hash(x0 + 1, z0 + 1);
        // Bilinear mix of the four corner hashes, using the smoothstep weights computed above.
        return a + (b - a) * tx + ((c + (d - c) * tx) - (a + (b - a) * tx)) * tz;
    }

    private float hash(int x, int z) {
        long h = seed ^ (x * -7046029254386353131L) ^ (z * -4417276706812531889L);
        h = (h ^ (h >>> 31)) * -4658895280553007687L;
        h ^= h >>> 29;
        // 16 bits divided by 32767.5 map 0..65535 onto [0, 2], and subtracting 1 puts the result
        // in [-1, 1].
        return ((h >>> 40) & 0xFFFF) / 32767.5f - 1f;
    }
}
