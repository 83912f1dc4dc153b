// Stand-in for net.minecraft.world.entity.monster.Enemy (host): only the members this mod calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
