// Stand-in for net.minecraft.util.Mth (host): only the members this mod calls.
package net.minecraft.util;

public class Mth {
}
