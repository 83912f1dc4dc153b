// Stand-in for Minecraft 1.20.1's StatType (host): only the members this mod calls.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class StatType<T> {
    private final ResourceLocation id;
    private final Map<T, Stat<T>> map = new IdentityHashMap<>();

    public StatType(ResourceLocation id) { this.id = id; }

    public Stat<T> m_12902_(T value) { return map.computeIfAbsent(value, v -> new Stat<>(this, v)); }

    public ResourceLocation id() { return id; }
}
