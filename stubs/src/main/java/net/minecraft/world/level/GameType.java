// Stand-in for net.minecraft.world.level.GameType (host): only the members this mod calls.
package net.minecraft.world.level;

public enum GameType {
}
