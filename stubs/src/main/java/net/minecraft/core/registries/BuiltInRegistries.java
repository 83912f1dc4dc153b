// Stand-in for net.minecraft.core.registries.BuiltInRegistries (host): only the members this mod calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
