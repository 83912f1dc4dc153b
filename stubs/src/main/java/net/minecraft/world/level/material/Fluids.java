// Stand-in for net.minecraft.world.level.material.Fluids (host): only the members this mod calls.
package net.minecraft.world.level.material;

public class Fluids {
}
