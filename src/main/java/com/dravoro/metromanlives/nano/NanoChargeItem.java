/*
 * Item for the throwable charges: using it spawns a NanoCharge that carries a one-item copy of the
 * stack, and that copy is how the projectile later reads this item's radius and maxHardness.
 */
package com.dravoro.metromanlives.nano;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Throwable nanite charge. The radius and the maximum block hardness are handed to the swarm
 * the thrown charge starts on impact.
 */
public class NanoChargeItem extends Item {
    public final int radius;
    public final float maxHardness;

    public NanoChargeItem(Properties p, int radius, float maxHardness) {
        super(p);
        this.radius = radius;
        this.maxHardness = maxHardness;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player p, InteractionHand hand) {
        ItemStack stack = p.m_21120_(hand);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12473_, SoundSource.PLAYERS, 0.6F, 0.5F);
        if (!level.f_46443_) {
            NanoCharge c = new NanoCharge(level, p);
            // The copy is taken before the stack is shrunk below; with a single item left,
            // shrinking first would leave an empty stack to copy.
            c.m_37446_(stack.m_255036_(1));
            // Thrown along the player's view at speed 1.3 with inaccuracy 1.
            c.m_37251_(p, p.m_146909_(), p.m_146908_(), 0F, 1.3F, 1F);
            level.m_7967_(c);
        }
        p.m_36335_().m_41524_(this, 20);
        // Creative players keep the item; everyone else loses one, on both sides.
        if (!p.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237110_("nano.metromanlives.tip.charge", radius).m_130940_(ChatFormatting.GRAY));
    }
}
