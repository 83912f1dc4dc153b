// Stand-in for net.minecraft.tags.ItemTags (host): only the members this mod calls.
package net.minecraft.tags;

public class ItemTags {
}
