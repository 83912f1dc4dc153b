// Stand-in for net.minecraft.core.particles.ParticleOptions (host): only the members this mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
