// Stand-in for net.minecraft.world.entity.projectile.WitherSkull (host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

public class WitherSkull {
}
