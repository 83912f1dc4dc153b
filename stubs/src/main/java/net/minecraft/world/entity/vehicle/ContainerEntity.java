// Stand-in for Minecraft 1.20.1's ContainerEntity (host): only the members this mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.Container;

public interface ContainerEntity extends Container {
}
