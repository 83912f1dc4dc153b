// Stand-in for net.minecraftforge.common.util.LazyOptional (host): only the members this mod calls.
package net.minecraftforge.common.util;

public class LazyOptional {
}
