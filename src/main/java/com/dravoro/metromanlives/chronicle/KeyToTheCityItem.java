/*
 * Defines a keepsake item that stacks to one, has epic rarity and the m_41486_ property, answers
 * true from m_5812_ for every stack, and adds one translated gold line to its tooltip.
 */
package com.dravoro.metromanlives.chronicle;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Key to the City: a single, fire-resistant, always-glinting keepsake with a
 * gold description line.
 */
public class KeyToTheCityItem extends Item {
    public KeyToTheCityItem() {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Ignores the stack, so every copy behaves alike.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // Adds a single line whatever the flag; level may be null and is not read.
        lines.add(Component.m_237115_("item.metromanlives.key_to_the_city.description")
                .m_130940_(ChatFormatting.GOLD));
    }
}
