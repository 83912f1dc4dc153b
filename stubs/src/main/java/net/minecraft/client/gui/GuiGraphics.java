// Stand-in for net.minecraft.client.gui.GuiGraphics (host): only the members this mod calls.
package net.minecraft.client.gui;

public class GuiGraphics {
}
