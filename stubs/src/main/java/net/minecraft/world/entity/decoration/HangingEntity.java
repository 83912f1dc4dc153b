// Stand-in for net.minecraft.world.entity.decoration.HangingEntity (host): only the members this mod calls.
package net.minecraft.world.entity.decoration;

public class HangingEntity {
}
