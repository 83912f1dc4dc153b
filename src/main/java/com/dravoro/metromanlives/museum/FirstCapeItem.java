/*
 * Makes an epic, fire-resistant item that always glints and stacks to one. On each server
 * inventory tick, it gives the player holding it in the off hand a short slow-falling effect while
 * they are not sneaking, not flying, off the ground and falling faster than 0.2 per tick.
 */
package com.dravoro.metromanlives.museum;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The first cape. Hold it in your off hand while falling (not sneaking, not flying) and you
 * ease down to the ground.
 */
public class FirstCapeItem extends Item {

    public FirstCapeItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.f_46443_) return;
        // Compares identity, so only the very stack held in the off hand counts.
        if (entity instanceof Player p && p.m_21206_() == stack && !p.m_6144_()) {
            if (!p.m_20096_() && p.m_20184_().f_82480_ < -0.2 && !p.m_150110_().f_35935_) {
                // The 10-tick effect is renewed every tick while the conditions hold and lapses
                // within half a second after. It is ambient, with no particles and its icon shown.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 10, 0, true, false, true));
            }
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // Both lines come from translation keys, so the text lives in the language files.
        tip.add(Component.m_237115_("item.metromanlives.first_cape.description").m_130940_(ChatFormatting.GOLD));
        tip.add(Component.m_237115_("item.metromanlives.first_cape.use").m_130940_(ChatFormatting.GRAY));
    }
}
