// Stand-in for Minecraft 1.20.1's Shapes (host): only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    public static VoxelShape m_83048_(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (x0 > x1 || y0 > y1 || z0 > z1) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        if (x0 == x1 || y0 == y1 || z0 == z1) return EMPTY;
        return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }

    public static VoxelShape m_83064_(AABB box) {
        return m_83048_(box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_);
    }

    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        return m_83148_(a, b, BooleanOp.f_82695_);
    }

    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... rest) {
        VoxelShape out = first;
        for (VoxelShape s : rest) out = m_83110_(out, s);
        return out;
    }

    /**
     * Minecraft evaluates the op cell by cell over a voxel grid and merges the result, but this
     * stub only copies whole boxes, so any op true for (true, false) keeps all of a with nothing
     * of b cut out.
     */
    public static VoxelShape m_83148_(VoxelShape a, VoxelShape b, BooleanOp op) {
        List<AABB> out = new ArrayList<>();
        if (op.m_82701_(true, false)) out.addAll(a.m_83299_());
        if (op.m_82701_(false, true)) out.addAll(b.m_83299_());
        if (!op.m_82701_(true, false) && !op.m_82701_(false, true) && op.m_82701_(true, true)) {
            for (AABB x : a.m_83299_())
                for (AABB y : b.m_83299_())
                    if (x.m_82381_(y)) out.add(x.m_82323_(y));
        }
        return new VoxelShape(out);
    }
}
