// Stand-in for net.minecraft.world.entity.decoration.ArmorStand (host): only the members this mod calls.
package net.minecraft.world.entity.decoration;

public class ArmorStand {
}
