// Stand-in for net.minecraft.world.inventory.InventoryMenu (host): only the members this mod calls.
package net.minecraft.world.inventory;

public class InventoryMenu {
}
