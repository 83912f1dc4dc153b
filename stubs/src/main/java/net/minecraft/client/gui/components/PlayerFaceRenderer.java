// Stand-in for net.minecraft.client.gui.components.PlayerFaceRenderer (host): only the members this mod calls.
package net.minecraft.client.gui.components;

public class PlayerFaceRenderer {
}
