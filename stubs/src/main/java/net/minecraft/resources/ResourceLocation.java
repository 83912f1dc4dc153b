// Stand-in for net.minecraft.resources.ResourceLocation (host): only the members this mod calls.
package net.minecraft.resources;

public class ResourceLocation {
}
