// Stand-in for Minecraft 1.20.1's StringTag (host): only the members this mod calls.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    public static StringTag m_129297_(String data) { return new StringTag(data); }

    @Override
    public byte m_7060_() { return 8; }

    @Override
    public StringTag m_6426_() { return this; }

    @Override
    public String m_7916_() { return data; }

    /**
     * Unlike the game's quoting, backslashes stay unescaped and double quotes are always used.
     */
    @Override
    public String toString() { return '"' + data.replace("\"", "\\\"") + '"'; }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }

    @Override
    public int hashCode() { return data.hashCode(); }
}
