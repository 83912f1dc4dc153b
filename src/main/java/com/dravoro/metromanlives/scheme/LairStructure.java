package com.dravoro.metromanlives.scheme;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The lair structure: a single {@link LairPiece} placed on the surface at the
 * chunk's reference column. It only generates where that column is dry, at
 * or above roughly sea level, deep enough above the world bottom, and where
 * the surrounding ground is fairly flat.
 */
public class LairStructure extends Structure {

    public static final Codec<LairStructure> CODEC = m_226607_(LairStructure::new);

    public LairStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        ChunkPos cp = ctx.f_226628_();
        int x = cp.m_151390_(), z = cp.m_151393_();
        int seabed = ctx.f_226622_().m_223235_(x, z,
                Heightmap.Types.OCEAN_FLOOR_WG, ctx.f_226629_(), ctx.f_226624_()) - 1;
        NoiseColumn col = ctx.f_226622_().m_214184_(x, z,
                ctx.f_226629_(), ctx.f_226624_());
        // Fails if the block above the ocean-floor surface holds fluid, so sites under water are
        // rejected.
        boolean dryGround = col.m_183556_(seabed + 1).m_60819_().m_76178_()
                && seabed >= ctx.f_226622_().m_6337_() - 2;
        // 17 + 6 blocks must fit below the surface height above the world's minimum build height,
        // or the piece would reach under the world bottom.
        if (!dryGround || seabed - 17 - 6 < ctx.f_226629_().m_141937_()) return Optional.empty();
        // Terrain gate: the four corners must sit within 5 blocks of the
        // centre height.
        for (int[] o : new int[][]{{-4, -4}, {4, -4}, {-4, 4}, {4, 4}}) {
            int h = ctx.f_226622_().m_223235_(x + o[0], z + o[1],
                    Heightmap.Types.OCEAN_FLOOR_WG, ctx.f_226629_(), ctx.f_226624_()) - 1;
            if (Math.abs(h - seabed) > 5) return Optional.empty();
        }
        // Facing and salt both come from the same random source, so a given seed and chunk always
        // yields the same lair.
        Direction facing = Direction.Plane.HORIZONTAL.m_235690_(ctx.f_226626_());
        long salt = ctx.f_226626_().m_188505_();
        BlockPos origin = new BlockPos(x, seabed, z);
        return Optional.of(new GenerationStub(origin, b -> b.m_142679_(new LairPiece(origin, facing, salt))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModScheme.LAIR_STRUCTURE.get();
    }
}
