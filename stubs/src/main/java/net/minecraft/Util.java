// Stand-in for net.minecraft.Util (host): only the members this mod calls.
package net.minecraft;

public class Util {
}
