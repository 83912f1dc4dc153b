// Stand-in for net.minecraft.world.inventory.SimpleContainerData (host): only the members this mod calls.
package net.minecraft.world.inventory;

public class SimpleContainerData {
}
