// Stand-in for net.minecraft.world.SimpleMenuProvider (host): only the members this mod calls.
package net.minecraft.world;

public class SimpleMenuProvider {
}
