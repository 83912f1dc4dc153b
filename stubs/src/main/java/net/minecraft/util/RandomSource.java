// Stand-in for Minecraft 1.20.1's RandomSource (host): only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return new JavaRandom(new Random()); }

    static RandomSource m_216335_(long seed) { return new JavaRandom(new Random(seed)); }

    void m_188584_(long seed);

    int m_188502_();

    int m_188503_(int bound);

    long m_188505_();

    boolean m_188499_();

    float m_188501_();

    double m_188500_();

    double m_188583_();

    /**
     * Wraps java.util.Random, which several threads may share; Minecraft's seeded source instead
     * throws when two threads draw from it at once.
     */
    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) { this.random = random; }

        @Override
        public void m_188584_(long seed) { random.setSeed(seed); }

        @Override
        public int m_188502_() { return random.nextInt(); }

        @Override
        public int m_188503_(int bound) { return random.nextInt(bound); }

        @Override
        public long m_188505_() { return random.nextLong(); }

        @Override
        public boolean m_188499_() { return random.nextBoolean(); }

        @Override
        public float m_188501_() { return random.nextFloat(); }

        @Override
        public double m_188500_() { return random.nextDouble(); }

        @Override
        public double m_188583_() { return random.nextGaussian(); }
    }
}
