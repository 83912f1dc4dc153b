// Stand-in for net.minecraftforge.items.ItemHandlerHelper (host): only the members this mod calls.
package net.minecraftforge.items;

public class ItemHandlerHelper {
}
