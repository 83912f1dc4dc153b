// Stand-in for Minecraft 1.20.1's Clearable (host): only the members this mod calls.
package net.minecraft.world;

public interface Clearable {
    void m_6211_();
}
