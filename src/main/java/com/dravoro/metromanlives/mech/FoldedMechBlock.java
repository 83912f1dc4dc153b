/*
 * Implements the two-block folded mech, where the lower half owns the block entity with the stored
 * mech state and the upper half lasts only while a lower half sits under it. Placing from the core
 * item writes the upper half and copies the stack's data into the lower block entity.
 * Right-clicking reads that data, clears both halves, spawns a CopperMechEntity in the freed space
 * and applies the state to it, putting the blocks back if the entity does not fit. placeFolded
 * runs the reverse path, writing both halves and copying the entity's state into the block entity.
 */
package com.dravoro.metromanlives.mech;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A placed, folded Copper Mech: two blocks tall. Only the lower half holds the block entity with the
 * mech's stored state. Right-clicking either half unfolds the mech entity in its place.
 */
public class FoldedMechBlock extends Block implements EntityBlock {

    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * The lower shape is inset one pixel on all four sides; the upper one spans the full width on
     * one axis and is inset on the other. Neither turns with FACING.
     */
    private static final VoxelShape LOWER = Block.m_49796_(1, 0, 1, 15, 16, 15);
    private static final VoxelShape UPPER = Block.m_49796_(0, 0, 1, 16, 16, 15);

    /** Block-update flags: send to clients, skip neighbour shape updates, no drops. */
    private static final int QUIET = 50;

    public FoldedMechBlock(Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(HALF, DoubleBlockHalf.LOWER)
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HALF, FACING);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? LOWER : UPPER;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        // Returns null, refusing placement, when the lower half would sit on the top buildable row
        // or the cell above can't be replaced. With a height limit of 320 the highest allowed
        // lower Y is 318, leaving 319 for the upper half. Facing is the opposite of the placer's
        // horizontal direction.
        if (pos.m_123342_() < level.m_151558_() - 1 && level.m_8055_(pos.m_7494_()).m_60629_(ctx)) {
            return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
        }
        return null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The upper half is derived from the placed lower state, so it keeps the same FACING.
        level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        // Only the server copies stack data. Health and charge keep their -1 defaults when their
        // keys are absent, and a missing MechDamage reads as 0.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof FoldedMechBlockEntity be) {
            // Carry the core item's stored state onto the folded block.
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_("MechHealth")) {
                be.health = tag.m_128457_("MechHealth");
            }
            if (tag != null && tag.m_128441_("MechCharge")) {
                be.charge = tag.m_128451_("MechCharge");
            }
            if (tag != null) {
                be.damage = tag.m_128451_("MechDamage");
            }
            // Uses the same LEGACY or BASE rule as the core item's tooltip, so the upgrades read
            // the same before and after placing.
            be.upgrades = MechUpgrades.load(tag,
                    tag != null && tag.m_128441_("MechCharge") ? MechUpgrades.LEGACY : MechUpgrades.BASE);
            // Only a custom stack name is copied; an unnamed stack leaves name null.
            if (stack.m_41788_()) {
                be.name = stack.m_41786_();
            }
            // Owner travels with the core and is read again at unfold time.
            if (tag != null && tag.m_128403_("MechOwner")) {
                be.owner = tag.m_128342_("MechOwner");
            }
            be.m_6596_();
        }
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // A lower half always survives. An upper half survives only above a lower half of this
        // block.
        if (state.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
            return true;
        }
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(this) && below.m_61143_(HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState other, LevelAccessor level,
                                  BlockPos pos, BlockPos otherPos) {
        DoubleBlockHalf half = state.m_61143_(HALF);
        // Only the cell directly above a lower half, or below an upper half, counts as the
        // partner. If that cell is no longer this block, or holds the same half, this half becomes
        // air, so losing one half removes the other.
        boolean partner = half == DoubleBlockHalf.LOWER ? dir == Direction.UP : dir == Direction.DOWN;
        if (partner && (!other.m_60713_(this) || other.m_61143_(HALF) == half)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, dir, other, level, pos, otherPos);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaking of the upper half also removes the lower half, without drops.
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lower = pos.m_7495_();
            BlockState lowerState = level.m_8055_(lower);
            if (lowerState.m_60713_(this) && lowerState.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                // The lower half is set to air directly instead of being broken, and a level event
                // carrying the lower state's id is sent for that position.
                level.m_7731_(lower, Blocks.f_50016_.m_49966_(), 35);
                level.m_5898_(player, 2001, lower, Block.m_49956_(lowerState));
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the lower half gets a block entity, which is why every read and write of stored
        // state targets the lower position.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? new FoldedMechBlockEntity(pos, state) : null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) {
            // Client: report success; the server does the unfolding.
            return InteractionResult.SUCCESS;
        }

        // Players tagged "mm" can't open it.
        if (player.m_19880_().contains("mm")) {
            player.m_5661_(
                    Component.m_237113_("The copper burns your hands. You can't open it.")
                            .m_130938_(s -> s.m_178520_(12088115)), true);
            return InteractionResult.FAIL;
        }

        // Either half may be clicked; both positions are derived from the lower one.
        BlockPos lowerPos = state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? pos : pos.m_7495_();
        BlockPos upperPos = lowerPos.m_7494_();
        BlockState lower = level.m_8055_(lowerPos);
        BlockState upper = level.m_8055_(upperPos);
        // If the lower cell is no longer this block, nothing is spawned and no state is read.
        if (!lower.m_60713_(this)) {
            return InteractionResult.FAIL;
        }

        // Creating the entity can return null, in which case the blocks are left untouched.
        CopperMechEntity mech = ModMech.MECH.get().m_20615_(server);
        if (mech == null) {
            return InteractionResult.FAIL;
        }

        // Carry the stored state off the block before the two halves are gone.
        float health = -1f;
        // These defaults match the block entity's "nothing stored" values, so if no block entity
        // is found the mech unfolds with full health and a full battery.
        int charge = -1;
        int damage = 0;
        Component savedName = null;
        MechUpgrades savedUpgrades = MechUpgrades.BASE;
        UUID savedOwner = null;
        if (level.m_7702_(lowerPos) instanceof FoldedMechBlockEntity be) {
            savedOwner = be.owner;
            health = be.health;
            charge = be.charge;
            damage = be.damage;
            savedName = be.name;
            savedUpgrades = be.getUpgrades();
        }

        // The mech stands exactly where the block stood, facing the way the block faced.
        float yaw = lower.m_61143_(FACING).m_122435_();
        // Centres the mech on the block, so a lower half at (10, 64, -3) puts it at (10.5, 64,
        // -2.5). Head and body yaw are set as well, so all three start aligned with FACING.
        mech.m_7678_(lowerPos.m_123341_() + 0.5, lowerPos.m_123342_(), lowerPos.m_123343_() + 0.5, yaw, 0f);
        mech.f_20885_ = yaw;
        mech.f_20883_ = yaw;

        // Clear both halves so the collision check sees the space the block took.
        level.m_7731_(upperPos, Blocks.f_50016_.m_49966_(), QUIET);
        level.m_7731_(lowerPos, Blocks.f_50016_.m_49966_(), QUIET);

        // The fit check runs after the blocks are cleared and before the entity is added to the
        // level.
        if (!server.m_45786_(mech)) {
            // No room: put the folded mech back as it was.
            level.m_7731_(lowerPos, lower, QUIET);
            // The upper half is put back only if it was this block before clearing.
            if (upper.m_60713_(this)) {
                level.m_7731_(upperPos, upper, QUIET);
            }
            // Setting the lower state again gives a fresh block entity, so each saved field is
            // written back into it.
            if (level.m_7702_(lowerPos) instanceof FoldedMechBlockEntity restored) {
                restored.health = health;
                restored.charge = charge;
                restored.damage = damage;
                restored.name = savedName;
                restored.upgrades = savedUpgrades;
                restored.owner = savedOwner;
                restored.m_6596_();
            }
            player.m_5661_(Component.m_237113_("Not enough room for the mech to unfold here."), true);
            return InteractionResult.FAIL;
        }

        // Upgrades are applied before setCharge so that getMaxCharge, used for a stored -1,
        // reflects the restored capacity.
        mech.setUpgrades(savedUpgrades);
        mech.setOwnerId(savedOwner);
        // Health is set only when it was stored, and never below 1, so a stored 0 unfolds at 1.
        if (health >= 0f) {
            mech.m_21153_(Math.max(1f, health));
        }
        mech.battle.setBits(damage);
        // A stored -1 means a full battery of the restored upgrades' capacity.
        mech.setCharge(charge >= 0 ? charge : mech.getMaxCharge());
        if (savedName != null) {
            mech.m_6593_(savedName);
        }

        // The unfold is started before the entity joins the level.
        mech.startUnfold();
        server.m_7967_(mech);
        server.m_5594_(null, lowerPos, SoundEvents.f_12009_, SoundSource.PLAYERS, 1.0f, 0.6f);
        server.m_8767_(ParticleTypes.f_123762_,
                lowerPos.m_123341_() + 0.5, lowerPos.m_123342_() + 1.0, lowerPos.m_123343_() + 0.5,
                8, 0.4, 0.6, 0.4, 0.01);
        // On success both halves are gone and the new entity carries all of the block's state.
        return InteractionResult.CONSUME;
    }

    /** True if both halves of a mech can stand at {@code pos} (lower cell open + headroom). */
    static boolean placeFoldedFits(Level level, BlockPos pos) {
        // Unlike placement from the item, both cells must already be replaceable, with the same
        // top-row limit on the lower Y.
        return pos.m_123342_() < level.m_151558_() - 1
                && level.m_8055_(pos).m_247087_()
                && level.m_8055_(pos.m_7494_()).m_247087_();
    }

    /** Folds {@code mech} into the two-block block at {@code pos}. */
    static boolean placeFolded(ServerLevel level, BlockPos pos, CopperMechEntity mech) {
        if (!placeFoldedFits(level, pos)) {
            return false;
        }
        // Facing comes from the mech's yaw snapped to a horizontal direction.
        BlockState state = ModMech.FOLDED_MECH.get().m_49966_()
                .m_61124_(FACING, Direction.m_122364_(mech.m_146908_()));
        // The lower half is written first so the upper half's survival check finds its partner
        // below.
        level.m_7731_(pos, state, 3);
        level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        // Every stored field is overwritten from the mech, including a null name or owner.
        if (level.m_7702_(pos) instanceof FoldedMechBlockEntity be) {
            be.health = mech.m_21223_();
            be.damage = mech.battle.bits();
            be.charge = mech.getCharge();
            be.upgrades = mech.getUpgrades();
            be.name = mech.m_7770_();
            be.owner = mech.getOwnerId();
            be.m_6596_();
        }
        return true;
    }
}
