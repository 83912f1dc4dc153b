// Stand-in for net.minecraft.core.registries.Registries (host): only the members this mod calls.
package net.minecraft.core.registries;

public class Registries {
}
