// Stand-in for net.minecraft.world.phys.shapes.VoxelShape (host): only the members this mod calls.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
