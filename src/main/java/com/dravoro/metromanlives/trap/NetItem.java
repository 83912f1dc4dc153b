/*
 * Defines a hand-held net tied to one NetType. Using it plays a sound and, only when
 * level.f_46443_ is false, builds a NetProjectile from the player and hands it the held stack's
 * m_255036_(1) result, so the projectile carries this net. It then sets a 15-tick cooldown on this
 * item and records a stat. One item is taken unless the player's abilities flag f_35937_ is set.
 * The tooltip picks a line per NetType and tints it with that type's color.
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A throwable net item, distinguished by its {@link NetType}. Each type has its own struggle count, hold time and
 * rate.
 */
public class NetItem extends Item {
    /**
     * Ticks passed to m_41524_ after each throw, shorter than the launcher's 25.
     */
    private static final int COOLDOWN = 15;
    /**
     * Set once at construction. It picks the tooltip line and color, and through the carried stack
     * it decides what NetProjectile.netType reports on impact.
     */
    public final NetType type;

    public NetItem(Item.Properties props, NetType type) {
        super(props);
        this.type = type;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11941_, SoundSource.PLAYERS, 0.8F, 0.6F);
        // Only this branch depends on f_46443_; the sound before it and the cooldown, stat and
        // stack change after it run either way.
        if (!level.f_46443_) {
            NetProjectile net = new NetProjectile(level, player);
            net.m_37446_(stack.m_255036_(1));
            // The values after the two rotation arguments are -4.0F, 1.3F and 1.0F; the launcher
            // passes 0.0F, 2.6F and 0.5F to the same call.
            net.m_37251_(player, player.m_146909_(), player.m_146908_(), -4.0F, 1.3F, 1.0F);
            level.m_7967_(net);
        }
        player.m_36335_().m_41524_(this, COOLDOWN);
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        // A player whose f_35937_ flag is set keeps the net; any other player loses one from the
        // held stack.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        int c = type.color;
        // The switch has no default and covers all six NetType constants, so a new constant
        // without a case here stops this class from compiling.
        String what = switch (type) {
            case COPPER -> "Wraps whoever it hits. Burns Metro Man and cuts his flight.";
            case COMPRESSED -> "Heavier mesh. Metro Man needs a real fight to get out.";
            case SUPER -> "Super compressed mesh. Almost impossible for him to break.";
            case SHOCK -> "Zaps every 2 seconds: drains his solar charge and can knock him out.";
            case DUST -> "Bursts a copper dust cloud on whoever it catches.";
            case ANCHOR -> "Weighted. Drags anyone it catches out of the sky.";
        };
        tooltip.add(Component.m_237113_(what).m_130938_(s -> s.m_178520_(c)));
        tooltip.add(Component.m_237113_("Caught: mash SHIFT to struggle free. Shears cut people loose.")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Right-click: throw. Works in dispensers and the Net Launcher.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
