// Stand-in for Minecraft 1.20.1's Stat (host): only the members this mod calls.
package net.minecraft.stats;

import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Stat<T> extends ObjectiveCriteria {
    private final StatType<T> type;
    private final T value;

    protected Stat(StatType<T> type, T value) {
        super(type.id().toString().replace(':', '.') + ":" + value, false, RenderType.INTEGER);
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() { return "Stat{name=" + m_83620_() + "}"; }
}
