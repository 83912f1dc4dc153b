// Stand-in for net.minecraft.client.particle.TextureSheetParticle (host): only the members this mod calls.
package net.minecraft.client.particle;

public class TextureSheetParticle {
}
