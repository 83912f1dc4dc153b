/*
 * A hatchery block whose state sits in HatcheryBlockEntity: placement by a player makes that
 * player the owner, a server tick drives the hatch, and a right-click runs a chain of checks. The
 * clicker must carry the "mega" entity tag. An ownerless hatchery is claimed by that click, and
 * one owned by someone else refuses. The owner's click starts a hatch unless one is already
 * running.
 */
package com.dravoro.metromanlives.scheme;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The Brainbot hatchery. It belongs to whoever placed it; an unclaimed one (built with a lair)
 * goes to the first Megamind who uses it. A right-click by the owner starts a hatch.
 */
public class HatcheryBlock extends BaseEntityBlock {

    /**
     * Fourteen pixels wide with a one-pixel gap on each side, and a full block tall.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 16, 15);

    public HatcheryBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HatcheryBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no client ticker, so the hatch timer only advances on the server.
        return level.f_46443_ ? null : m_152132_(type, ModScheme.HATCHERY_BE.get(), HatcheryBlockEntity::serverTick);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Only a player placer sets the owner; a hatchery set down by other means keeps a null
        // owner and stays claimable.
        if (!level.f_46443_ && placer instanceof Player p && level.m_7702_(pos) instanceof HatcheryBlockEntity be) {
            be.setOwner(p.m_20148_());
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client always reports success, even for a click the server will refuse.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level.m_7702_(pos) instanceof HatcheryBlockEntity be)) return InteractionResult.PASS;
        // The check reads the player's entity tags, so access depends on the "mega" tag and not on
        // any item.
        if (!player.m_19880_().contains("mega")) {
            player.m_5661_(Component.m_237113_("The hatchery won't listen to you.").m_130940_(ChatFormatting.RED), true);
            // Refusals still consume the click.
            return InteractionResult.CONSUME;
        }
        // Claiming and starting happen in the same click, so the first Megamind's use both takes
        // an unclaimed hatchery and begins a hatch.
        if (be.owner() == null) {
            be.setOwner(player.m_20148_());
        } else if (!be.owner().equals(player.m_20148_())) {
            player.m_5661_(Component.m_237113_("This hatchery answers to someone else.").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        // A click during a running hatch changes nothing: the timer isn't restarted and no sound
        // plays.
        if (!be.hatching()) {
            be.start();
            level.m_5594_(null, pos, SoundEvents.f_11736_, SoundSource.BLOCKS, 0.8f, 1.2f);
        }
        return InteractionResult.CONSUME;
    }
}
