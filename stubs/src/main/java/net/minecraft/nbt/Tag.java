// Stand-in for net.minecraft.nbt.Tag (host): only the members this mod calls.
package net.minecraft.nbt;

public interface Tag {
}
