// Stand-in for Minecraft 1.20.1's LootDataManager (host): only the members this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootTable m_278676_(ResourceLocation id) {
        synchronized (tables) {
            return tables.getOrDefault(id, LootTable.f_79105_);
        }
    }
}
