// Stand-in for net.minecraft.client.particle.ParticleProvider (host): only the members this mod calls.
package net.minecraft.client.particle;

public interface ParticleProvider {
}
