/*
 * Handles right-clicks with the kill switch: the server asks UnstableNanobot to stop nanobots for
 * the player, passing the sneak state, and shows the returned count on the action bar.
 */
package com.dravoro.metromanlives.nano;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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

/** Right-click: triggers the unstable nanobot kill switch and reports how many were stopped; sneaking is passed along as a flag. */
public class NaniteKillSwitchItem extends Item {
    public NaniteKillSwitchItem(Properties p) {
        super(p);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player p, InteractionHand hand) {
        ItemStack stack = p.m_21120_(hand);
        // The 20-tick cooldown is set on both sides before anything else, so the client greys the
        // item out at once as well.
        p.m_36335_().m_41524_(this, 20);

        // click sound on every use
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12444_, SoundSource.PLAYERS, 0.8F, 0.7F);
        // Only the server runs the kill switch; the count n picks the message key and color, so 3
        // gives the red killed message with 3, and 0 gives the grey none message with no second
        // sound.
        if (!level.f_46443_) {
            int n = UnstableNanobot.killSwitch((ServerLevel) level, p, p.m_6144_());
            p.m_5661_(Component.m_237110_(n > 0 ? "nano.metromanlives.killed" : "nano.metromanlives.killed_none", n)
                    .m_130940_(n > 0 ? ChatFormatting.RED : ChatFormatting.GRAY), true);
            if (n > 0) level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8F, 1.4F);
        }
        // The stack is returned unchanged, so the switch is never used up; the result is success
        // on the client and consume on the server.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("nano.metromanlives.tip.kill").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("nano.metromanlives.tip.kill2").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
