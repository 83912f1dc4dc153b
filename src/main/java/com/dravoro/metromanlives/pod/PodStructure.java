package com.dravoro.metromanlives.pod;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * "Where the pod fell": one pod at the centre of the chosen chunk, on dry and fairly level
 * ground.
 *
 * <p>Generation only picks the spot and a random per-impact footprint (radius, yaw, tilt,
 * seed); all block painting is done by {@link PodPiece}, clipped to each chunk.
 */
public class PodStructure extends Structure {

    /**
     * The gold flag in the structure definition picks which of the two pod blocks is placed.
     */
    public static final Codec<PodStructure> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            m_226567_(inst),
            Codec.BOOL.fieldOf("gold").forGetter(s -> s.gold)
    ).apply(inst, PodStructure::new));

    private final boolean gold;

    public PodStructure(Structure.StructureSettings settings, boolean gold) {
        super(settings);
        this.gold = gold;
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        ChunkPos cp = ctx.f_226628_();
        int x = cp.m_151390_();
        int z = cp.m_151393_();
        // OCEAN_FLOOR_WG ignores fluid, so y is the solid top even under water; the next check
        // rejects those spots.
        int y = ctx.f_226622_().m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                ctx.f_226629_(), ctx.f_226624_());
        NoiseColumn col = ctx.f_226622_().m_214184_(x, z, ctx.f_226629_(), ctx.f_226624_());
        // The block just above the surface must hold no fluid, and the surface may be at most four
        // blocks below sea level.
        if (!col.m_183556_(y + 1).m_60819_().m_76178_() || y < ctx.f_226622_().m_6337_() - 4) {
            return Optional.empty(); // only on dry ground, not far below sea level
        }
        // Reject steep ground: the corners 8 blocks out must lie within 10 blocks of the centre height.
        for (int[] o : new int[][]{{-8, -8}, {8, -8}, {-8, 8}, {8, 8}}) {
            int h = ctx.f_226622_().m_223235_(x + o[0], z + o[1],
                    Heightmap.Types.OCEAN_FLOOR_WG, ctx.f_226629_(), ctx.f_226624_());
            if (Math.abs(h - y) > 10) return Optional.empty();
        }

        WorldgenRandom random = ctx.f_226626_();
        // Radius is 6 to 9, which together with the trench keeps the piece within about 23 blocks
        // of the centre on each side.
        int radius = 6 + random.m_188503_(4);
        float yaw = random.m_188501_() * 360.0F;
        // Tilt falls between 20 and 40 degrees.
        float tilt = 20.0F + random.m_188501_() * 20.0F;
        // This single seed drives all per-column noise in the piece, so the crater's look is
        // decided here.
        long seed = random.m_188505_();
        BlockPos centre = new BlockPos(x, y, z);
        return Optional.of(new GenerationStub(centre,
                builder -> builder.m_142679_(new PodPiece(centre, radius, yaw, tilt, gold, seed))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModPods.POD_STRUCTURE.get();
    }
}
