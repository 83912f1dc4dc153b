/*
 * Implements a launcher that fires nets drawn from elsewhere in the player's inventory rather than
 * throwing itself. On use it asks findAmmo for a stack. An empty result plays a sound, shows "No
 * nets to fire." and returns the launcher through m_19100_. Otherwise it plays two sounds and
 * spawns a NetProjectile carrying the ammo, which may be any NetType, not only copper. It takes
 * one from the ammo stack unless f_35937_ is set, then puts the launcher itself on a 25-tick
 * cooldown.
 */
package com.dravoro.metromanlives.trap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Net Launcher fires copper nets farther and faster than a thrown one. It draws ammo from the net in your
 * <em>other</em> hand if any, otherwise from your first net in the inventory (creative gets an endless copper net).
 */
public class NetLauncherItem extends Item {
    /**
     * The cooldown goes on the launcher only; the net item used as ammo gets none here.
     */
    private static final int COOLDOWN = 25;

    public NetLauncherItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.m_21120_(hand);
        ItemStack ammo = findAmmo(player, hand);
        // findAmmo returns ItemStack.f_41583_ when no net is found and f_35937_ is unset; this
        // check catches that case.
        if (ammo.m_41619_()) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11797_, SoundSource.PLAYERS, 0.6F, 1.4F);
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237113_("No nets to fire.").m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResultHolder.m_19100_(gun);
        }

        // fire noise — louder than the basic net
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11847_, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11932_, SoundSource.PLAYERS, 0.5F, 1.4F);
        if (!level.f_46443_) {
            NetProjectile net = new NetProjectile(level, player);
            net.m_37446_(ammo.m_255036_(1));
            // Against a hand throw, this passes 2.6F instead of 1.3F and 0.5F instead of 1.0F,
            // with 0.0F in place of -4.0F.
            net.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.6F, 0.5F);
            level.m_7967_(net);
        }
        // The ammo stack is consumed, not the launcher. When f_35937_ is set nothing is taken, so
        // findAmmo's fallback stack needs no real source.
        if (!player.m_150110_().f_35937_) {
            ammo.m_41774_(1);
        }
        player.m_36335_().m_41524_(this, COOLDOWN);
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        return InteractionResultHolder.m_19092_(gun, level.m_5776_());
    }

    /**
     * Searches the opposite hand first, then inventory slots from 0 upward, and returns the first
     * stack whose item is any NetItem. A shock net in slot 3 is therefore fired before a copper
     * net in slot 7. The caller decrements whatever stack this returns.
     */
    private static ItemStack findAmmo(Player player, InteractionHand hand) {
        ItemStack other = player.m_21120_(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (other.m_41720_() instanceof NetItem) return other;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41720_() instanceof NetItem) return s;
        }
        // With no net anywhere, f_35937_ yields a new copper net stack. Otherwise
        // ItemStack.f_41583_ signals no ammo.
        return player.m_150110_().f_35937_ ? new ItemStack(ModTraps.net(NetType.COPPER)) : ItemStack.f_41583_;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The hex value equals NetType.COPPER's color, written out rather than read from the enum.
        tooltip.add(Component.m_237113_("Fires copper nets twice as far.").m_130938_(s -> s.m_178520_(0xD9773A)));
        tooltip.add(Component.m_237113_("Ammo: the net in your other hand, or the first one you carry.")
                .m_130940_(ChatFormatting.GRAY));
    }
}
