// Stand-in for net.minecraft.client.renderer.texture.DynamicTexture (host): only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
