// Stand-in for net.minecraftforge.client.gui.overlay.VanillaGuiOverlay (host): only the members this mod calls.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
}
