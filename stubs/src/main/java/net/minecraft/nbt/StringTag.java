// Stand-in for net.minecraft.nbt.StringTag (host): only the members this mod calls.
package net.minecraft.nbt;

public class StringTag {
}
