/*
 * Throws a grenade entity on use, with the item's gas flag choosing which variant spawns, and
 * describes that variant in its tooltip. Sounds, cooldown, statistics and stack use happen on both
 * sides, while only the server creates the entity.
 */
package com.dravoro.metromanlives.grenade;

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

/** Thrown grenade / venting gas grenade. Identical throw arc; the two items differ only in the
 *  entity's flag. 1 s reload. */
public class CopperGrenadeItem extends Item
{
	/**
	 * Cooldown in ticks, applied to every stack of this item for the throwing player.
	 */
	private static final int COOLDOWN = 20;

	/**
	 * Fixed per registered item and copied into each thrown entity.
	 */
	final boolean gas;

	public CopperGrenadeItem(Properties props, boolean gas)
	{
		super(props);
		this.gas = gas;
	}

	@Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
	{
		ItemStack stack = player.m_21120_(hand);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
			SoundEvents.f_12524_, SoundSource.PLAYERS, 0.8F, 1.6F);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
			SoundEvents.f_12473_, SoundSource.PLAYERS, 0.6F, 0.5F);
		// The entity is spawned on the server only, so the client creates no duplicate.
		if (!level.f_46443_)
		{
			CopperGrenadeEntity grenade = new CopperGrenadeEntity(level, player, gas);
			// lobbed slightly upward from where the player looks
			grenade.m_37251_(player, player.m_146909_(), player.m_146908_(), -8, 1, 1);
			level.m_7967_(grenade);
		}
		player.m_36335_().m_41524_(this, COOLDOWN);
		player.m_36246_(Stats.f_12982_.m_12902_(this));
		// Players with the instant-build ability keep their stack.
		if (!player.m_150110_().f_35937_) stack.m_41774_(1);
		// The result type depends on which side runs the call.
		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}

	@Override public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
	{
		// The gas and plain variants get different coloured lines, and both end with the shared
		// throw hint.
		if (gas)
		{
			tooltip.add(Component.m_237113_("Vents a copper dust cloud for 5 seconds.")
				.m_130938_(s -> s.m_178520_(0x4FB89A)));
			tooltip.add(Component.m_237113_("Chokes Metro Man and strips his powers.")
				.m_130940_(ChatFormatting.GRAY));
		}
		else
		{
			tooltip.add(Component.m_237113_("Blast plus copper shrapnel that sticks.")
				.m_130938_(s -> s.m_178520_(0xE07B39)));
			tooltip.add(Component.m_237113_("Poisons Metro Man. Point blank knocks him out.")
				.m_130940_(ChatFormatting.GRAY));
		}
		tooltip.add(Component.m_237113_("Right-click: throw (3 second fuse)").m_130940_(ChatFormatting.DARK_GRAY));
	}
}
