// Stand-in for net.minecraft.nbt.IntArrayTag (host): only the members this mod calls.
package net.minecraft.nbt;

public class IntArrayTag {
}
