package com.dravoro.metromanlives.assembler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.CraftingHelper;

/**
 * A shapeless recipe for the Assembly Basin: a bag of ingredients turns into a result item.
 *
 * <p>Ingredients are a <b>multiset</b> — each entry's quantity is how many items of that
 * {@link Ingredient} the recipe needs in total, anywhere in the basin, in any slot and order.
 */
public class AssemblingRecipe implements Recipe<Container> {
    /** One ingredient entry: any item matching {@code ingredient}, {@code count} of them, all at once. */
    public record Entry(Ingredient ingredient, int count) {}

    private final ResourceLocation id;
    private final List<Entry> entries;
    private final ItemStack result;
    private final int time;

    public AssemblingRecipe(ResourceLocation id, List<Entry> entries, ItemStack result, int time) {
        this.id = id;
        this.entries = entries;
        this.result = result;
        this.time = time;
    }

    /** Crafting time in ticks. */
    public int time() { return time; }

    public ItemStack result() { return result; }

    public List<Entry> entries() { return entries; }

    /** True if {@code stack} satisfies any ingredient entry — i.e. it is worth feeding the basin. */
    public boolean uses(ItemStack stack) {
        for (Entry e : entries) if (e.ingredient.test(stack)) return true;
        return false;
    }

    /**
     * True if {@code stacks} contains at least {@code count} matching items for every entry.
     * Non-destructive: it works on a copy.
     */
    public boolean matches(List<ItemStack> stacks) {
        // The copy keeps the caller's stacks untouched even when take shrinks them and then fails
        // halfway.
        return take(copyOf(stacks));
    }

    /** Consume one craft's worth of ingredients from {@code stacks}. Assumes {@link #matches} was true. */
    public void consume(List<ItemStack> stacks) {
        // The result of take is ignored; if the stacks no longer match, they are left partly
        // consumed with no craft.
        take(stacks);
    }

    private static List<ItemStack> copyOf(List<ItemStack> stacks) {
        List<ItemStack> copy = new ArrayList<>(stacks.size());
        for (ItemStack s : stacks) copy.add(s.m_41777_());
        return copy;
    }

    /**
     * Verify and deduct. Shrinks {@code stacks} while counting, so a failed call may leave
     * them partly consumed; pass a copy when only checking.
     */
    private boolean take(List<ItemStack> stacks) {
        // Every non-empty stack must feed at least one entry.
        for (ItemStack s : stacks) {
            // Empty stacks are skipped, so empty slots never make a match fail.
            if (s.m_41619_()) continue;
            boolean used = false;
            for (Entry e : entries) if (e.ingredient.test(s)) { used = true; break; }
            // One stray item that no entry accepts fails the whole match; the recipe needs exactly
            // its ingredients, not a superset.
            if (!used) return false;
        }
        // Then the required counts.
        for (Entry e : entries) {
            // Entries are served in list order, each taking from the first matching stacks. An
            // item that fits two entries goes to the earlier one, so overlapping ingredients can
            // fail even when another assignment would succeed.
            int need = e.count;
            for (ItemStack s : stacks) {
                if (need <= 0) break;
                if (s.m_41619_() || !e.ingredient.test(s)) continue;
                int n = Math.min(need, s.m_41613_());
                // Shrinking here is what makes this method destructive; with entry count 5 and
                // stacks of 3 and 4, it takes 3 then 2, leaving 0 and 2.
                s.m_41774_(n);
                need -= n;
            }
            // A shortfall returns at once, and earlier entries stay deducted, which is why matches
            // works on a copy.
            if (need > 0) return false;
        }
        return true;
    }

    // ---- net.minecraft.world.item.crafting.Recipe ----

    @Override
    public boolean m_5818_(Container container, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        // Every container slot is checked, including slot 9 if the container has one, so a
        // leftover result there must also satisfy some entry or the match fails.
        for (int i = 0; i < container.m_6643_(); i++) stacks.add(container.m_8020_(i));
        return matches(stacks);
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        // Each craft gets its own copy, so later changes to the returned stack cannot alter the
        // recipe's result.
        return result.m_41777_();
    }

    @Override
    public boolean m_8004_(int w, int h) {
        return true; // shapeless — "a grid" is meaningless here
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        // This returns the shared result stack itself; callers must not modify it.
        return result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        NonNullList<Ingredient> list = NonNullList.m_122779_();
        for (Entry e : entries) list.add(e.ingredient);
        return list;
    }

    @Override
    public boolean m_5598_() {
        return true;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModAssembler.ASSEMBLING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return ModAssembler.ASSEMBLING.get();
    }

    // ---- Serializer ----

    public static class Serializer implements RecipeSerializer<AssemblingRecipe> {
        @Override
        public AssemblingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            JsonArray array = GsonHelper.m_13933_(json, "ingredients");
            List<Entry> entries = new ArrayList<>();
            for (JsonElement el : array) {
                JsonObject obj = el.getAsJsonObject();
                // Count defaults to 1 when absent.
                int count = GsonHelper.m_13824_(obj, "count", 1);
                JsonObject copy = obj.deepCopy();
                // The count key is removed from a copy before the rest is parsed as an Ingredient,
                // so the source JSON stays intact.
                copy.remove("count");
                entries.add(new Entry(Ingredient.m_43917_(copy), count));
            }
            // A recipe with no entries would match an empty basin, so it is rejected at load time.
            if (entries.isEmpty()) {
                throw new JsonParseException("Assembler recipe " + id + " has no ingredients");
            }
            ItemStack result = CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true);
            // At least 20 ticks.
            int time = Math.max(20, GsonHelper.m_13824_(json, "time", 200));
            return new AssemblingRecipe(id, entries, result, time);
        }

        @Override
        public AssemblingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int n = buf.m_130242_();
            List<Entry> entries = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                Ingredient ing = Ingredient.m_43940_(buf);
                entries.add(new Entry(ing, buf.m_130242_()));
            }
            ItemStack result = buf.m_130267_();
            // The network form reads time as sent, with no 20-tick floor; the floor is applied
            // only when loading JSON.
            int time = buf.m_130242_();
            return new AssemblingRecipe(id, entries, result, time);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, AssemblingRecipe recipe) {
            // Write order must mirror the read order in m_8005_: entry count, then each ingredient
            // with its count, then result, then time.
            buf.m_130130_(recipe.entries.size());
            for (Entry e : recipe.entries) {
                e.ingredient.m_43923_(buf);
                buf.m_130130_(e.count);
            }
            buf.m_130055_(recipe.result);
            buf.m_130130_(recipe.time);
        }
    }
}
