// Stand-in for net.minecraft.world.Nameable (host): only the members this mod calls.
package net.minecraft.world;

public interface Nameable {
}
