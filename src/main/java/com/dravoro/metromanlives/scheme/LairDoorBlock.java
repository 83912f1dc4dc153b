/*
 * Makes rock door blocks whose open or shut state lives in the OPEN property. A right-click on the
 * server gathers the face-connected door blocks with a breadth-first search capped at MAX_BLOCKS.
 * It sets all of them to the opposite of the clicked block's state and plays one sound. Collision
 * follows OPEN, and on the client a ticker drives LairDoorBlockEntity's slide, which
 * LairDoorRenderer draws.
 */
package com.dravoro.metromanlives.scheme;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A block of the lair's rock door. Looks like plain rock; a right-click on any block slides every
 * touching door block open or shut together, and an open door can be walked through.
 */
public class LairDoorBlock extends BaseEntityBlock {

    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");

    /** The largest door one click moves. */
    private static final int MAX_BLOCKS = 64;

    public LairDoorBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_().m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(OPEN);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Only the collision shape depends on OPEN: an open block gives the empty shape and a shut
        // one gives a full cube.
        return state.m_61143_(OPEN) ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LairDoorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is handed out only on the client. The server gets null and never ticks these
        // blocks, since the slide is only drawn.
        return level.f_46443_ ? m_152132_(type, ModScheme.DOOR_BE.get(), LairDoorBlockEntity::clientTick) : null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_) {
            // The new state comes from the clicked block alone. A door whose blocks disagree
            // therefore ends with every found block the same: clicking a shut block in a half-open
            // door opens all of it.
            boolean open = !state.m_61143_(OPEN);
            for (BlockPos p : door(level, pos)) {
                level.m_7731_(p, level.m_8055_(p).m_61124_(OPEN, open), 3);
            }
            // One sound plays at the clicked position for the whole door, at pitch 0.6 when
            // opening and 0.5 when shutting.
            level.m_5594_(null, pos, SoundEvents.f_12055_, SoundSource.BLOCKS, 1f, open ? 0.6f : 0.5f);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Every door block touching this one, through faces. */
    private List<BlockPos> door(Level level, BlockPos start) {
        List<BlockPos> found = new ArrayList<>();
        ArrayDeque<BlockPos> todo = new ArrayDeque<>();
        todo.add(start.m_7949_());
        // The cap counts found door blocks. A 10 by 10 wall of 100 blocks moves only the 64
        // reached first in breadth order, and the rest keep their old state.
        while (!todo.isEmpty() && found.size() < MAX_BLOCKS) {
            BlockPos p = todo.poll();
            // Duplicates and non-door positions are dropped when polled rather than before
            // queuing, so each door block queues all six of its neighbours.
            if (found.contains(p) || !level.m_8055_(p).m_60713_(this)) continue;
            found.add(p);
            for (Direction d : Direction.values()) todo.add(p.m_121945_(d));
        }
        return found;
    }
}
