// Stand-in for net.minecraft.world.level.BlockGetter (host): only the members this mod calls.
package net.minecraft.world.level;

public interface BlockGetter {
}
