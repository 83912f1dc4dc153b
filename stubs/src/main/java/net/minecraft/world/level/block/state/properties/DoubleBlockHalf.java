// Stand-in for Minecraft 1.20.1's DoubleBlockHalf (host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum DoubleBlockHalf implements StringRepresentable {
    UPPER, LOWER;

    public String m_7912_() { return this == UPPER ? "upper" : "lower"; }

    @Override
    public String toString() { return m_7912_(); }
}
