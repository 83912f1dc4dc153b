// Stand-in for Minecraft 1.20.1's LootTable (host): only the members this mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Nameable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

// Pools roll their item entries by weight. Functions applied: set_count, copy_name and copy_nbt (source block_entity;
// copy_nbt only "replace" ops on top-level keys); other functions are left out.
// Conditions known here: survives_explosion, random_chance and block_state_property; any other condition does not pass.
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
            if (!passes(pool, params, random)) continue;
            // bonus_rolls and pool-level functions are ignored here; Minecraft adds bonus rolls
            // scaled by luck and applies pool functions to each item.
            int rolls = number(pool.get("rolls"), random);
            for (int i = 0; i < rolls; i++) {
                List<JsonObject> entries = new ArrayList<>();
                int total = 0;
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    if (!passes(entry, params, random)) continue;
                    entries.add(entry);
                    // Entry quality is ignored; Minecraft adjusts each weight by quality times
                    // luck.
                    total += weight(entry);
                }
                if (total <= 0) continue;
                int pick = random.m_188503_(total);
                for (JsonObject entry : entries) {
                    pick -= weight(entry);
                    if (pick < 0) {
                        ItemStack stack = stack(entry, params, random);
                        // Stacks go in as rolled; Minecraft splits counts above the item's max
                        // stack size.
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

    private static ItemStack stack(JsonObject entry, LootParams params, RandomSource random) {
        // Other entry types give nothing here, though their weight still counted; in Minecraft,
        // tag, loot_table, alternatives, group and sequence entries can yield items.
        if (!"minecraft:item".equals(entry.get("type").getAsString())) return ItemStack.f_41583_;
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.get("name").getAsString()));
        ItemStack stack = new ItemStack(item);
        if (entry.has("functions")) {
            for (JsonElement f : entry.getAsJsonArray("functions")) {
                JsonObject function = f.getAsJsonObject();
                if (!passes(function, params, random)) continue;
                switch (function.get("function").getAsString()) {
                    // The add flag is ignored here; Minecraft adds to the current count when it is
                    // true.
                    case "minecraft:set_count" -> stack.m_41764_(number(function.get("count"), random));
                    case "minecraft:copy_name" -> {
                        if (fromBlockEntity(function) && params.getParamOrNull(LootContextParams.f_81462_) instanceof Nameable named
                                && named.m_7770_() != null) stack.m_41714_(named.m_7770_());
                    }
                    case "minecraft:copy_nbt" -> {
                        BlockEntity be = fromBlockEntity(function) ? params.getParamOrNull(LootContextParams.f_81462_) : null;
                        if (be != null) copyNbt(be.m_187482_(), function, stack);
                    }
                    default -> {}
                }
            }
        }
        return stack;
    }

    private static boolean fromBlockEntity(JsonObject function) {
        JsonElement source = function.get("source");
        return source != null && source.isJsonPrimitive() && "block_entity".equals(source.getAsString());
    }

    private static void copyNbt(CompoundTag data, JsonObject function, ItemStack stack) {
        for (JsonElement o : function.getAsJsonArray("ops")) {
            JsonObject op = o.getAsJsonObject();
            if (!"replace".equals(op.get("op").getAsString())) continue;
            Tag value = data.m_128423_(op.get("source").getAsString());
            if (value != null) stack.m_41784_().m_128365_(op.get("target").getAsString(), value.m_6426_());
        }
    }

    private static boolean passes(JsonObject owner, LootParams params, RandomSource random) {
        if (!owner.has("conditions")) return true;
        for (JsonElement c : owner.getAsJsonArray("conditions")) {
            JsonObject condition = c.getAsJsonObject();
            switch (condition.get("condition").getAsString()) {
                // Always passes here; when an explosion radius parameter is present, Minecraft
                // passes only with chance 1/radius.
                case "minecraft:survives_explosion" -> {}
                case "minecraft:random_chance" -> {
                    if (random.m_188501_() >= condition.get("chance").getAsFloat()) return false;
                }
                case "minecraft:block_state_property" -> {
                    if (!stateMatches(condition, params.getParamOrNull(LootContextParams.f_81461_))) return false;
                }
                default -> { return false; }
            }
        }
        return true;
    }

    private static boolean stateMatches(JsonObject condition, @Nullable BlockState state) {
        if (state == null) return false;
        ResourceLocation block = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (!new ResourceLocation(condition.get("block").getAsString()).equals(block)) return false;
        if (!condition.has("properties")) return true;
        for (Map.Entry<String, JsonElement> want : condition.getAsJsonObject("properties").entrySet()) {
            String have = null;
            for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet()) {
                if (e.getKey().m_61708_().equals(want.getKey())) have = valueName(e.getKey(), e.getValue());
            }
            if (!want.getValue().getAsString().equals(have)) return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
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
