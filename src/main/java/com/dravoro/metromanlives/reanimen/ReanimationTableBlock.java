/*
 * Implements the reanimation table as a three-block multiblock: placing it puts MIDDLE at the
 * clicked position and sets HEAD and FOOT on the two cells along its facing. Only MIDDLE creates a
 * block entity and ticker, so use, redstone checks and item drops from any part all go through
 * middle() to reach that single block entity. Each part turns into air when a neighbour it depends
 * on is no longer a matching part, which means breaking one part takes down the whole table. On
 * the client, using the table can open a screen; on the server, the use is passed to the block
 * entity.
 */
package com.dravoro.metromanlives.reanimen;

import com.dravoro.metromanlives.client.ReanimationTableScreen;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

/** Three-block table laid out along its facing; only the middle part holds the block entity. */
public class ReanimationTableBlock extends BaseEntityBlock
{
    /**
     * The string form of each part is its constant name in lower case, so MIDDLE becomes "middle".
     * Locale.ROOT keeps that conversion the same on every system locale.
     */
    public enum Part implements StringRepresentable
    {
        HEAD, MIDDLE, FOOT;

        @Override
        public String m_7912_() { return this.name().toLowerCase(Locale.ROOT); }
    }

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);
    /**
     * The shape is the union of two boxes in sixteenth-of-a-block units. One is a slab from height
     * 10 to 13 spanning the full 0..16 in x and z; the other is a 12-wide column from 0 to 10
     * centred at 2..14.
     */
    private static final VoxelShape SHAPE = Shapes.m_83110_(
            Block.m_49796_(0, 10, 0, 16, 13, 16),
            Block.m_49796_(2, 0, 2, 14, 10, 14));

    public ReanimationTableBlock(BlockBehaviour.Properties props)
    {
        super(props);
        // The default state is MIDDLE facing NORTH, and placement replaces the facing.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(PART, Part.MIDDLE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b)
    {
        b.m_61104_(FACING, PART);
    }

    /** Position of the middle part, which holds the block entity, given the position of any part. */
    public static BlockPos middle(BlockPos pos, BlockState state)
    {
        Direction facing = state.m_61143_(FACING);
        return switch ((Part) state.m_61143_(PART))
        {
            // HEAD is placed at middle.m_121945_(facing), so stepping from HEAD with the opposite
            // direction returns to the middle. FOOT is the reverse case. Both steps depend on
            // every part carrying the same FACING.
            case HEAD -> pos.m_121945_(facing.m_122424_());
            case FOOT -> pos.m_121945_(facing);
            case MIDDLE -> pos;
        };
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx)
    {
        var facing = ctx.m_8125_();
        var pos = ctx.m_8083_();
        var level = ctx.m_43725_();
        // Both outer cells must pass both checks. If either fails, returning null cancels
        // placement, so a table is never placed without room for its head and foot.
        for (BlockPos p : new BlockPos[]{ pos.m_121945_(facing), pos.m_121945_(facing.m_122424_()) })
        {
            if (!level.m_8055_(p).m_60629_(ctx) || !level.m_6857_().m_61937_(p)) return null;
        }
        return this.m_49966_().m_61124_(FACING, facing).m_61124_(PART, Part.MIDDLE);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack)
    {
        super.m_6402_(level, pos, state, placer, stack);
        // Only the server places the outer parts, and the client receives them through the block
        // changes.
        if (level.f_46443_) return;
        var facing = state.m_61143_(FACING);
        level.m_7731_(pos.m_121945_(facing), state.m_61124_(PART, Part.HEAD), 3);
        level.m_7731_(pos.m_121945_(facing.m_122424_()), state.m_61124_(PART, Part.FOOT), 3);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState other, LevelAccessor level, BlockPos pos, BlockPos otherPos)
    {
        var facing = state.m_61143_(FACING);
        var part = state.m_61143_(PART);
        // Each part watches only the neighbour that links it to the table: HEAD watches the
        // middle's side, FOOT watches the other, and MIDDLE watches both. If a watched neighbour
        // is not this block with the same facing and a different part, this part becomes air.
        // Breaking HEAD therefore clears MIDDLE, whose own update then clears FOOT.
        boolean needed = switch (part)
        {
            case HEAD -> dir == facing.m_122424_();
            case FOOT -> dir == facing;
            case MIDDLE -> dir == facing || dir == facing.m_122424_();
        };
        if (needed && !(other.m_60713_(this) && other.m_61143_(FACING) == facing && other.m_61143_(PART) != part))
            return Blocks.f_50016_.m_49966_();
        return super.m_7417_(state, dir, other, level, pos, otherPos);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player)
    {
        // On the server, when a player who passes the m_7500_ check breaks HEAD or FOOT, the
        // middle is removed right here instead of through the neighbour cascade, but only if that
        // cell is still a table.
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(PART) != Part.MIDDLE)
        {
            var middle = middle(pos, state);
            var midState = level.m_8055_(middle);
            if (midState.m_60713_(this))
            {
                level.m_7731_(middle, Blocks.f_50016_.m_49966_(), 35);
                level.m_5898_(player, 2001, middle, Block.m_49956_(midState));
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved)
    {
        // Contents are dropped only when the block at this position changes to a different block,
        // not when only its state changes. Since only MIDDLE has a block entity, contents are
        // dropped once per table, including when the cascade clears the middle.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof ReanimationTableBlockEntity be)
            be.dropAll();
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // The screen opens only when the main hand is empty, the m_6144_ check fails, and ritual()
        // is negative. The client returns SUCCESS whether or not a screen opened.
        if (level.f_46443_)
        {
            if (hand == InteractionHand.MAIN_HAND
                    && player.m_21120_(hand).m_41619_()
                    && !player.m_6144_()
                    && level.m_7702_(middle(pos, state)) instanceof ReanimationTableBlockEntity be
                    && be.ritual() < 0)
            {
                // The nested supplier means the client-only screen class is referenced only when
                // running on the client.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ReanimationTableScreen.open(be));
            }
            return InteractionResult.SUCCESS;
        }
        // Whichever part was clicked, the middle's block entity handles the use. If the middle is
        // missing, nothing happens, but the result is still CONSUME.
        if (level.m_7702_(middle(pos, state)) instanceof ReanimationTableBlockEntity be) be.use(player, hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving)
    {
        super.m_6861_(state, level, pos, block, from, moving);
        // A neighbour change at any of the three parts makes the middle's block entity check its
        // power again.
        if (!level.f_46443_ && level.m_7702_(middle(pos, state)) instanceof ReanimationTableBlockEntity be) be.checkPower();
    }

    /** The table counts as powered when any of its three parts receives a signal. */
    static boolean powered(Level level, BlockPos mid, BlockState state)
    {
        // mid must be the middle position, because the two outer cells are found by stepping from
        // it in both directions along FACING.
        var facing = state.m_61143_(FACING);
        return level.m_276867_(mid)
                || level.m_276867_(mid.m_121945_(facing))
                || level.m_276867_(mid.m_121945_(facing.m_122424_()));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx)
    {
        // Every part and every facing return the same shape, so the outline does not rotate with
        // the table.
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state)
    {
        // BaseEntityBlock renders nothing by default, so returning MODEL is what makes the block
        // model draw.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state)
    {
        // HEAD and FOOT return null, so the middle is the only part that ever holds a block
        // entity.
        return state.m_61143_(PART) == Part.MIDDLE ? new ReanimationTableBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type)
    {
        // HEAD and FOOT get no ticker. For the middle, the requested type and TABLE_BE go to
        // m_152132_, with one tick method on the client side and another on the server side.
        return state.m_61143_(PART) == Part.MIDDLE
                ? m_152132_(type, ModReanimen.TABLE_BE.get(), level.f_46443_
                ? (l, p, s, be) -> ReanimationTableBlockEntity.clientTick(l, p, s, be)
                : (l, p, s, be) -> ReanimationTableBlockEntity.serverTick(l, p, s, be))
                : null;
    }
}
