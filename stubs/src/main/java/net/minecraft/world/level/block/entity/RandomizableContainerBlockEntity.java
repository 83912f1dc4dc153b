// Stand-in for net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity (host): only the members this mod calls.
package net.minecraft.world.level.block.entity;

public class RandomizableContainerBlockEntity {
}
