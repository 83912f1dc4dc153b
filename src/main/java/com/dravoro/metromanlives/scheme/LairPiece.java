/*
 * Wraps a whole generated lair as one structure piece, defined by an origin, a facing and a salt.
 * The first constructor sizes the piece's bounding box with LairBuilder.box. The tag constructor
 * restores the three values saved by m_183620_. m_213694_ hands them, with the current chunk's
 * box, to LairBuilder.build, so the build runs again for each chunk the lair covers.
 */
package com.dravoro.metromanlives.scheme;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/** The whole lair as one piece, painted by {@link LairBuilder} clipped to each chunk. */
public class LairPiece extends StructurePiece {

    private final BlockPos origin;
    private final Direction facing;
    private final long salt;

    public LairPiece(BlockPos origin, Direction facing, long salt) {
        super(ModScheme.LAIR_PIECE.get(), 0, LairBuilder.box(origin, facing));
        this.origin = origin;
        this.facing = facing;
        this.salt = salt;
    }

    public LairPiece(CompoundTag tag) {
        super(ModScheme.LAIR_PIECE.get(), tag);
        // The keys read here must stay in step with those written in m_183620_, or a saved lair
        // reloads with the wrong origin, facing or salt.
        this.origin = new BlockPos(tag.m_128451_("OX"), tag.m_128451_("OY"), tag.m_128451_("OZ"));
        this.facing = Direction.m_122407_(tag.m_128451_("Facing"));
        this.salt = tag.m_128454_("Salt");
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.m_128405_("OX", origin.m_123341_());
        tag.m_128405_("OY", origin.m_123342_());
        tag.m_128405_("OZ", origin.m_123343_());
        tag.m_128405_("Facing", facing.m_122416_());
        tag.m_128356_("Salt", salt);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // The RandomSource passed in is not used, so every chunk's call gets the same origin,
        // facing and salt and differs only in chunkBox.
        LairBuilder.build(level, chunkBox, origin, facing, salt);
    }
}
