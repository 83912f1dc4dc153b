// Stand-in for net.minecraft.nbt.NbtUtils (host): only the members this mod calls.
package net.minecraft.nbt;

public class NbtUtils {
}
