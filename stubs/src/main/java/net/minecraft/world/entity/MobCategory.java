// Stand-in for net.minecraft.world.entity.MobCategory (host): only the members this mod calls.
package net.minecraft.world.entity;

public enum MobCategory {
}
