package com.dravoro.metromanlives.dust;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * A thin layer of copper dust on a floor. Walking on it kicks up copper
 * coloured particles, and tagged players walking on it are exposed.
 */
public class CopperDustLayerBlock extends Block {

    /**
     * The shape is a single pixel tall and covers the whole block face.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 1, 16);

    /** A cloud of dust, kicked up. */
    static final DustParticleOptions KICK =
            new DustParticleOptions(new Vector3f(0.78F, 0.45F, 0.24F), 1.2F);

    public CopperDustLayerBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // The layer survives only on a block whose top face is sturdy.
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState other, LevelAccessor level,
                              BlockPos pos, BlockPos otherPos) {
        // When the support below changes and can no longer hold the layer, the layer turns into
        // air.
        return dir == Direction.DOWN && !m_7898_(state, level, pos)
                ? Blocks.f_50016_.m_49966_()
                : super.m_7417_(state, dir, other, level, pos, otherPos);
    }

    // --- entityInside fires every tick an entity stands in the block ---------
    //
    // So "are they inside" says nothing about stepping. A player's walked
    // distance only grows while they move, so dust only goes up when a player
    // has walked since the last check; a stationary one gets nothing.

    private static final Map<UUID, Float> LAST_WALK = new HashMap<>();

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Nothing happens on the client or while the entity is airborne.
        if (!(level instanceof ServerLevel server) || !entity.m_20096_()) {
            return;
        }
        if (entity instanceof ServerPlayer p) {
            // The walked distance is recorded on every call, so each check compares against the
            // previous tick. On a player's first contact there is no earlier value, so that tick
            // counts as standing still.
            Float last = LAST_WALK.put(p.m_20148_(), p.f_19787_);
            // Changes of 0.01 or less are treated as standing still.
            boolean walked = last != null && p.f_19787_ - last > 0.01F;
            if (!walked) {
                return; // standing still
            }
            // Tagged players walking through it are exposed to the dust.
            if (p.m_19880_().contains("mm") && !p.m_150110_().f_35935_) {
                MetroDust.expose(p);
            }
        } else if (entity.m_20184_().m_165925_() < 1.0E-4) {
            return; // other entities only kick up dust while moving
        }
        // Dust is kicked up on roughly one tick in three.
        if (level.f_46441_.m_188503_(3) == 0) {
            server.m_8767_(KICK,
                    entity.m_20185_(), pos.m_123342_() + 0.2, entity.m_20189_(),
                    3, 0.25, 0.1, 0.25, 0.02);
        }
    }
}
