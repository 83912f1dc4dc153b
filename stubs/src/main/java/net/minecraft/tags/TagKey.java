// Stand-in for net.minecraft.tags.TagKey (host): only the members this mod calls.
package net.minecraft.tags;

public class TagKey {
}
