/*
 * Defines the Mech Station block, which grows into a 5 x 5 x 5 garage. The garage is made of 124
 * garage part blocks around the station core, cell 2 of the shape. Placing the block faces it
 * toward the player and is refused unless the whole space behind it can be replaced; the garage is
 * then built at once. A station without a garage can still be built out later by right-clicking
 * it. Each part block stores its cell index, and door toggling and removal both use it to act only
 * on this garage's own parts. The core's block entity holds the energy and inventory, ticks on
 * both sides, feeds the comparator and serves the screen.
 */
package com.dravoro.metromanlives.station;

import com.dravoro.metromanlives.client.BuildHologram;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class MechStationBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /** True once the bay behind the station has been built into a garage. */
    public static final BooleanProperty GARAGE = BooleanProperty.m_61465_("garage");
    /** Whether the garage doors are open. */
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");

    /** Shape without a garage: a base slab, a pillar and a cap. */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(0, 0, 0, 16, 3, 16),
            Block.m_49796_(2, 3, 2, 14, 12, 14),
            Block.m_49796_(1, 12, 1, 15, 14, 15));

    /**
     * A new block starts facing north, with no garage and its doors closed.
     */
    public MechStationBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH)
                .m_61124_(GARAGE, false).m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, GARAGE, OPEN);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The station faces back toward the player who places it, so the garage cells run away
        // from them.
        Direction facing = ctx.m_8125_().m_122424_();
        if (!roomForGarage(ctx.m_43725_(), ctx.m_8083_(), facing, ctx)) {
            // The refusal message is sent only on the server and shows in the action bar.
            // Returning null cancels the placement.
            if (ctx.m_43723_() != null && !ctx.m_43725_().f_46443_)
                ctx.m_43723_().m_5661_(Component.m_237113_(
                        "The Mech Station is a garage: it needs a clear space 5 wide, 5 deep and 5 tall, starting here and running away from you.")
                            .m_130940_(ChatFormatting.GOLD), true);
            return null;
        }
        // Every placed station is marked as a garage right away, and m_6402_ then builds the
        // parts.
        return m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(GARAGE, true);
    }

    /**
     * Checks each of the 125 offsets except the core's. It fails on the first cell that fails the
     * level's position check or cannot be replaced. With a placement context it uses context-aware
     * replacement; without one, as from a right-click, it uses the plain replaceable test.
     */
    static boolean roomForGarage(Level level, BlockPos core, Direction facing, @Nullable BlockPlaceContext ctx) {
        // 125 cells of the 5 x 5 x 5 garage; cell 2 is the station itself
        for (int i = 0; i < 125; i++) {
            // The core cell is already taken by the station, so it would always fail the check.
            if (i == 2) continue;
            BlockPos p = core.m_121955_(GarageShape.offset(i, facing));
            BlockState s = level.m_8055_(p);
            if (!level.m_46739_(p)) return false;
            if (ctx != null ? !s.m_60629_(ctx) : !s.m_247087_()) return false;
        }
        return true;
    }

    /**
     * Places a part at each non-core cell without checking what is there, so callers must have
     * passed roomForGarage first. Each part stores its cell index i in PART.
     */
    static void buildGarage(Level level, BlockPos core, Direction facing) {
        BlockState part = ModStation.GARAGE_PART.get().m_49966_()
                .m_61124_(GaragePartBlock.FACING, facing);
        for (int i = 0; i < 125; i++) {
            if (i == 2) continue;
            level.m_7731_(core.m_121955_(GarageShape.offset(i, facing)),
                    part.m_61124_(GaragePartBlock.PART, i), 3);
        }
    }

    /** A station placed as a garage builds its garage parts right away. */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Runs only on the server and only for stations marked as garages.
        if (!level.f_46443_ && state.m_61143_(GARAGE))
            buildGarage(level, pos, state.m_61143_(FACING));
    }

    /**
     * Opens or shuts the garage doors: flips the core's OPEN state and that of
     * every door part still belonging to this garage.
     */
    static void setDoors(Level level, BlockPos core, boolean open) {
        BlockState st = level.m_8055_(core);
        // Does nothing unless the block is still a station and the doors are not already in the
        // requested state, which avoids needless block updates.
        if (!st.m_60713_(ModStation.STATION.get()) || st.m_61143_(OPEN) == open) return;
        Direction facing = st.m_61143_(FACING);
        level.m_7731_(core, st.m_61124_(OPEN, open), 3);
        for (int i = 0; i < 125; i++) {
            if (i == 2 || !GarageShape.isDoor(i)) continue;
            BlockPos p = core.m_121955_(GarageShape.offset(i, facing));
            BlockState ps = level.m_8055_(p);
            // A part changes only if its stored index matches the cell it sits in, so blocks from
            // another garage at that spot are left alone.
            if (ps.m_60713_(ModStation.GARAGE_PART.get()) && ps.m_61143_(GaragePartBlock.PART) == i)
                level.m_7731_(p, ps.m_61124_(GaragePartBlock.OPEN, open), 3);
        }
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is done as a rotation of the facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // A garage core uses cell 2's shape from the garage layout, which changes with the door
        // state.
        if (state.m_61143_(GARAGE))
            return GarageShape.shape(2, state.m_61143_(FACING),
                    state.m_61143_(OPEN));
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Once the garage is built the core's own model is hidden.
        return state.m_61143_(GARAGE) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    /**
     * Without a garage: builds one if there is room. With a garage, sneaking
     * with an empty hand calls the mech. Otherwise opens the station's screen.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                      InteractionHand hand, BlockHitResult hit) {
        // client: preview the garage outline while it isn't built yet
        if (level.f_46443_ && !state.m_61143_(GARAGE))
            DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> BuildHologram.projectStation(pos));
        // The server side does the work and needs a server player and this station's block entity.
        // The client only shows the preview above.
        if (!level.f_46443_ && player instanceof ServerPlayer sp
                && level.m_7702_(pos) instanceof MechStationBlockEntity be) {
            if (!state.m_61143_(GARAGE)) {
                // no garage yet: build it if there is room
                Direction facing = state.m_61143_(FACING);
                if (roomForGarage(level, pos, facing, null)) {
                    // Marks the core as a garage before building. This state change keeps the same
                    // block, so m_6810_ neither drops items nor removes parts.
                    level.m_7731_(pos, state.m_61124_(GARAGE, true), 3);
                    buildGarage(level, pos, facing);
                    sp.m_5661_(Component.m_237113_(
                            "The station builds itself out into a garage.")
                            .m_130938_(s -> s.m_178520_(0xFFC23A)), true);
                    // Consumes the click, so the screen does not open after a build.
                    return InteractionResult.CONSUME;
                }
                // no room: say so, then open the screen anyway
                sp.m_5661_(Component.m_237113_(
                        "Clear a 5 x 5 x 5 space behind the station (and break this block if needed) to turn it into a garage.")
                        .m_130940_(ChatFormatting.GOLD), true);
            } else {
                // sneaking with an empty hand: call the mech
                if (player.m_36341_() && player.m_21120_(hand).m_41619_()) {
                    // callMech may return no message, in which case nothing is shown.
                    Component msg = be.callMech();
                    if (msg != null) sp.m_5661_(msg, true);
                    return InteractionResult.CONSUME;
                }
            }
            // The screen opens when there is no room to build, and for any garage click that is
            // not a sneak with an empty hand.
            NetworkHooks.openScreen(sp, be, pos);
        }
        // Reports success on the client and consume on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs only when the block is replaced by a different block, so changes to GARAGE or OPEN
        // on the same block skip this cleanup.
        if (!state.m_60713_(newState.m_60734_())) {
            // Drops the block entity's stored items before it goes away.
            if (level.m_7702_(pos) instanceof MechStationBlockEntity be) be.dropAll();
            // remove this garage's parts along with the core
            if (state.m_61143_(GARAGE)) {
                Direction facing = state.m_61143_(FACING);
                for (int i = 0; i < 125; i++) {
                    BlockPos p = pos.m_121955_(GarageShape.offset(i, facing));
                    BlockState s = level.m_8055_(p);
                    // Clears only this garage's own parts. Flag 35 is the usual 3 plus Block's 32,
                    // which keeps the removed parts from dropping items.
                    if (i != 2 && s.m_60713_(ModStation.GARAGE_PART.get())
                            && s.m_61143_(GaragePartBlock.PART) == i)
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 35);
                }
            }
        }
        // The parent call comes last, after the block entity has been read for the drop.
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof MechStationBlockEntity be) {
            // Scales stored energy to a signal from 0 to 15: 5000 of 10000 gives 7.5, which rounds
            // to 8.
            return Math.round(15f * be.energy.getEnergyStored() / be.energy.getMaxEnergyStored());
        }
        return 0;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> lines, TooltipFlag flag) {
        // Tooltip lines for the item, each added as a literal text line.
        lines.add(Component.m_237113_("A walk-in garage, 5 x 5 x 5. Place it where the doors go;").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_("it runs 5 blocks back, away from you.").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_("Park the mech on the tracks out front and climb out.").m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_("Sneak + right-click the garage to roll it back out.").m_130940_(ChatFormatting.GRAY));
    }

    // --- Block entity ------------------------------------------------------

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MechStationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only for the station's block entity type. The level's side decides
        // once whether it runs clientTick or serverTick.
        return m_152132_(type, ModStation.STATION_BE.get(),
                level.f_46443_
                        ? (evLevel, evPos, evState, blockEntity) -> MechStationBlockEntity.clientTick(evLevel, evPos, evState, blockEntity)
                        : (evLevel, evPos, evState, blockEntity) -> MechStationBlockEntity.serverTick(evLevel, evPos, evState, blockEntity));
    }
}
