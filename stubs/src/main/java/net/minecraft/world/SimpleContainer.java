// Stand-in for net.minecraft.world.SimpleContainer (host): only the members this mod calls.
package net.minecraft.world;

public class SimpleContainer {
}
