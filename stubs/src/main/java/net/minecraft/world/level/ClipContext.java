// Stand-in for Minecraft 1.20.1's ClipContext (host): only the members this mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final ClipContext.Block block;
    private final ClipContext.Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        // The entity argument is ignored and the empty collision context is always used; the game
        // builds one from the entity when it is not null.
        this.collisionContext = CollisionContext.m_82749_();
    }

    public Vec3 m_45693_() { return to; }

    public Vec3 m_45702_() { return from; }

    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        return this.block.m_7544_(state, level, pos, this.collisionContext);
    }

    public VoxelShape m_45698_(FluidState state, BlockGetter level, BlockPos pos) {
        if (!this.fluid.m_45731_(state)) return Shapes.m_83040_();
        // Liquid height is always amount / 9 here; the game's fluid shape is a full block when the
        // same fluid lies above.
        return Shapes.m_83048_(0, 0, 0, 1, state.m_76186_() / 9.0F, 1);
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING;

        public VoxelShape m_7544_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return switch (this) {
                // FALLDAMAGE_RESETTING takes the collision shape and VISUAL the outline shape
                // here, unlike the game, which uses a block-tag test and the visual shape.
                case COLLIDER, FALLDAMAGE_RESETTING -> state.m_60742_(level, pos, ctx);
                case OUTLINE, VISUAL -> state.m_60651_(level, pos, ctx);
            };
        }
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        public boolean m_45731_(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.m_76170_();
                case ANY -> !state.m_76178_();
                case WATER -> state.m_164512_(net.minecraft.world.level.material.Fluids.f_76193_) || state.m_164512_(net.minecraft.world.level.material.Fluids.f_76192_);
            };
        }
    }
}
