// Stand-in for net.minecraftforge.fml.common.Mod (host): only the members this mod calls.
package net.minecraftforge.fml.common;

public @interface Mod {
}
