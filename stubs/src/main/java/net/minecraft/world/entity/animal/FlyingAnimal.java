// Stand-in for net.minecraft.world.entity.animal.FlyingAnimal (host): only the members this mod calls.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
