// Stand-in for net.minecraftforge.fml.LogicalSide (host): only the members this mod calls.
package net.minecraftforge.fml;

public enum LogicalSide {
}
