// Stand-in for net.minecraft.world.phys.EntityHitResult (host): only the members this mod calls.
package net.minecraft.world.phys;

public class EntityHitResult {
}
