// Stand-in for net.minecraftforge.fml.util.ObfuscationReflectionHelper (host): only the members this mod calls.
package net.minecraftforge.fml.util;

public class ObfuscationReflectionHelper {
}
