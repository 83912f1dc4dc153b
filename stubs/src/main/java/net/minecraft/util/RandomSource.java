// Stand-in for net.minecraft.util.RandomSource (host): only the members this mod calls.
package net.minecraft.util;

public interface RandomSource {
}
