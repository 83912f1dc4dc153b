// Stand-in for net.minecraft.world.item.ItemDisplayContext (host): only the members this mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
}
