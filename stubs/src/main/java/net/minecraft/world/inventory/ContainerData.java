// Stand-in for net.minecraft.world.inventory.ContainerData (host): only the members this mod calls.
package net.minecraft.world.inventory;

public interface ContainerData {
}
