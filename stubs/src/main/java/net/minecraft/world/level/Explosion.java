// Stand-in for net.minecraft.world.level.Explosion (host): only the members this mod calls.
package net.minecraft.world.level;

public class Explosion {
}
