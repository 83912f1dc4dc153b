// Stand-in for Minecraft 1.20.1's Fluids (host): only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid() {
        @Override
        protected BlockState m_5804_(FluidState state) { return Blocks.f_50016_.m_49966_(); }

        @Override
        public String toString() { return "minecraft:empty"; }
    };
    public static final FlowingFluid f_76192_ = new Liquid("flowing_water", false, true);
    public static final FlowingFluid f_76193_ = new Liquid("water", true, true);
    public static final FlowingFluid f_76194_ = new Liquid("flowing_lava", false, false);
    public static final FlowingFluid f_76195_ = new Liquid("lava", true, false);

    static {
        Fluid.bindTag(FluidTags.f_13131_, java.util.List.of(f_76193_, f_76192_));
        Fluid.bindTag(FluidTags.f_13132_, java.util.List.of(f_76195_, f_76194_));
    }

    private static final class Liquid extends FlowingFluid {
        private final String name;
        private final boolean source;
        private final boolean water;

        Liquid(String name, boolean source, boolean water) {
            this.name = name;
            this.source = source;
            this.water = water;
        }

        @Override
        public Fluid m_5615_() { return water ? f_76193_ : f_76195_; }

        @Override
        public Fluid m_5613_() { return water ? f_76192_ : f_76194_; }

        @Override
        protected boolean m_7444_() { return source; }

        @Override
        protected BlockState m_5804_(FluidState state) {
            BlockState block = (water ? Blocks.f_49990_ : Blocks.f_49991_).m_49966_();
            // Unlike Minecraft, a falling state always gives level 8, even for a source, and other
            // non-source levels are clamped to 1 to 7. Minecraft adds 8 to eight minus the amount,
            // so amount 7 falling gives 9 there.
            int level = source ? 0 : Math.max(1, Math.min(7, 8 - state.m_76186_()));
            return state.falling() ? block.m_61124_(LiquidBlock.f_54688_, 8) : block.m_61124_(LiquidBlock.f_54688_, level);
        }

        @Override
        public String toString() { return "minecraft:" + name; }
    }
}
