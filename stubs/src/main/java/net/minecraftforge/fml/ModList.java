// Stand-in for net.minecraftforge.fml.ModList (host): only the members this mod calls.
package net.minecraftforge.fml;

public class ModList {
}
