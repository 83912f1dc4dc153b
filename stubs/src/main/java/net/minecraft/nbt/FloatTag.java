// Stand-in for net.minecraft.nbt.FloatTag (host): only the members this mod calls.
package net.minecraft.nbt;

public class FloatTag {
}
