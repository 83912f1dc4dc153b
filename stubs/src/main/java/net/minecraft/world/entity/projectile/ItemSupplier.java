// Stand-in for net.minecraft.world.entity.projectile.ItemSupplier (host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

public interface ItemSupplier {
}
