// Stand-in for Minecraft 1.20.1's ParticleEngine (host): only the members this mod calls.
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    /**
     * Both lookups give null here, whereas the real engine fills each sprite set from the loaded
     * particle textures.
     */
    private static final SpriteSet NO_SPRITES = new SpriteSet() {
        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            return null;
        }

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) {
            return null;
        }
    };

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public <T extends ParticleOptions> void m_107381_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.m_107419_(NO_SPRITES));
    }

    /**
     * Does nothing here, whereas the real engine queues the particle for ticking and rendering.
     */
    public void m_107344_(Particle particle) {
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
