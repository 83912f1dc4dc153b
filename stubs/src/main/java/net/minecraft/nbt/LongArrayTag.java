// Stand-in for net.minecraft.nbt.LongArrayTag (host): only the members this mod calls.
package net.minecraft.nbt;

public class LongArrayTag {
}
