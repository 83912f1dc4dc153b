// Stand-in for net.minecraft.world.WorldlyContainer (host): only the members this mod calls.
package net.minecraft.world;

public interface WorldlyContainer {
}
