// Stand-in for net.minecraft.client.particle.ParticleRenderType (host): only the members this mod calls.
package net.minecraft.client.particle;

public interface ParticleRenderType {
}
