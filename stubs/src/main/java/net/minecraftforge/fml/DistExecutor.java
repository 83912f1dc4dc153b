// Stand-in for net.minecraftforge.fml.DistExecutor (host): only the members this mod calls.
package net.minecraftforge.fml;

public class DistExecutor {
}
