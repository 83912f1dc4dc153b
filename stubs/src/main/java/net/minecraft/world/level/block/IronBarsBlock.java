// Stand-in for Minecraft 1.20.1's IronBarsBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class IronBarsBlock extends CrossCollisionBlock {
    public IronBarsBlock(Properties properties) {
        super(2.0F, properties);
        this.m_49959_(this.m_49966_().m_61124_(f_52309_, false).m_61124_(f_52310_, false)
                .m_61124_(f_52311_, false).m_61124_(f_52312_, false).m_61124_(f_52313_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52309_, f_52310_, f_52312_, f_52311_, f_52313_);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction.m_122434_().m_122479_()) {
            // Minecraft's bars also attach to walls, ignore sturdy faces of exception blocks such
            // as leaves, and schedule a water tick when waterlogged; this stub checks only for
            // other bars and a sturdy face.
            boolean attach = neighborState.m_60734_() instanceof IronBarsBlock
                    || neighborState.m_60783_(level, neighborPos, direction.m_122424_());
            return state.m_61124_(property(direction), attach);
        }
        return state;
    }

    private static BooleanProperty property(Direction d) {
        return switch (d) {
            case NORTH -> f_52309_;
            case EAST -> f_52310_;
            case SOUTH -> f_52311_;
            default -> f_52312_;
        };
    }
}
