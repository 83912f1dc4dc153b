// Stand-in for net.minecraft.core.Holder (host): only the members this mod calls.
package net.minecraft.core;

public interface Holder {
}
