// Stand-in for Minecraft 1.20.1's ShortTag (host): only the members this mod calls.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short data;

    ShortTag(short data) { this.data = data; }

    public static ShortTag m_129258_(short data) { return new ShortTag(data); }

    @Override
    public byte m_7060_() { return 2; }

    @Override
    public ShortTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return data; }
}
