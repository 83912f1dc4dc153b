// Stand-in for net.minecraft.world.phys.Vec3 (host): only the members this mod calls.
package net.minecraft.world.phys;

public class Vec3 {
}
