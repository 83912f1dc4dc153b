// Stand-in for net.minecraft.world.Container (host): only the members this mod calls.
package net.minecraft.world;

public interface Container {
}
