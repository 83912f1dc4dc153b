// Stand-in for net.minecraft.world.phys.AABB (host): only the members this mod calls.
package net.minecraft.world.phys;

public class AABB {
}
