// Stand-in for Minecraft 1.20.1's FluidState (host): only the members this mod calls.
package net.minecraft.world.level.material;

import java.util.Objects;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    /**
     * Any fluid and amount can be paired here, unlike Minecraft, where states come only from each
     * fluid's own defined properties.
     */
    public FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public int m_76186_() { return amount; }

    public boolean m_76170_() { return type.m_7444_(); }

    public boolean m_76178_() { return type == Fluids.f_76191_; }

    public boolean m_164512_(Fluid fluid) { return type == fluid; }

    public boolean m_205070_(TagKey<Fluid> tag) { return type.m_205067_(tag); }

    public BlockState m_76188_() { return type.m_5804_(this); }

    boolean falling() { return falling; }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState f && f.type == type && f.amount == amount && f.falling == falling;
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, falling); }

    @Override
    public String toString() { return "FluidState{" + type + ", amount=" + amount + (falling ? ", falling" : "") + "}"; }
}
