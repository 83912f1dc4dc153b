// Stand-in for Forge 47's CraftingHelper (host): only the members this mod calls.
package net.minecraftforge.common.crafting;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class CraftingHelper {
    public static ItemStack getItemStack(JsonObject json, boolean readNBT) {
        String itemName = GsonHelper.m_13906_(json, "item");
        ResourceLocation itemKey = new ResourceLocation(itemName);
        if (!ForgeRegistries.ITEMS.containsKey(itemKey)) throw new JsonSyntaxException("Unknown item '" + itemName + "'");
        Item item = ForgeRegistries.ITEMS.getValue(itemKey);
        if (item == Items.f_41852_) throw new JsonSyntaxException("Invalid item: " + itemName);
        ItemStack stack = new ItemStack(item, GsonHelper.m_13824_(json, "count", 1));
        if (readNBT && json.has("nbt")) {
            JsonElement nbt = json.get("nbt");
            // Forge also accepts nbt given as an SNBT string; this stub rejects it.
            if (!nbt.isJsonObject()) throw new JsonSyntaxException("Expected nbt to be an object");
            stack.m_41751_(toTag(nbt.getAsJsonObject()));
        }
        return stack;
    }

    /**
     * Converts by hand where Forge parses the JSON text with TagParser: arrays and nulls throw,
     * and whole numbers such as 2.0 become int tags.
     */
    private static CompoundTag toTag(JsonObject obj) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                tag.m_128365_(e.getKey(), toTag(v.getAsJsonObject()));
            } else if (v.isJsonPrimitive()) {
                JsonPrimitive p = v.getAsJsonPrimitive();
                if (p.isBoolean()) tag.m_128379_(e.getKey(), p.getAsBoolean());
                else if (p.isString()) tag.m_128359_(e.getKey(), p.getAsString());
                else if (p.getAsDouble() == Math.rint(p.getAsDouble()) && Math.abs(p.getAsDouble()) <= Integer.MAX_VALUE) tag.m_128405_(e.getKey(), p.getAsInt());
                else tag.m_128347_(e.getKey(), p.getAsDouble());
            } else {
                throw new JsonSyntaxException("Unsupported nbt value for '" + e.getKey() + "'");
            }
        }
        return tag;
    }
}
