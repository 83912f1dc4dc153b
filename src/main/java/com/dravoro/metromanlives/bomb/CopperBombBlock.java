/*
 * A bomb block that does not explode itself but turns into a PrimedCopperBomb entity carrying its
 * compressed flag. Several hooks lead there. m_6807_ and m_6861_ fire when level.m_276867_ holds
 * at the block, m_7592_ fires with a shortened fuse, m_6227_ fires when the player holds either of
 * two items, and m_5581_ fires for a projectile that passes two checks. The non-explosion paths go
 * through onCaughtFire. Apart from m_7592_, each path removes or replaces the block after priming
 * so no bomb block is left behind.
 */
package com.dravoro.metromanlives.bomb;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class CopperBombBlock extends Block {

    private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 15, 15);

    /**
     * Handed to every primed bomb, and it also picks the tooltip text.
     */
    final boolean compressed;

    public CopperBombBlock(BlockBehaviour.Properties props, boolean compressed) {
        super(props);
        this.compressed = compressed;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    // Replaces the block with a primed bomb entity; explosions give it a shorter, random fuse
    private void prime(Level level, BlockPos pos, @Nullable LivingEntity igniter, boolean shortFuse) {
        // Nothing happens when level.f_46443_ is set, so the entity is spawned only in the other
        // case.
        if (level.f_46443_) return;
        // The entity is centred on the block's x and z and starts at the block's lowest y.
        PrimedCopperBomb bomb = new PrimedCopperBomb(level,
                pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, igniter, compressed);
        if (shortFuse) {
            int fuse = bomb.getFuse();
            // With a fuse of 80, this is fuse/8 = 10 plus m_188503_(20). Integer division drops
            // the remainders from both terms.
            bomb.setFuse(level.f_46441_.m_188503_(fuse / 4) + fuse / 8);
        }
        level.m_7967_(bomb);
        level.m_6263_(null, bomb.m_20185_(), bomb.m_20186_(), bomb.m_20189_(),
                SoundEvents.f_12512_, SoundSource.BLOCKS, 1.0F, 0.8F);
        level.m_142346_(igniter, GameEvent.f_157776_, pos);
    }

    @Override
    public void onCaughtFire(BlockState state, Level level, BlockPos pos,
                             @Nullable Direction face, @Nullable LivingEntity igniter) {
        prime(level, pos, igniter, false);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        // The first check skips calls where the old state already belonged to this block. After
        // priming, the block is removed so only the entity remains.
        if (!oldState.m_60713_(state.m_60734_()) && level.m_276867_(pos)) {
            onCaughtFire(state, level, pos, null, null);
            level.m_7471_(pos, false);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean p) {
        if (level.m_276867_(pos)) {
            onCaughtFire(state, level, pos, null, null);
            level.m_7471_(pos, false);
        }
    }

    @Override
    public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
        // Explosions take the igniter from m_252906_ and use the short fuse; this path does not
        // remove the block itself.
        prime(level, pos, explosion.m_252906_(), true);
    }

    @Override
    public boolean m_6903_(Explosion explosion) { return false; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.m_21120_(hand);
        // Any other held item falls through to the default handling.
        if (!stack.m_150930_(Items.f_42409_) && !stack.m_150930_(Items.f_42613_)) {
            return super.m_6227_(state, level, pos, player, hand, hit);
        }
        onCaughtFire(state, level, pos, hit.m_82434_(), player);
        // The block is replaced only after priming, so the entity already exists when the block
        // goes.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
        // When m_7500_ is false, the first item loses 1 durability with m_21190_ passed as the
        // callback, and the second item's stack shrinks by one.
        if (!player.m_7500_()) {
            if (stack.m_150930_(Items.f_42409_)) {
                stack.m_41622_(1, player, p -> p.m_21190_(hand));
            } else {
                stack.m_41774_(1);
            }
        }
        player.m_36246_(Stats.f_12982_.m_12902_(stack.m_41720_()));
        // The result is built from level.f_46443_, the same flag that prime checks.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_5581_(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        // Only the side where f_46443_ is false reacts. The projectile's owner counts as the
        // igniter only when it is a LivingEntity.
        if (level.f_46443_) return;
        BlockPos pos = hit.m_82425_();
        Entity owner = projectile.m_19749_();
        if (projectile.m_6060_() && projectile.m_142265_(level, pos)) {
            onCaughtFire(state, level, pos, null, owner instanceof LivingEntity l ? l : null);
            level.m_7471_(pos, false);
        }
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        // Fire values are flammability 100 and spread speed 15, the same for every face and state.
        return 100;
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        return 15;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237113_(compressed
                        ? "Blast, compressed shrapnel, then a huge copper gas cloud."
                        : "Blast and copper shrapnel, then a puff of copper gas.")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_("Leaves copper dust all over the ground.").m_130940_(ChatFormatting.GRAY));
    }
}
