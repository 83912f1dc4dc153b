// Stand-in for net.minecraft.world.entity.AgeableMob (host): only the members this mod calls.
package net.minecraft.world.entity;

public class AgeableMob {
}
