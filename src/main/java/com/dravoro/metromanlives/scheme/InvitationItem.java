/*
 * Handles using the invitation on the server in a fixed order: it checks the player's "mega" tag,
 * then for a nearby village, then tries to start the raid, and stops at the first failure. Only
 * after a successful start does it spawn particles, play two sounds and spend one item. Clients
 * return at once without effects.
 */
package com.dravoro.metromanlives.scheme;

import com.dravoro.metromanlives.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import org.joml.Vector3f;

/**
 * Invitation that starts a Brainbot Raid when a player tagged "mega" uses it
 * near a village. Consumed on success unless in creative mode.
 */
public final class InvitationItem extends Item {
    /**
     * Light-blue dust particle with size 1.5, used in the burst shown when a raid starts.
     */
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.30f, 0.60f, 1.00f), 1.5f);

    InvitationItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client copy of the use call ends here, so the tag check, raid start and item use
        // happen once, on the server.
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.m_19096_(stack);
        }
        // The gray hint goes to the action bar, and the stack is returned without being used.
        if (!sp.m_19880_().contains("mega")) {
            sp.m_5661_(Component.m_237113_("It's addressed to \"Metro City\", from someone with a very big head.")
                .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!BrainbotRaid.nearVillage(sl, sp.m_20183_())) {
            sp.m_5661_(Component.m_237113_("No village here to terrorize. Deliver it to a village.")
                .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // A null result means no raid began, so the stack is kept and no effects are shown.
        if (BrainbotRaid.start(sl, sp.m_20183_(), sp, sp) == null) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // Item particles come from a one-count copy of the stack, spawned slightly below eye
        // height.
        sl.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, stack.m_255036_(1)),
            sp.m_20185_(), sp.m_20188_() - 0.3, sp.m_20189_(), 20, 0.3, 0.3, 0.3, 0.08);
        sl.m_8767_(BLUE, sp.m_20185_(), sp.m_20188_(), sp.m_20189_(), 40, 0.6, 0.6, 0.6, 0.0);
        sl.m_8767_(ParticleTypes.f_175830_, sp.m_20185_(), sp.m_20188_(), sp.m_20189_(), 20, 0.5, 0.5, 0.5, 0.2);
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
            SoundEvents.f_11713_, SoundSource.PLAYERS, 1f, 0.8f);
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
            ModSounds.HOLO_SHIMMER.get(), SoundSource.PLAYERS, 1f, 1f);
        // Shrinking happens only after every check and the raid start have passed, so a failed use
        // never costs an item.
        if (!sp.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip is the same for every stack and flag.
        tooltip.add(Component.m_237113_("MEGAMIND PRESENTS").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_("Read it in a village to start a Brainbot Raid").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Megamind only").m_130940_(ChatFormatting.BLUE));
    }
}
