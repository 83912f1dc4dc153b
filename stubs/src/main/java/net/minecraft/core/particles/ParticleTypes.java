// Stand-in for net.minecraft.core.particles.ParticleTypes (host): only the members this mod calls.
package net.minecraft.core.particles;

public class ParticleTypes {
}
