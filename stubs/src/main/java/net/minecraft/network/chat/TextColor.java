// Stand-in for Minecraft 1.20.1's TextColor (host): only the members this mod calls.
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    @Nullable
    private final String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor m_131266_(int rgb) { return new TextColor(rgb, null); }

    @Nullable
    public static TextColor m_131270_(ChatFormatting format) {
        Integer c = format.m_126665_();
        // A new object is made on each call, where Minecraft hands back one shared instance per
        // formatting colour.
        return c == null ? null : new TextColor(c, format.m_126666_());
    }

    @Nullable
    public static TextColor m_131268_(String s) {
        if (s.startsWith("#")) {
            try {
                return m_131266_(Integer.parseInt(s.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.m_126664_() && f.m_126666_().equals(s)) return m_131270_(f);
        }
        return null;
    }

    public int m_131265_() { return value; }

    @Override
    public String toString() { return name != null ? name : String.format("#%06X", value); }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }

    @Override
    public int hashCode() { return value; }
}
