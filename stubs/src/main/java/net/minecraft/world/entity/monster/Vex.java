// Stand-in for net.minecraft.world.entity.monster.Vex (host): only the members this mod calls.
package net.minecraft.world.entity.monster;

public class Vex {
}
