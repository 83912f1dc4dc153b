// Stand-in for net.minecraft.world.entity.animal.IronGolem (host): only the members this mod calls.
package net.minecraft.world.entity.animal;

public class IronGolem {
}
