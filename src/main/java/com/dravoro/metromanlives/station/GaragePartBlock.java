/*
 * Each cell of the garage is an invisible block whose state stores which grid cell it is (PART),
 * the garage's facing and whether the door is open. GarageShape turns those three values into the
 * core's position, the cell's collision box, and whether the cell is a lamp or part of the roof.
 * Clicks on any part are passed to the Mech Station block at the core. Breaking a part, or
 * replacing it with another block, removes the core as well; a creative-mode break first empties
 * the core's block entity, since that path suppresses drops.
 */
package com.dravoro.metromanlives.station;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One invisible cell of the garage around a Mech Station core: per-part collision and light,
 * with interaction forwarded to the core. Breaking any part takes the core down with it.
 */
public class GaragePartBlock extends Block {
    /**
     * The range is 0 to CELLS-1, which is 0 to 124 for the 5×5×5 grid; GarageShape.s, d and y
     * decode an index, so part 62 is s 0, d 2, y 2.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, GarageShape.CELLS - 1);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * This is the core's own OPEN property, so each part can switch between its closed-door and
     * open-door collision shapes.
     */
    public static final BooleanProperty OPEN = MechStationBlock.OPEN;

    public GaragePartBlock(final BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_().m_61124_(PART, 0).m_61124_(FACING, Direction.NORTH).m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{PART, FACING, OPEN});
    }

    /** The core a part talks to. */
    public static BlockPos corePos(final BlockPos pos, final BlockState state) {
        // The offset is the cell's position relative to the core, so subtracting it walks back to
        // the core. For part 62 facing north, the offset is (0, 2, 2), so the core is two blocks
        // below and two blocks north.
        return pos.m_121996_(GarageShape.offset(state.m_61143_(PART), state.m_61143_(FACING)));
    }

    /** Light level: lamp cells glow, the rest are dark. */
    public static int light(final BlockState state) {
        return GarageShape.isLamp(state.m_61143_(PART)) ? 14 : 0;
    }

    @Override
    public VoxelShape m_5940_(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext ctx) {
        // The shape is read from the table GarageShape fills once, so no geometry is built on each
        // query.
        return GarageShape.shape(state.m_61143_(PART), state.m_61143_(FACING), state.m_61143_(OPEN));
    }

    @Override
    public RenderShape m_7514_(final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    // Only the roof cells block skylight.
    @Override
    public boolean m_7420_(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return !GarageShape.isRoof(state.m_61143_(PART));
    }

    @Override
    public int m_7753_(final BlockState state, final BlockGetter level, final BlockPos pos) {
        // Roof cells block all light (15), while every other cell lets light through.
        return GarageShape.isRoof(state.m_61143_(PART)) ? 15 : 0;
    }

    @Override
    public float m_7749_(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return 1f;
    }

    @Override
    public InteractionResult m_6227_(final BlockState state, final Level level, final BlockPos pos,
            final Player player, final InteractionHand hand, final BlockHitResult hit) {
        final BlockPos core = corePos(pos, state);
        final BlockState coreState = level.m_8055_(core);
        // If the core is gone or is no longer a station, the click passes instead of acting on
        // another block.
        if (coreState.m_60734_() instanceof MechStationBlock station) {
            // Clicks on any part go to the core.
            return station.m_6227_(coreState, level, core, player, hand, hit);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_5707_(final Level level, final BlockPos pos, final BlockState state, final Player player) {
        final BlockPos core = corePos(pos, state);
        if (level.m_8055_(core).m_60713_(ModStation.STATION.get())) {
            if (player.m_7500_()) {
                if (level.m_7702_(core) instanceof MechStationBlockEntity be) {
                    be.dropAll();
                }
                // Flag 35 is 1|2|32, which updates neighbours and clients but suppresses drops;
                // dropAll has already emptied the core, so its contents still come out.
                level.m_7731_(core, Blocks.f_50016_.m_49966_(), 35);
            } else {
                // In survival the core breaks with drops, credited to this player.
                level.m_46953_(core, true, player);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(final BlockState state, final Level level, final BlockPos pos,
            final BlockState newState, final boolean moving) {
        // Only a change to a different block counts as removal; a state change on the same part,
        // such as OPEN flipping, leaves the core alone.
        if (!newState.m_60713_(this)) {
            // Part removed some other way: take the core down too.
            final BlockPos core = corePos(pos, state);
            // Checking that the core is still a station avoids destroying whatever block sits in
            // that spot once the core is gone.
            if (level.m_8055_(core).m_60713_(ModStation.STATION.get())) {
                level.m_46961_(core, true);
            }
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public ItemStack getCloneItemStack(final BlockState state, final HitResult target,
            final BlockGetter level, final BlockPos pos, final Player player) {
        // Pick-block on any part gives the station item.
        return new ItemStack(ModStation.STATION_ITEM.get());
    }
}
