// Stand-in for net.minecraft.client.gui.components.Button (host): only the members this mod calls.
package net.minecraft.client.gui.components;

public class Button {
}
