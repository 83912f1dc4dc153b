// Stand-in for Minecraft 1.20.1's NarratableEntry (host): only the members this mod calls.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    void m_142291_(NarrationElementOutput output);
}
