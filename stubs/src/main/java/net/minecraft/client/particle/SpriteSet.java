// Stand-in for net.minecraft.client.particle.SpriteSet (host): only the members this mod calls.
package net.minecraft.client.particle;

public interface SpriteSet {
}
