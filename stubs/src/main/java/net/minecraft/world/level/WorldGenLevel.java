// Stand-in for net.minecraft.world.level.WorldGenLevel (host): only the members this mod calls.
package net.minecraft.world.level;

public interface WorldGenLevel {
}
