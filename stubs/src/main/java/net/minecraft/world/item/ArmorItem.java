// Stand-in for net.minecraft.world.item.ArmorItem (host): only the members this mod calls.
package net.minecraft.world.item;

public class ArmorItem {
}
