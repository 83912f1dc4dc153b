// Stand-in for net.minecraft.world.item.Equipable (host): only the members this mod calls.
package net.minecraft.world.item;

public interface Equipable {
}
