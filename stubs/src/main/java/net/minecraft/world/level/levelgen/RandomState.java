// Stand-in for Minecraft 1.20.1's RandomState (host): only the members this mod calls.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
