// Stand-in for net.minecraft.nbt.CompoundTag (host): only the members this mod calls.
package net.minecraft.nbt;

public class CompoundTag {
}
