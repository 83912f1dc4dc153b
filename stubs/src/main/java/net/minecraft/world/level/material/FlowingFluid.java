// Stand-in for Minecraft 1.20.1's FlowingFluid (host): only the members this mod calls.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    public abstract Fluid m_5615_();

    public abstract Fluid m_5613_();

    public FluidState m_76068_(boolean falling) {
        return new FluidState(m_5615_(), 8, falling);
    }

    public FluidState m_75953_(int amount, boolean falling) {
        return new FluidState(m_5613_(), amount, falling);
    }
}
