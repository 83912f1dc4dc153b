// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite (host): only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
