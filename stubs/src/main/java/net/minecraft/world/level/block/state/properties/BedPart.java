// Stand-in for Minecraft 1.20.1's BedPart (host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum BedPart implements StringRepresentable {
    HEAD, FOOT;

    public String m_7912_() { return this == HEAD ? "head" : "foot"; }

    @Override
    public String toString() { return m_7912_(); }
}
