// Stand-in for net.minecraft.world.level.Level (host): only the members this mod calls.
package net.minecraft.world.level;

public class Level {
}
