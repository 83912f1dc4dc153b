// Stand-in for Minecraft 1.20.1's LootContextParamSet (host): only the members this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;

    public LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
    }

    public Set<LootContextParam<?>> m_81394_() { return required; }
}
