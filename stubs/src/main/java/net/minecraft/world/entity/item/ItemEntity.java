// Stand-in for net.minecraft.world.entity.item.ItemEntity (host): only the members this mod calls.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
