/*
 * Returns the nano particle types by calling get on ModNano's holders each time they are needed.
 */
package com.dravoro.metromanlives.nano;

import net.minecraft.core.particles.SimpleParticleType;

/** Accessors for the nano particle types. */
final class NanoParticles {
    private NanoParticles() {}

    static SimpleParticleType nanite() { return ModNano.NANITE.get(); }
    static SimpleParticleType goo() { return ModNano.GOO.get(); }
    static SimpleParticleType unstable() { return ModNano.UNSTABLE.get(); }
}
