// Stand-in for net.minecraft.world.entity.item.FallingBlockEntity (host): only the members this mod calls.
package net.minecraft.world.entity.item;

public class FallingBlockEntity {
}
