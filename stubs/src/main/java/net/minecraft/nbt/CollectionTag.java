// Stand-in for Minecraft 1.20.1's CollectionTag (host): only the members this mod calls.
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
}
