// Stand-in for net.minecraft.client.gui.screens.Screen (host): only the members this mod calls.
package net.minecraft.client.gui.screens;

public class Screen {
}
