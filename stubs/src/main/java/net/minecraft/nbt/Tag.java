// Stand-in for Minecraft 1.20.1's Tag (host): only the members this mod calls.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();

    Tag m_6426_();

    String m_7916_();
}
