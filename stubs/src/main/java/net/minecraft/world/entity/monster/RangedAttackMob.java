// Stand-in for net.minecraft.world.entity.monster.RangedAttackMob (host): only the members this mod calls.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
