// Stand-in for net.minecraft.world.level.levelgen.structure.StructureType (host): only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

public class StructureType {
}
