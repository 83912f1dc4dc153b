// Stand-in for net.minecraft.world.level.material.FluidState (host): only the members this mod calls.
package net.minecraft.world.level.material;

public class FluidState {
}
