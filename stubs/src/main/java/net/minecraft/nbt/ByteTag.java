// Stand-in for Minecraft 1.20.1's ByteTag (host): only the members this mod calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    ByteTag(byte data) { this.data = data; }

    public static ByteTag m_128266_(byte data) { return new ByteTag(data); }

    @Override
    public byte m_7060_() { return 1; }

    @Override
    public ByteTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return data; }
}
