// Stand-in for net.minecraft.client.renderer.LevelRenderer (host): only the members this mod calls.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
