// Stand-in for net.minecraft.world.entity.animal.AbstractGolem (host): only the members this mod calls.
package net.minecraft.world.entity.animal;

public class AbstractGolem {
}
