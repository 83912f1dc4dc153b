// Stand-in for net.minecraft.world.InteractionResultHolder (host): only the members this mod calls.
package net.minecraft.world;

public class InteractionResultHolder {
}
