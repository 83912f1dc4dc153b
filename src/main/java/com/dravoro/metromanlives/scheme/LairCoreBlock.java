/*
 * Places a lair core, a block drawn with its ordinary model and backed by a LairCoreBlockEntity,
 * and records the placing player's UUID as that entity's owner.
 */
package com.dravoro.metromanlives.scheme;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The lair core; whoever places it owns the lair. */
public class LairCoreBlock extends BaseEntityBlock {

    public LairCoreBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LairCoreBlockEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The owner is set only on the server and only when the placer is a Player. A core placed
        // any other way keeps a null owner, because nothing else in this class sets it.
        if (!level.f_46443_ && placer instanceof Player p && level.m_7702_(pos) instanceof LairCoreBlockEntity be) {
            be.setOwner(p.m_20148_());
        }
    }
}
