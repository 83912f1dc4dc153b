// Stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext (host): only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceSerializationContext {
}
