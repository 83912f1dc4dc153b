// Stand-in for net.minecraft.world.item.CreativeModeTabs (host): only the members this mod calls.
package net.minecraft.world.item;

public class CreativeModeTabs {
}
