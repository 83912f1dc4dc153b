// Stand-in for net.minecraft.world.level.LevelReader (host): only the members this mod calls.
package net.minecraft.world.level;

public interface LevelReader {
}
