// Stand-in for net.minecraft.util.StringRepresentable (host): only the members this mod calls.
package net.minecraft.util;

public interface StringRepresentable {
}
