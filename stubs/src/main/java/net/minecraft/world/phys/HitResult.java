// Stand-in for net.minecraft.world.phys.HitResult (host): only the members this mod calls.
package net.minecraft.world.phys;

public class HitResult {
}
