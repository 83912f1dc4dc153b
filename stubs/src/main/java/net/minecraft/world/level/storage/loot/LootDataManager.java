// Stand-in for Minecraft 1.20.1's LootDataManager (host): only the members this mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

// Reads each table from data/<namespace>/loot_tables/<path>.json on the class path when first asked for.
public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootTable m_278676_(ResourceLocation id) {
        synchronized (tables) {
            return tables.computeIfAbsent(id, LootDataManager::read);
        }
    }

    private static LootTable read(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/loot_tables/" + id.m_135815_() + ".json";
        try (InputStream in = LootDataManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return LootTable.f_79105_;
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                // Only pools are kept, so table-level functions are dropped, though Minecraft
                // applies them to every drop.
                return new LootTable(json.has("pools") ? json.getAsJsonArray("pools") : null);
            }
        } catch (IOException | RuntimeException e) {
            return LootTable.f_79105_;
        }
    }
}
