// Stand-in for Minecraft 1.20.1's LootTable (host): only the members this mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// Pools roll their item entries by weight; set_count is applied, other functions are left out.
// Conditions known here: survives_explosion and random_chance; any other condition does not pass.
public class LootTable {
    public static final LootTable f_79105_ = new LootTable(null);

    @Nullable
    private final JsonArray pools;

    LootTable(@Nullable JsonArray pools) {
        this.pools = pools;
    }

    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        if (pools == null) return out;
        RandomSource random = params.m_287258_().f_46441_;
        for (JsonElement p : pools) {
            JsonObject pool = p.getAsJsonObject();
            if (!passes(pool, random)) continue;
            int rolls = number(pool.get("rolls"), random);
            for (int i = 0; i < rolls; i++) {
                List<JsonObject> entries = new ArrayList<>();
                int total = 0;
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    if (!passes(entry, random)) continue;
                    entries.add(entry);
                    total += weight(entry);
                }
                if (total <= 0) continue;
                int pick = random.m_188503_(total);
                for (JsonObject entry : entries) {
                    pick -= weight(entry);
                    if (pick < 0) {
                        ItemStack stack = stack(entry, random);
                        if (!stack.m_41619_()) out.add(stack);
                        break;
                    }
                }
            }
        }
        return out;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static ItemStack stack(JsonObject entry, RandomSource random) {
        if (!"minecraft:item".equals(entry.get("type").getAsString())) return ItemStack.f_41583_;
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.get("name").getAsString()));
        ItemStack stack = new ItemStack(item);
        if (entry.has("functions")) {
            for (JsonElement f : entry.getAsJsonArray("functions")) {
                JsonObject function = f.getAsJsonObject();
                if ("minecraft:set_count".equals(function.get("function").getAsString()) && passes(function, random)) {
                    stack.m_41764_(number(function.get("count"), random));
                }
            }
        }
        return stack;
    }

    private static boolean passes(JsonObject owner, RandomSource random) {
        if (!owner.has("conditions")) return true;
        for (JsonElement c : owner.getAsJsonArray("conditions")) {
            JsonObject condition = c.getAsJsonObject();
            switch (condition.get("condition").getAsString()) {
                case "minecraft:survives_explosion" -> {}
                case "minecraft:random_chance" -> {
                    if (random.m_188501_() >= condition.get("chance").getAsFloat()) return false;
                }
                default -> { return false; }
            }
        }
        return true;
    }

    private static int number(@Nullable JsonElement json, RandomSource random) {
        if (json == null) return 1;
        if (json.isJsonPrimitive()) return json.getAsInt();
        JsonObject o = json.getAsJsonObject();
        if (o.has("min") || o.has("max")) {
            int min = o.get("min").getAsInt(), max = o.get("max").getAsInt();
            return min + random.m_188503_(max - min + 1);
        }
        return o.has("value") ? o.get("value").getAsInt() : 1;
    }
}
