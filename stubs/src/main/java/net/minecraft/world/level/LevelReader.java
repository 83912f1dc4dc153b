// Stand-in for Minecraft 1.20.1's LevelReader (host): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Declares the height, chunk and collision queries; several defaults are simpler here than in
 * Minecraft.
 */
public interface LevelReader extends BlockAndTintGetter {
    int m_6924_(Heightmap.Types type, int x, int z);

    boolean m_7232_(int chunkX, int chunkZ);

    boolean m_5776_();

    DimensionType m_6042_();

    WorldBorder m_6857_();

    <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry);

    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), this.m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /**
     * Uses the motion-blocking heightmap, where Minecraft compares the sky light level instead.
     */
    default boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= this.m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_());
    }

    default boolean m_46805_(BlockPos pos) { return this.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /**
     * Only living entities that are not removed count as obstructions here, where Minecraft counts
     * any entity that blocks building, such as boats.
     */
    default boolean m_45752_(BlockState state, BlockPos pos, CollisionContext ctx) {
        VoxelShape shape = state.m_60742_(this, pos, ctx);
        if (shape.m_83281_()) return true;
        if (!(this instanceof EntityGetter entities)) return true;
        for (AABB box : shape.m_83299_()) {
            AABB moved = box.m_82338_(pos);
            for (Entity e : entities.m_6249_(null, moved, x -> true)) {
                if (!e.m_213877_() && e instanceof net.minecraft.world.entity.LivingEntity) return false;
            }
        }
        return true;
    }

    default boolean m_45786_(Entity entity) { return this.m_45756_(entity, entity.m_20191_()); }

    /**
     * Tests block collision shapes only and ignores the entity, where Minecraft also tests entity
     * collisions and the world border.
     */
    default boolean m_45756_(@javax.annotation.Nullable Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.f_82288_ - 1.0E-7) - 1, x1 = (int) Math.floor(box.f_82291_ + 1.0E-7) + 1;
        int y0 = (int) Math.floor(box.f_82289_ - 1.0E-7) - 1, y1 = (int) Math.floor(box.f_82292_ + 1.0E-7) + 1;
        int z0 = (int) Math.floor(box.f_82290_ - 1.0E-7) - 1, z1 = (int) Math.floor(box.f_82293_ + 1.0E-7) + 1;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    p.m_122178_(x, y, z);
                    BlockState state = this.m_8055_(p);
                    if (state.m_60795_()) continue;
                    for (AABB b : state.m_60812_(this, p).m_83299_()) {
                        if (b.m_82338_(p).m_82381_(box)) return false;
                    }
                }
            }
        }
        return true;
    }
}
