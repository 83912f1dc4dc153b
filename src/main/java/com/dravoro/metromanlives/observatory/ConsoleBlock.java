/*
 * Places a block that faces one of four horizontal directions, stored in the direction property
 * f_54117_, and serves as the entry point to the death ray console. The constructor defaults the
 * property to NORTH, m_7926_ registers it, and m_5573_ sets it at placement from the context's
 * direction. The collision shape turns with the property, so the tall back panel stays on one side
 * of the desk. Using the block opens ConsoleScreen on the client; on the server it awards the
 * player the "tech/observatory" chronicle entry once a formed telescope is found near the block.
 */
package com.dravoro.metromanlives.observatory;

import com.dravoro.metromanlives.chronicle.Chronicle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** The control desk that opens the death ray console. */
public class ConsoleBlock extends HorizontalDirectionalBlock {

    public ConsoleBlock(BlockBehaviour.Properties props) {
        super(props);
        // Every state starts facing NORTH; placement replaces this through m_5573_.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // The property must be registered here before the constructor and m_5573_ can set it on a
        // state.
        b.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // NORTH, and any value not listed, falls to the default SHAPE.
        return switch (state.m_61143_(f_54117_)) {
            case SOUTH -> SHAPE_SOUTH;
            case EAST -> SHAPE_EAST;
            case WEST -> SHAPE_WEST;
            default -> SHAPE;
        };
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // When f_46443_ is true, the screen opens only on the physical client. The nested supplier
        // keeps the client-only ConsoleScreen class off a dedicated server's path.
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT, () -> () -> ConsoleScreen.open(pos));
        } else if (player instanceof ServerPlayer sp) {
            // The award is given only when a telescope exists near the console and is formed;
            // otherwise using the desk grants nothing.
            TelescopeBlockEntity tel = TelescopeBlockEntity.near(level, pos);
            if (tel != null && tel.formed()) Chronicle.award(sp, "tech/observatory");
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Each shape is the same lower slab, 1 to 15 across and 0 to 10 high, joined to an upper panel
     * from 10 to 16 high. For the default case the panel spans depth 6 to 15.
     */
    private static final VoxelShape SHAPE = Shapes.m_83110_(
            Block.m_49796_(1, 0, 1, 15, 10, 15),
            Block.m_49796_(1, 10, 6, 15, 16, 15)
    );

    /**
     * The panel moves to depth 1 to 10, mirroring the default shape.
     */
    private static final VoxelShape SHAPE_SOUTH = Shapes.m_83110_(
            Block.m_49796_(1, 0, 1, 15, 10, 15),
            Block.m_49796_(1, 10, 1, 15, 16, 10)
    );

    /**
     * The panel sits across x from 1 to 10.
     */
    private static final VoxelShape SHAPE_EAST = Shapes.m_83110_(
            Block.m_49796_(1, 0, 1, 15, 10, 15),
            Block.m_49796_(1, 10, 1, 10, 16, 15)
    );

    /**
     * The panel sits across x from 6 to 15, mirroring the east shape.
     */
    private static final VoxelShape SHAPE_WEST = Shapes.m_83110_(
            Block.m_49796_(1, 0, 1, 15, 10, 15),
            Block.m_49796_(6, 10, 1, 15, 16, 15)
    );
}
