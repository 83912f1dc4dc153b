// Stand-in for Minecraft 1.20.1's Display (host): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    private CompoundTag transformation = new CompoundTag();
    private int interpolationDuration;
    private int startInterpolation;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * Only these three values round-trip, kept as raw NBT; the real Display decodes the
     * transformation and also saves billboard, brightness, view range, shadow and size.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("transformation", 10)) transformation = tag.m_128469_("transformation").m_6426_();
        interpolationDuration = tag.m_128451_("interpolation_duration");
        startInterpolation = tag.m_128451_("start_interpolation");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("transformation", transformation.m_6426_());
        tag.m_128405_("interpolation_duration", interpolationDuration);
        tag.m_128405_("start_interpolation", startInterpolation);
    }

    public static class BlockDisplay extends Display {
        private CompoundTag blockState = new CompoundTag();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            if (tag.m_128425_("block_state", 10)) blockState = tag.m_128469_("block_state").m_6426_();
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128365_("block_state", blockState.m_6426_());
        }
    }
}
