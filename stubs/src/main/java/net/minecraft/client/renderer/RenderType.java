// Stand-in for net.minecraft.client.renderer.RenderType (host): only the members this mod calls.
package net.minecraft.client.renderer;

public class RenderType {
}
