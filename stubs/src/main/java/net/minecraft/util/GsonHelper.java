// Stand-in for net.minecraft.util.GsonHelper (host): only the members this mod calls.
package net.minecraft.util;

public class GsonHelper {
}
