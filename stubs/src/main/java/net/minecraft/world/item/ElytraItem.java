// Stand-in for net.minecraft.world.item.ElytraItem (host): only the members this mod calls.
package net.minecraft.world.item;

public class ElytraItem {
}
