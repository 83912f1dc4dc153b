/*
 * Dart ammo item with one fixed tier: when shot as ammo it becomes a CopperDartEntity of that
 * tier, and its tooltip shows that tier's line from ModDarts.
 */
package com.dravoro.metromanlives.darts;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A copper dart of a fixed tier, used as ammo; it fires as a CopperDartEntity of that tier.
 */
public final class CopperDartItem extends ArrowItem {
    /**
     * Set once at construction; the entity clamps it into 0..DAMPENER when it is fired.
     */
    final int tier;

    CopperDartItem(Item.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public AbstractArrow m_6394_(Level level, ItemStack stack, LivingEntity shooter) {
        // Called when the dart is consumed as ammo; the item's tier passes straight to the new
        // entity.
        return new CopperDartEntity(level, shooter, tier);
    }

    /** Darts are never infinite, whatever the bow. */
    @Override
    public boolean isInfinite(ItemStack stack, ItemStack bow, Player player) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tier line comes first, then the fixed grey description.
        tooltip.add(ModDarts.tierLine(tier));
        tooltip.add(Component.m_237113_("A tranquilizer prick for anyone else.").m_130940_(ChatFormatting.GRAY));
    }
}
