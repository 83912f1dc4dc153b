// Stand-in for Minecraft 1.20.1's LongArrayTag (host): only the members this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] m_128851_() { return data; }

    @Override
    public byte m_7060_() { return 12; }

    @Override
    public LongArrayTag m_6426_() { return new LongArrayTag(data.clone()); }

    /**
     * Gives Java's array text, such as [1, 2], instead of the game's SNBT text [L;1L,2L].
     */
    @Override
    public String m_7916_() { return Arrays.toString(data); }

    @Override
    public String toString() { return m_7916_(); }

    @Override
    public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }
}
