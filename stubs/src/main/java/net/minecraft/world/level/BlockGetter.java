// Stand-in for Minecraft 1.20.1's BlockGetter (host): only the members this mod calls.
package net.minecraft.world.level;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);

    FluidState m_6425_(BlockPos pos);

    default <T extends BlockEntity> Optional<T> m_141902_(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = this.m_7702_(pos);
        return be != null && be.m_58903_() == type ? Optional.of(type.m_58949_(this, pos)) : Optional.empty();
    }

    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_();
        Vec3 to = ctx.m_45693_();
        Vec3 delta = to.m_82546_(from);
        Direction missFace = Direction.m_122372_(delta.f_82479_, delta.f_82480_, delta.f_82481_).m_122424_();
        BlockHitResult miss = BlockHitResult.m_82426_(to, missFace, BlockPos.m_274446_(to));
        if (from.equals(to)) return miss;
        int x = Mth.m_14107_(from.f_82479_), y = Mth.m_14107_(from.f_82480_), z = Mth.m_14107_(from.f_82481_);
        int ex = Mth.m_14107_(to.f_82479_), ey = Mth.m_14107_(to.f_82480_), ez = Mth.m_14107_(to.f_82481_);
        int sx = Integer.signum(ex - x), sy = Integer.signum(ey - y), sz = Integer.signum(ez - z);
        double dx = delta.f_82479_, dy = delta.f_82480_, dz = delta.f_82481_;
        double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tmx = dx == 0 ? Double.MAX_VALUE : tdx * (dx > 0 ? 1.0 - (from.f_82479_ - x) : from.f_82479_ - x);
        double tmy = dy == 0 ? Double.MAX_VALUE : tdy * (dy > 0 ? 1.0 - (from.f_82480_ - y) : from.f_82480_ - y);
        double tmz = dz == 0 ? Double.MAX_VALUE : tdz * (dz > 0 ? 1.0 - (from.f_82481_ - z) : from.f_82481_ - z);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int steps = Math.abs(ex - x) + Math.abs(ey - y) + Math.abs(ez - z) + 1;
        for (int i = 0; i <= steps; i++) {
            cursor.m_122178_(x, y, z);
            BlockHitResult hit = clipVoxel(ctx, cursor.m_7949_(), from, to);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tmx < tmy && tmx < tmz) {
                x += sx;
                tmx += tdx;
            } else if (tmy < tmz) {
                y += sy;
                tmy += tdy;
            } else {
                z += sz;
                tmz += tdz;
            }
        }
        return miss;
    }

    private BlockHitResult clipVoxel(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = this.m_8055_(pos);
        FluidState fluid = this.m_6425_(pos);
        BlockHitResult block = clipShape(ctx.m_45694_(state, this, pos), pos, from, to);
        BlockHitResult liquid = clipShape(ctx.m_45698_(fluid, this, pos), pos, from, to);
        if (block == null) return liquid;
        if (liquid == null) return block;
        return from.m_82557_(block.m_82450_()) <= from.m_82557_(liquid.m_82450_()) ? block : liquid;
    }

    @Nullable
    private static BlockHitResult clipShape(VoxelShape shape, BlockPos pos, Vec3 from, Vec3 to) {
        if (shape.m_83281_()) return null;
        Vec3 best = null;
        AABB bestBox = null;
        for (AABB box : shape.m_83299_()) {
            AABB moved = box.m_82338_(pos);
            Optional<Vec3> hit = moved.m_82371_(from, to);
            // When from lies inside a box the hit point returned is from itself; the game's
            // VoxelShape clip tests, and returns, a point 0.001 of the ray further along.
            if (moved.m_82390_(from)) {
                return new BlockHitResult(from, Direction.m_122372_(from.f_82479_ - to.f_82479_, from.f_82480_ - to.f_82480_, from.f_82481_ - to.f_82481_), pos, true);
            }
            if (hit.isPresent() && (best == null || from.m_82557_(hit.get()) < from.m_82557_(best))) {
                best = hit.get();
                bestBox = moved;
            }
        }
        if (best == null) return null;
        return new BlockHitResult(best, faceOf(bestBox, best), pos, false);
    }

    /**
     * The face is inferred from which side of the box the hit point lies on, tested west, east,
     * down, up, north, else south, so a hit on an edge or corner takes the first match, while the
     * game's box clip reports the plane the ray actually crossed.
     */
    private static Direction faceOf(AABB box, Vec3 p) {
        double e = 1.0E-7;
        if (Math.abs(p.f_82479_ - box.f_82288_) < e) return Direction.WEST;
        if (Math.abs(p.f_82479_ - box.f_82291_) < e) return Direction.EAST;
        if (Math.abs(p.f_82480_ - box.f_82289_) < e) return Direction.DOWN;
        if (Math.abs(p.f_82480_ - box.f_82292_) < e) return Direction.UP;
        if (Math.abs(p.f_82481_ - box.f_82290_) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }
}
