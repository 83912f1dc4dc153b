package com.dravoro.metromanlives.station;

import com.dravoro.metromanlives.mech.MechUpgrades;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A swappable mech battery cell. Charge lives in a simple "CellCharge" stack-tag int,
 * clamped to the tier's capacity; a cell without the tag counts as full.
 */
public class MechCellItem extends Item {
    static final String TAG_CHARGE = "CellCharge";
    /** Durability-bar colour per tier. */
    private static final int[] BAR = {0xD9814A, 0xE0533A, 0x41C9B4, 0xFFD23C};

    public final int tier;

    public MechCellItem(final int tier, final Properties props) {
        super(props);
        this.tier = tier;
    }

    public int capacity() {
        return MechUpgrades.CAPACITY[tier];
    }

    public static int charge(final ItemStack stack) {
        // Stacks that are not cells report 0 charge.
        if (!(stack.m_41720_() instanceof MechCellItem cell)) return 0;
        // A missing tag reads as full capacity, and stored values outside 0..capacity are clamped
        // on read.
        return stack.m_41783_() != null && stack.m_41783_().m_128441_(TAG_CHARGE)
                ? Mth.m_14045_(stack.m_41783_().m_128451_(TAG_CHARGE), 0, cell.capacity()) : cell.capacity();
    }

    /** Set the cell's charge, clamped to its capacity. */
    public static void setCharge(final ItemStack stack, final int charge) {
        if (!(stack.m_41720_() instanceof MechCellItem cell)) return;
        // Writing creates the tag if the stack had none, so a set cell no longer defaults to full.
        stack.m_41784_().m_128405_(TAG_CHARGE, Mth.m_14045_(charge, 0, cell.capacity()));
    }

    /** A cell of the given tier holding {@code charge}. */
    public static ItemStack of(final int tier, final int charge) {
        // The tier picks the item, so the charge is clamped to that tier's capacity.
        final ItemStack stack = new ItemStack(ModStation.cellFor(tier));
        setCharge(stack, charge);
        return stack;
    }

    @Override
    public boolean m_142522_(final ItemStack stack) {
        // The bar is always shown, even at full charge.
        return true;
    }

    @Override
    public int m_142158_(final ItemStack stack) {
        // Charge maps to the 0..13 bar width, e.g. half charge gives about 7.
        return Math.round(13f * charge(stack) / capacity());
    }

    @Override
    public int m_142159_(final ItemStack stack) {
        // Tier indexes BAR directly, so tiers beyond its four entries have no colour.
        return BAR[tier];
    }

    @Override
    // The top tier gets the enchantment glint.
    public boolean m_5812_(final ItemStack stack) {
        return tier == MechUpgrades.MAX_BATTERY;
    }

    @Override
    public void m_7373_(final ItemStack stack, @Nullable final Level level, final List<Component> lines, final TooltipFlag flag) {
        // Tiers are stored from 0 but shown from 1.
        lines.add(Component.m_237113_("Copper Mech battery, tier " + (tier + 1)).m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_("Charge: " + charge(stack) + " / " + capacity()).m_130940_(ChatFormatting.YELLOW));
        lines.add(Component.m_237113_("Swap it into a mech at the Mech Station.").m_130940_(ChatFormatting.GRAY));
    }

}
