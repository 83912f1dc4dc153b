// Stand-in for net.minecraft.world.item.ShearsItem (host): only the members this mod calls.
package net.minecraft.world.item;

public class ShearsItem {
}
