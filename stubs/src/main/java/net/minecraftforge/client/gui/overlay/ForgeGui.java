// Stand-in for Forge 47's ForgeGui (host): only the members this mod calls.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
