// Stand-in for net.minecraft.world.entity.OwnableEntity (host): only the members this mod calls.
package net.minecraft.world.entity;

public interface OwnableEntity {
}
