// Stand-in for net.minecraftforge.client.gui.overlay.ForgeGui (host): only the members this mod calls.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
