// Stand-in for Minecraft 1.20.1's StructurePieceType (host): only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public interface StructurePieceType {
    StructurePiece m_214004_(StructurePieceSerializationContext ctx, CompoundTag tag);

    interface ContextlessType extends StructurePieceType {
        StructurePiece m_214000_(CompoundTag tag);

        @Override
        default StructurePiece m_214004_(StructurePieceSerializationContext ctx, CompoundTag tag) {
            return this.m_214000_(tag);
        }
    }
}
