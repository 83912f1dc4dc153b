// Stand-in for Minecraft 1.20.1's CrossCollisionBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CrossCollisionBlock extends Block {
    public static final BooleanProperty f_52309_ = BooleanProperty.m_61465_("north");
    public static final BooleanProperty f_52310_ = BooleanProperty.m_61465_("east");
    public static final BooleanProperty f_52311_ = BooleanProperty.m_61465_("south");
    public static final BooleanProperty f_52312_ = BooleanProperty.m_61465_("west");
    public static final BooleanProperty f_52313_ = BlockStateProperties.f_61362_;

    private final double half;

    /**
     * Takes one full width, halved into the post's half-width, where Minecraft's constructor takes
     * separate node and extension widths and heights plus a collision height; in this stub every
     * arm is as wide as the post and a full block high, so width 2 gives a post and arms spanning
     * 7 to 9 across.
     */
    protected CrossCollisionBlock(float width, Properties properties) {
        super(properties);
        this.half = width / 2.0;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double lo = 8 - half, hi = 8 + half;
        VoxelShape shape = Block.m_49796_(lo, 0, lo, hi, 16, hi);
        if (state.m_61143_(f_52309_)) shape = Shapes.m_83110_(shape, Block.m_49796_(lo, 0, 0, hi, 16, lo));
        if (state.m_61143_(f_52311_)) shape = Shapes.m_83110_(shape, Block.m_49796_(lo, 0, hi, hi, 16, 16));
        if (state.m_61143_(f_52312_)) shape = Shapes.m_83110_(shape, Block.m_49796_(0, 0, lo, lo, 16, hi));
        if (state.m_61143_(f_52310_)) shape = Shapes.m_83110_(shape, Block.m_49796_(hi, 0, lo, 16, 16, hi));
        return shape;
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(f_52313_) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_180 -> state.m_61124_(f_52309_, state.m_61143_(f_52311_)).m_61124_(f_52310_, state.m_61143_(f_52312_))
                    .m_61124_(f_52311_, state.m_61143_(f_52309_)).m_61124_(f_52312_, state.m_61143_(f_52310_));
            case COUNTERCLOCKWISE_90 -> state.m_61124_(f_52309_, state.m_61143_(f_52310_)).m_61124_(f_52310_, state.m_61143_(f_52311_))
                    .m_61124_(f_52311_, state.m_61143_(f_52312_)).m_61124_(f_52312_, state.m_61143_(f_52309_));
            case CLOCKWISE_90 -> state.m_61124_(f_52309_, state.m_61143_(f_52312_)).m_61124_(f_52310_, state.m_61143_(f_52309_))
                    .m_61124_(f_52311_, state.m_61143_(f_52310_)).m_61124_(f_52312_, state.m_61143_(f_52311_));
            default -> state;
        };
    }
}
