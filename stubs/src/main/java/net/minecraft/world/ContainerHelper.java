// Stand-in for net.minecraft.world.ContainerHelper (host): only the members this mod calls.
package net.minecraft.world;

public class ContainerHelper {
}
