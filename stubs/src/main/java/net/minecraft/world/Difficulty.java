// Stand-in for net.minecraft.world.Difficulty (host): only the members this mod calls.
package net.minecraft.world;

public enum Difficulty {
}
