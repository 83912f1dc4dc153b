// Stand-in for net.minecraft.world.level.LevelAccessor (host): only the members this mod calls.
package net.minecraft.world.level;

public interface LevelAccessor {
}
