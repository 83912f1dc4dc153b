// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture (host): only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
}
