// Stand-in for Minecraft 1.20.1's NarrationElementOutput (host): only the members this mod calls.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
