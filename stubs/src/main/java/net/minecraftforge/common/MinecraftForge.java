// Stand-in for net.minecraftforge.common.MinecraftForge (host): only the members this mod calls.
package net.minecraftforge.common;

public class MinecraftForge {
}
