package com.dravoro.metromanlives.station;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dravoro.metromanlives.mech.MechUpgrades;
import com.dravoro.metromanlives.mech.ModMech;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.CraftingHelper;

/**
 * A station job: either <i>building</i> an item from ingredients, or installing a mech
 * <i>module</i>. Loaded from JSON recipes.
 *
 * It isn't a classic crafting recipe: it's never matched by a grid, so the matching interface
 * methods are intentionally no-ops.
 */
public class StationRecipe implements Recipe<Container> {
    /** Recipe categories. */
    public static final int BUILD = 0, UPGRADE = 1;

    private final ResourceLocation id;
    /** {@link #BUILD} or {@link #UPGRADE}. */
    public final int category;
    public final int order;
    public final List<Entry> entries;
    /** The built item (build recipes only). */
    public final ItemStack result;
    /** The bit this recipe installs when [category] is {@link #UPGRADE}, else 0. */
    public final int module;
    /** Modules that must already be installed before this one can be (0 = none). */
    public final int requires;
    /** Total energy cost, and the game ticks the job takes (at least 20 when loaded from JSON). */
    public final int energy, time;
    /** Optional display name and description; empty when unset. */
    public final String title, description;
    public final ItemStack icon;

    /** An ingredient and how many it consumes. */
    public record Entry(Ingredient ingredient, int count) {
    }

    public StationRecipe(ResourceLocation id, int category, int order, List<Entry> entries,
                         ItemStack result, int module, int requires, int energy, int time,
                         String title, String description, ItemStack icon) {
        this.id = id;
        this.category = category;
        this.order = order;
        this.entries = entries;
        this.result = result;
        this.module = module;
        this.requires = requires;
        this.energy = energy;
        this.time = time;
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    /** Energy spent per game tick, rounded up so the total reaches [energy] at completion. */
    public int energyPerTick() { return (int) Math.ceil((double) energy / time); }

    /** The job's display name: explicit [title], else the upgrade module's name, else the result's. */
    public Component displayName() {
        if (!title.isEmpty()) return Component.m_237113_(title);
        // An upgrade recipe's module is a single bit, so moduleName finds it directly.
        if (category == UPGRADE) return Component.m_237113_(moduleName(module));
        return result.m_41786_();
    }

    /** The display icon: explicit [icon], else the result item. */
    public ItemStack displayIcon() { return icon.m_41619_() ? result : icon; }

    /** Display name for a single installed module bit; "?" if unknown. */
    public static String moduleName(int module) {
        for (int i = 0; i < MechUpgrades.MODULES.length; i++)
            if (MechUpgrades.MODULES[i] == module) return MechUpgrades.MODULE_NAMES[i];
        return "?";
    }

    /** Map a module id to its bit, or fail loudly. */
    public static int moduleFromId(String id) {
        int m = MechUpgrades.moduleFromId(id);
        // Zero means the id matched no module, so the recipe fails to load rather than installing
        // nothing.
        if (m == 0)
            throw new JsonParseException("Unknown mech module '" + id + "' (use one of "
                    + String.join(", ", MechUpgrades.MODULE_IDS) + ")");
        return m;
    }

    /** A copy of the result; a Mech Core without stored upgrades gets the base upgrades. */
    public ItemStack makeResult() {
        ItemStack out = result.m_41777_();
        // A Mech Core result without a MechUpgrades tag gets the base set written in, so a built
        // core always carries upgrades. A tag already in the recipe is kept.
        if (out.m_150930_(ModMech.MECH_CORE.get())
                && (out.m_41783_() == null || !out.m_41783_().m_128441_("MechUpgrades")))
            MechUpgrades.BASE.save(out.m_41784_());
        return out;
    }

    /** Total carried items matching [ing] (main inventory + offhand). Armor doesn't count. */
    public static int count(Player player, Ingredient ing) {
        int n = 0;
        for (ItemStack s : carried(player))
            if (!s.m_41619_() && ing.test(s)) n += s.m_41613_();
        return n;
    }

    private static List<ItemStack> carried(Player player) {
        Inventory inv = player.m_150109_();
        // Armor slots are left out on purpose, so worn items are never counted or consumed.
        List<ItemStack> all = new ArrayList<>(inv.f_35974_);
        all.addAll(inv.f_35976_);
        return all;
    }

    /** Whether the player carries every entry (creative always passes). */
    public boolean hasAll(Player player) {
        if (player.m_150110_().f_35937_) return true;
        for (Entry e : entries)
            if (count(player, e.ingredient) < e.count) return false;
        return true;
    }

    /** Consume every entry from the player's inventory; returns the taken stacks (creative takes none). */
    public List<ItemStack> take(Player player) {
        List<ItemStack> taken = new ArrayList<>();
        // Creative players pass hasAll and lose nothing, so the returned list is empty.
        if (player.m_150110_().f_35937_) return taken;
        Inventory inv = player.m_150109_();
        for (Entry e : entries) {
            int need = e.count;
            // The carried list holds the inventory's own stacks, so shrinking them here takes the
            // items directly. An entry is only partly consumed if the player is short, so call
            // hasAll first.
            for (ItemStack s : carried(player)) {
                if (need <= 0) break;
                if (s.m_41619_() || !e.ingredient.test(s)) continue;
                int n = Math.min(need, s.m_41613_());
                // The split-off part is recorded, for example so the items can be handed back if
                // the job is cancelled.
                taken.add(s.m_41620_(n));
                need -= n;
            }
        }
        // Marks the inventory changed once, after all the entries have been taken.
        inv.m_6596_();
        return taken;
    }

    /** All station recipes sorted by category, then order, then id. */
    public static List<StationRecipe> sorted(RecipeManager manager) {
        List<StationRecipe> list = new ArrayList<>(manager.m_44013_(ModStation.STATION_RECIPE.get()));
        // Sorting by id last keeps the order fully determined, so button indices match on client
        // and server as long as both hold the same recipes.
        list.sort(Comparator.comparingInt((StationRecipe r) -> r.category)
                .thenComparingInt(r -> r.order)
                .thenComparing(r -> r.id.toString()));
        return list;
    }

    /* crafting interface */

    @Override
    public boolean m_5818_(Container c, Level level) { return false; }

    @Override
    public ItemStack m_5874_(Container c, RegistryAccess access) { return makeResult(); }

    @Override
    public boolean m_8004_(int w, int h) { return true; }

    @Override
    public ItemStack m_8043_(RegistryAccess access) { return result; }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        NonNullList<Ingredient> list = NonNullList.m_122779_();
        for (Entry e : entries) list.add(e.ingredient);
        return list;
    }

    @Override
    public boolean m_5598_() { return true; }

    @Override
    public ResourceLocation m_6423_() { return id; }

    @Override
    public RecipeSerializer<?> m_7707_() { return ModStation.STATION_SERIALIZER.get(); }

    @Override
    public RecipeType<?> m_6671_() { return ModStation.STATION_RECIPE.get(); }

    public static class Serializer implements RecipeSerializer<StationRecipe> {
        @Override
        public StationRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String cat = GsonHelper.m_13851_(json, "category", "build");
            // Any category other than "upgrade", including misspellings, is read as build.
            int category = cat.equalsIgnoreCase("upgrade") ? UPGRADE : BUILD;
            List<Entry> entries = new ArrayList<>();
            for (JsonElement el : GsonHelper.m_13933_(json, "ingredients")) {
                // The ingredient is a copy with "count" removed, so the ingredient parser sees
                // only the item or tag fields. Count defaults to 1.
                JsonObject obj = el.getAsJsonObject().deepCopy();
                int count = GsonHelper.m_13824_(obj, "count", 1);
                obj.remove("count");
                entries.add(new Entry(Ingredient.m_43917_(obj), count));
            }
            ItemStack result = ItemStack.f_41583_;
            int module = 0;
            if (category == BUILD)
                result = CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true);
            else
                module = moduleFromId(GsonHelper.m_13906_(json, "upgrade"));
            int requires = 0;
            if (json.has("requires"))
                for (JsonElement el : GsonHelper.m_13933_(json, "requires"))
                    requires |= moduleFromId(el.getAsString());
            ItemStack icon = json.has("icon") ? CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "icon"), false) : ItemStack.f_41583_;
            // Defaults: order 100, energy 20000 (at least 0), time 200 ticks (at least 20).
            // Network reads take the values as sent, so they skip these limits.
            return new StationRecipe(id, category, GsonHelper.m_13824_(json, "order", 100), entries, result, module,
                    requires, Math.max(0, GsonHelper.m_13824_(json, "energy", 20000)), Math.max(20, GsonHelper.m_13824_(json, "time", 200)),
                    GsonHelper.m_13851_(json, "title", ""), GsonHelper.m_13851_(json, "description", ""), icon);
        }

        @Override
        public StationRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int category = buf.m_130242_();
            int order = buf.m_130242_();
            int n = buf.m_130242_();
            List<Entry> entries = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                Ingredient ing = Ingredient.m_43940_(buf);
                entries.add(new Entry(ing, buf.m_130242_()));
            }
            ItemStack result = buf.m_130267_();
            int module = buf.m_130242_();
            int requires = buf.m_130242_();
            int energy = buf.m_130242_();
            int time = buf.m_130242_();
            String title = buf.m_130277_();
            String description = buf.m_130277_();
            ItemStack icon = buf.m_130267_();
            return new StationRecipe(id, category, order, entries, result, module, requires, energy, time,
                    title, description, icon);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, StationRecipe r) {
            buf.m_130130_(r.category);
            buf.m_130130_(r.order);
            buf.m_130130_(r.entries.size());
            for (Entry e : r.entries) {
                e.ingredient.m_43923_(buf);
                buf.m_130130_(e.count);
            }
            buf.m_130055_(r.result);
            buf.m_130130_(r.module);
            buf.m_130130_(r.requires);
            buf.m_130130_(r.energy);
            buf.m_130130_(r.time);
            buf.m_130070_(r.title);
            buf.m_130070_(r.description);
            buf.m_130055_(r.icon);
        }
    }
}
