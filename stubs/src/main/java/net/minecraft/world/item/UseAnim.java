// Stand-in for net.minecraft.world.item.UseAnim (host): only the members this mod calls.
package net.minecraft.world.item;

public enum UseAnim {
}
