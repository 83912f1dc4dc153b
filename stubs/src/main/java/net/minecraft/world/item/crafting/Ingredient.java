// Stand-in for Minecraft 1.20.1's Ingredient (host): only the members this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(List.of(), List.of());

    private final List<Item> items;
    private final List<TagKey<Item>> tags;
    @Nullable
    private ItemStack[] itemStacks;

    protected Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = List.copyOf(items);
        this.tags = List.copyOf(tags);
    }

    /**
     * Each stack here is built fresh from its item, so the count and NBT of stacks given to
     * m_43927_ or read in m_43940_ are lost and entries collapse by item; the game's ingredient
     * returns the stacks it was given.
     */
    public ItemStack[] m_43908_() {
        if (itemStacks == null) {
            Set<Item> all = new LinkedHashSet<>(items);
            for (TagKey<Item> tag : tags) {
                for (Holder<Item> holder : BuiltInRegistries.f_257033_.m_203431_(tag)) all.add(holder.m_203334_());
            }
            itemStacks = all.stream().map(ItemStack::new).toArray(ItemStack[]::new);
        }
        return itemStacks;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (m_43947_()) return stack.m_41619_();
        for (ItemStack option : m_43908_()) {
            if (option.m_150930_(stack.m_41720_())) return true;
        }
        return false;
    }

    public boolean m_43947_() {
        return items.isEmpty() && tags.isEmpty();
    }

    public void m_43923_(FriendlyByteBuf buf) {
        ItemStack[] stacks = m_43908_();
        buf.m_130130_(stacks.length);
        for (ItemStack stack : stacks) buf.m_130055_(stack);
    }

    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Item> items = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            ItemStack stack = buf.m_130267_();
            if (!stack.m_41619_()) items.add(stack.m_41720_());
        }
        return items.isEmpty() ? f_43901_ : new Ingredient(items, List.of());
    }

    public static Ingredient m_43929_(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) {
            Item it = item.m_5456_();
            if (it != Items.f_41852_) list.add(it);
        }
        return list.isEmpty() ? f_43901_ : new Ingredient(list, List.of());
    }

    public static Ingredient m_43927_(ItemStack... stacks) {
        List<Item> list = new ArrayList<>();
        for (ItemStack stack : stacks) if (!stack.m_41619_()) list.add(stack.m_41720_());
        return list.isEmpty() ? f_43901_ : new Ingredient(list, List.of());
    }

    public static Ingredient m_204132_(TagKey<Item> tag) {
        return new Ingredient(List.of(), List.of(tag));
    }

    public static Ingredient m_43917_(@Nullable JsonElement json) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        if (json.isJsonObject()) {
            readValue(json.getAsJsonObject(), items, tags);
        } else if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            for (JsonElement e : array) {
                if (!e.isJsonObject()) throw new JsonSyntaxException("Expected item to be object");
                readValue(e.getAsJsonObject(), items, tags);
            }
        } else {
            throw new JsonSyntaxException("Expected item to be object or array of objects");
        }
        return new Ingredient(items, tags);
    }

    private static void readValue(JsonObject json, List<Item> items, List<TagKey<Item>> tags) {
        if (json.has("item") && json.has("tag")) throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        if (json.has("item")) {
            String id = json.get("item").getAsString();
            ResourceLocation key = new ResourceLocation(id);
            // Any registered id is accepted here, air included, whereas the game rejects an item
            // entry naming air with "Empty ingredient not allowed here".
            if (!BuiltInRegistries.f_257033_.m_7804_(key)) throw new JsonSyntaxException("Unknown item '" + id + "'");
            items.add(BuiltInRegistries.f_257033_.m_7745_(key));
        } else if (json.has("tag")) {
            tags.add(TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation(json.get("tag").getAsString())));
        } else {
            throw new JsonParseException("An ingredient entry needs either a tag or an item");
        }
    }

    @Override
    public String toString() {
        return "Ingredient" + Arrays.toString(m_43908_());
    }
}
