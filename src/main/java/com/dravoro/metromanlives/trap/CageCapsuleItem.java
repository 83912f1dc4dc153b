/*
 * Turns a right-click into a thrown cage capsule: on the server it spawns a CageCapsule that
 * carries one copy of the held item, while the throw sound, cooldown, use statistic and stack
 * shrink run on both sides. The projectile, not this item, builds the cage when it hits something.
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
 * Cage Capsule item: throws a {@link CageCapsule} that builds a copper cage
 * where it lands.
 */
public class CageCapsuleItem extends Item {

    public CageCapsuleItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12473_, SoundSource.PLAYERS, 0.7F, 0.5F);
        // Only the server side (f_46443_ false) creates and adds the entity, so there is one
        // projectile per throw.
        if (!level.f_46443_) {
            CageCapsule capsule = new CageCapsule(level, player);
            // The capsule gets a one-item copy to show as its sprite, taken before the held stack
            // is shrunk below.
            capsule.m_37446_(stack.m_255036_(1));
            // A -6 degree pitch offset tilts the throw upward; 1.2 is the launch speed and 1.0 the
            // spread.
            capsule.m_37251_(player, player.m_146909_(), player.m_146908_(), -6.0F, 1.2F, 1.0F);
            level.m_7967_(capsule);
        }
        // 30 ticks, so 1.5 s between throws for this item.
        player.m_36335_().m_41524_(this, 30);
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        // Players with instant-build abilities keep the capsule.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Throw it: a compressed copper cage bursts up where it lands.")
                .m_130938_(s -> s.m_178520_(0xAB5D38)));
        tooltip.add(Component.m_237113_("Hit someone and the cage forms around them. Lasts 60 s.")
                .m_130940_(ChatFormatting.GRAY));
    }
}
