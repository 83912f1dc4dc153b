// Stand-in for net.minecraft.core.NonNullList (host): only the members this mod calls.
package net.minecraft.core;

public class NonNullList {
}
