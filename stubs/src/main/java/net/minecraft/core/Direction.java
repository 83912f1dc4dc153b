// Stand-in for net.minecraft.core.Direction (host): only the members this mod calls.
package net.minecraft.core;

public enum Direction {
}
