/*
 * Picks where the structure goes: the plaza at the chunk's middle block on the top solid block,
 * rejected when fluid sits just above it. A random horizontal direction sets the rotation shared
 * by both pieces, and the museum is placed 65 blocks out through Layout.at at its own ground
 * height; both pieces get one shared random seed.
 */
package com.dravoro.metromanlives.museum;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The Metro Man landmark: the statue terrace at the chunk's centre and the museum 65 blocks
 * behind it, laid out as {@code /landmark museum} builds them.
 */
public class LandmarkStructure extends Structure {

    public static final Codec<LandmarkStructure> CODEC = m_226607_(LandmarkStructure::new);

    public LandmarkStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        ChunkPos cp = ctx.f_226628_();
        int x = cp.m_151390_(), z = cp.m_151393_();
        // The plaza sits on the top solid block, on dry ground only.
        int y = ground(ctx, x, z);
        // The column's block just above the ground must hold no fluid, else this chunk gets no
        // structure.
        NoiseColumn col = ctx.f_226622_().m_214184_(x, z, ctx.f_226629_(), ctx.f_226624_());
        if (!col.m_183556_(y + 1).m_60819_().m_76178_()) return Optional.empty();

        Rotation rot = Layout.facing(Direction.Plane.HORIZONTAL.m_235690_(ctx.f_226626_()));
        long seed = ctx.f_226626_().m_188505_();
        BlockPos plaza = new BlockPos(x, y, z);
        BlockPos at = Layout.at(plaza, rot, 0, 0, 65);
        // The museum takes its own ground height, so it may sit higher or lower than the plaza.
        BlockPos museum = new BlockPos(at.m_123341_(), ground(ctx, at.m_123341_(), at.m_123343_()), at.m_123343_());
        return Optional.of(new GenerationStub(plaza, b -> {
            b.m_142679_(new StatuePiece(plaza, rot, seed));
            b.m_142679_(new MuseumPiece(museum, rot, seed));
        }));
    }

    /**
     * OCEAN_FLOOR_WG gives the first free height above solid blocks; minus one is the top solid
     * block itself.
     */
    private static int ground(GenerationContext ctx, int x, int z) {
        return ctx.f_226622_().m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                ctx.f_226629_(), ctx.f_226624_()) - 1;
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModMuseum.LANDMARK.get();
    }
}
