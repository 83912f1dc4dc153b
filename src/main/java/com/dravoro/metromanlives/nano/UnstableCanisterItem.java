/*
 * Canister item whose sneak-use opens a target picker and whose normal use plays a sound and then
 * fires through NanoChargeItem. Its tooltip shows the blocks NanoTargets holds for the stack, or
 * an all-targets line when none are set.
 */
package com.dravoro.metromanlives.nano;

import com.dravoro.metromanlives.client.NanoTargetScreen;

import java.util.List;
import java.util.Set;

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
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

public class UnstableCanisterItem extends NanoChargeItem {

    public UnstableCanisterItem(Item.Properties props) {
        super(props, 0, 30.0f);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Sneak-use opens the target picker instead of firing.
        if (player.m_6144_()) {
            // The picker screen exists only on the client, so DistExecutor opens it there and the
            // server runs nothing.
            if (level.f_46443_) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NanoTargetScreen.open(hand));
            }
            // Returns the held stack, as success on the client and consume on the server.
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12012_, SoundSource.PLAYERS, 0.5f, 2.0f);
        return super.m_7203_(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("nano.metromanlives.tip.unstable").m_130940_(ChatFormatting.RED));
        Set<Block> picks = NanoTargets.blocks(stack);
        // null means no targets are chosen; an empty set still prints a count of 0 with no names.
        if (picks != null) {
            tip.add(Component.m_237110_("nano.metromanlives.tip.targets", picks.size()).m_130940_(ChatFormatting.GOLD));
            int n = 0;
            for (Block b : picks) {
                // At most six names are shown: entries 0 to 5 pass, and a seventh adds an ellipsis
                // and stops, so exactly six picks show no ellipsis.
                if (n++ == 6) {
                    tip.add(Component.m_237113_("  ...").m_130940_(ChatFormatting.GRAY));
                    break;
                }
                tip.add(Component.m_237113_("  ").m_7220_(b.m_49954_()).m_130940_(ChatFormatting.GRAY));
            }
        } else {
            tip.add(Component.m_237115_("nano.metromanlives.tip.targets_all").m_130940_(ChatFormatting.GOLD));
        }
        tip.add(Component.m_237115_("nano.metromanlives.tip.targets_menu").m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237115_("nano.metromanlives.tip.unstable2").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
