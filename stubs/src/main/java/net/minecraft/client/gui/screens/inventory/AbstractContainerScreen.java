// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (host): only the members this mod calls.
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen {
}
