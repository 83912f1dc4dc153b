/*
 * Declares the big_smoke particle type in a deferred register keyed by the mod id. The register
 * creates the entry only after register attaches it to the mod event bus, so that call must come
 * before anything reads BIG_SMOKE.
 */
package com.dravoro.metromanlives;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MetroManLives.MOD_ID);

    public static final RegistryObject<SimpleParticleType> BIG_SMOKE =
            PARTICLES.register("big_smoke", () -> new SimpleParticleType(true));

    private ModParticles() {}

    /**
     * Package-private, so only code in this package can attach the register to the bus.
     */
    static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }
}
