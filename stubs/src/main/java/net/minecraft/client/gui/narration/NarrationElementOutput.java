// Stand-in for net.minecraft.client.gui.narration.NarrationElementOutput (host): only the members this mod calls.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
