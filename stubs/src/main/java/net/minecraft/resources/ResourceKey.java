// Stand-in for net.minecraft.resources.ResourceKey (host): only the members this mod calls.
package net.minecraft.resources;

public class ResourceKey {
}
