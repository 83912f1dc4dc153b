// Stand-in for net.minecraft.core.Position (host): only the members this mod calls.
package net.minecraft.core;

public interface Position {
}
