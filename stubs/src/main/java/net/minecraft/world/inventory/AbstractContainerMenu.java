// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu (host): only the members this mod calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
