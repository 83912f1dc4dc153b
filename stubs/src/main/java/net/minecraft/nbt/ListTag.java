// Stand-in for net.minecraft.nbt.ListTag (host): only the members this mod calls.
package net.minecraft.nbt;

public class ListTag {
}
