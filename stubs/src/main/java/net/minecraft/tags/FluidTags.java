// Stand-in for net.minecraft.tags.FluidTags (host): only the members this mod calls.
package net.minecraft.tags;

public class FluidTags {
}
