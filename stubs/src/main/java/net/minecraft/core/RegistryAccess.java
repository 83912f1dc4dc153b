// Stand-in for net.minecraft.core.RegistryAccess (host): only the members this mod calls.
package net.minecraft.core;

public interface RegistryAccess {
}
