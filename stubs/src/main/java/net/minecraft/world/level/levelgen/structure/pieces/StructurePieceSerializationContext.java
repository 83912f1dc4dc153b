// Stand-in for Minecraft 1.20.1's StructurePieceSerializationContext (host): only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;

public record StructurePieceSerializationContext(RegistryAccess registryAccess) {
}
