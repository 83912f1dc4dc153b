// Stand-in for Minecraft 1.20.1's FeatureFlagSet (host): only the members this mod calls.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private final long mask;

    FeatureFlagSet(long mask) {
        this.mask = mask;
    }

    public boolean m_246699_(FeatureFlagSet other) {
        return (other.mask & ~mask) == 0L;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FeatureFlagSet f && f.mask == mask;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mask);
    }
}
