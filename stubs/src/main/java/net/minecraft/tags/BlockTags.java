// Stand-in for net.minecraft.tags.BlockTags (host): only the members this mod calls.
package net.minecraft.tags;

public class BlockTags {
}
