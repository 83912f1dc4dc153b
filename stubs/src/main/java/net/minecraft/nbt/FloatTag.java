// Stand-in for Minecraft 1.20.1's FloatTag (host): only the members this mod calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    FloatTag(float data) { this.data = data; }

    public static FloatTag m_128566_(float data) { return new FloatTag(data); }

    @Override
    public byte m_7060_() { return 5; }

    @Override
    public FloatTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return data; }
}
