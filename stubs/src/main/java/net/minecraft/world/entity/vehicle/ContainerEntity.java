// Stand-in for net.minecraft.world.entity.vehicle.ContainerEntity (host): only the members this mod calls.
package net.minecraft.world.entity.vehicle;

public interface ContainerEntity {
}
