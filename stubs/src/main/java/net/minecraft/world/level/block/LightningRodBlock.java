// Stand-in for Minecraft 1.20.1's LightningRodBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LightningRodBlock extends Block {
    public static final BooleanProperty f_153703_ = BlockStateProperties.f_61448_;

    public LightningRodBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_().m_61124_(f_153703_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_153703_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the upright shape is given; Minecraft's rod also has a facing property, turns this
        // shape to match it and gives a direct signal.
        return Block.m_49796_(6, 0, 6, 10, 16, 10);
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.m_61143_(f_153703_) ? 15 : 0;
    }
}
