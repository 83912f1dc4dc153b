// Stand-in for net.minecraft.world.level.levelgen.structure.StructurePiece (host): only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
}
