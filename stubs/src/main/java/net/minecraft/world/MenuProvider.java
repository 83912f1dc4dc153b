// Stand-in for net.minecraft.world.MenuProvider (host): only the members this mod calls.
package net.minecraft.world;

public interface MenuProvider {
}
