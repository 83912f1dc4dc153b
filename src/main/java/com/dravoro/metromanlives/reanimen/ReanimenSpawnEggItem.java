/*
 * Places a Reanimen on the server through the entity type's spawn call, then sets the egg's tier
 * and makes the using player its owner. It also shows particles and plays a sound, and uses up one
 * egg unless the player has instant-build ability. The client returns SUCCESS without spawning.
 */
package com.dravoro.metromanlives.reanimen;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;

/**
 * Spawn egg for one Reanimen tier: the spawned Reanimen gets that tier and
 * the player who used the egg as its owner.
 */
public class ReanimenSpawnEggItem extends ForgeSpawnEggItem {

    private final Tier tier;

    public ReanimenSpawnEggItem(Tier tier, int backgroundColor, int highlightColor, Item.Properties props) {
        super(ModReanimen.REANIMEN,
                backgroundColor, highlightColor, props);
        this.tier = tier;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        BlockPos at = ctx.m_8083_();
        Direction face = ctx.m_43719_();
        // A clicked block with any collision shape moves the spawn to the neighbour on the clicked
        // face; otherwise the Reanimen spawns inside the clicked block's space.
        if (!level.m_8055_(at).m_60812_(level, at).m_83281_()) at = at.m_121945_(face);
        ItemStack stack = ctx.m_43722_();
        Player player = ctx.m_43723_();
        // The last flag is true only when the spot was shifted onto a top face.
        ReanimenEntity r = ModReanimen.REANIMEN.get().m_20592_(serverLevel, stack,
                player, at, MobSpawnType.SPAWN_EGG, true, !Objects.equals(ctx.m_8083_(), at) && face == Direction.UP);
        // Null from spawn means nothing was placed, so the result is FAIL and the egg is kept.
        if (r == null) return InteractionResult.FAIL;
        r.setTier(tier);
        if (player != null) r.setOwner(player);
        serverLevel.m_8767_(ParticleTypes.f_175830_, r.m_20185_(), r.m_20227_(0.5),
                r.m_20189_(), 30, 0.4, 0.8, 0.4, 0.2);
        serverLevel.m_6263_(null, r.m_20185_(), r.m_20186_(), r.m_20189_(), SoundEvents.f_12090_,
                SoundSource.NEUTRAL, 0.4f, 1.8f);
        // With no player, the egg is always used up.
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
