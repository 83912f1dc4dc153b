// Stand-in for net.minecraft.world.Containers (host): only the members this mod calls.
package net.minecraft.world;

public class Containers {
}
