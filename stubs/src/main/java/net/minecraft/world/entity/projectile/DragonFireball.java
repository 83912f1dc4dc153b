// Stand-in for net.minecraft.world.entity.projectile.DragonFireball (host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

public class DragonFireball {
}
