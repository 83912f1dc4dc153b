/*
 * Decides which blocks may be chosen as nano targets, lists them in a fixed cached order, and
 * keeps a stack's chosen set as block id strings in a list under TAG. ids reads that list in
 * stored order. blocks resolves it to blocks, and toggle validates one id before flipping it in or
 * out. write stores the result and removes the tag when the set is empty.
 */
package com.dravoro.metromanlives.nano;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraftforge.registries.ForgeRegistries;

/** A list of target blocks, stored as block ids in the item's tag. */
public final class NanoTargets {
    public static final String TAG = "NanoTargets";

    private NanoTargets() {}

    /** Water and lava, or a breakable, non-air, non-copper block with an item form. */
    public static boolean pickable(Block b) {
        // Water and lava are checked before the LiquidBlock rule, so they are the only liquids let
        // through.
        if (b == Blocks.f_49990_ || b == Blocks.f_49991_) return true;
        if (b instanceof LiquidBlock) return false;
        if (b.m_49966_().m_60795_()) return false;
        if (b.m_155943_() < 0) return false; // unbreakable (bedrock, barriers)
        if (b == Blocks.f_152587_) return false;
        if (b.m_5456_() == Items.f_41852_) return false;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
        // Any block whose id path contains "copper" is refused.
        return id != null && !id.m_135815_().contains("copper");
    }

    /**
     * Built once on first use and never rebuilt, so later registry changes are not seen.
     */
    private static List<Block> all;

    public static List<Block> all() {
        if (all == null) {
            List<Block> out = new ArrayList<>();
            for (var entry : ForgeRegistries.BLOCKS.getEntries()) {
                if (pickable(entry.getValue())) out.add(entry.getValue());
            }
            // false sorts before true, so water and lava come first, then the minecraft namespace,
            // then everything else; each group is ordered by full id, which puts minecraft:lava
            // before minecraft:water.
            out.sort(Comparator.comparing((Block b) -> b != Blocks.f_49990_ && b != Blocks.f_49991_)
                    .thenComparing((Block b) -> !ForgeRegistries.BLOCKS.getKey(b).m_135827_().equals("minecraft"))
                    .thenComparing((Block b) -> ForgeRegistries.BLOCKS.getKey(b).toString()));
            all = out;
        }
        return all;
    }

    /** Water and lava show as their buckets; other blocks as their own item. */
    public static ItemStack icon(Block block) {
        if (block == Blocks.f_49990_) return new ItemStack(Items.f_42447_);
        if (block == Blocks.f_49991_) return new ItemStack(Items.f_42448_);
        return new ItemStack(block.m_5456_());
    }

    public static Set<String> ids(ItemStack stack) {
        // A LinkedHashSet keeps the stored order and drops duplicates; a missing tag or a TAG of
        // the wrong type yields an empty set.
        Set<String> ids = new LinkedHashSet<>();
        CompoundTag tag = stack.m_41783_();
        // 9 = list tag, 8 = string tag
        if (tag == null || !tag.m_128425_(TAG, 9)) return ids;
        ListTag list = tag.m_128437_(TAG, 8);
        for (int i = 0; i < list.size(); i++) ids.add(list.m_128778_(i));
        return ids;
    }

    /** The resolved blocks, or null when none are set or none resolve. */
    public static Set<Block> blocks(ItemStack stack) {
        Set<String> ids = ids(stack);
        if (ids.isEmpty()) return null;
        Set<Block> out = new HashSet<>();
        for (String id : ids) {
            ResourceLocation loc = ResourceLocation.m_135820_(id);
            Block b = loc == null ? null : ForgeRegistries.BLOCKS.getValue(loc);
            // Skip ids that don't name a block.
            if (b != null && b != Blocks.f_50016_) out.add(b);
        }
        // Callers get null, never an empty set, when nothing usable is stored.
        return out.isEmpty() ? null : out;
    }

    public static void toggle(ItemStack stack, String id) {
        ResourceLocation loc = ResourceLocation.m_135820_(id);
        Block b = loc == null ? null : ForgeRegistries.BLOCKS.getValue(loc);
        // Ids that don't resolve, or that name a block pickable rejects, leave the stack
        // untouched.
        if (b == null || b == Blocks.f_50016_ || !pickable(b)) return;
        Set<String> ids = ids(stack);
        // With [a, b] stored, toggling b gives [a], and toggling c then gives [a, c], since new
        // ids go to the end.
        if (!ids.remove(id)) ids.add(id);
        write(stack, ids);
    }

    public static void clear(ItemStack stack) {
        write(stack, Set.of());
    }

    private static void write(ItemStack stack, Set<String> ids) {
        if (ids.isEmpty()) {
            if (stack.m_41783_() != null) {
                stack.m_41783_().m_128473_(TAG);
                // If TAG was the only entry, the whole tag is dropped too, so clear leaves no
                // empty tag behind.
                if (stack.m_41783_().m_128456_()) stack.m_41751_(null);
            }
            return;
        }
        ListTag list = new ListTag();
        for (String id : ids) list.add(StringTag.m_129297_(id));
        // Replaces any earlier list under TAG.
        stack.m_41784_().m_128365_(TAG, list);
    }
}
