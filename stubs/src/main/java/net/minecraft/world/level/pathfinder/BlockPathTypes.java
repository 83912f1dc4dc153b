// Stand-in for net.minecraft.world.level.pathfinder.BlockPathTypes (host): only the members this mod calls.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
}
