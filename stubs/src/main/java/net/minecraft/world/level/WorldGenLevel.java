// Stand-in for Minecraft 1.20.1's WorldGenLevel (host): only the members this mod calls.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
