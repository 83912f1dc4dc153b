// Stand-in for net.minecraft.world.entity.monster.Monster (host): only the members this mod calls.
package net.minecraft.world.entity.monster;

public class Monster {
}
