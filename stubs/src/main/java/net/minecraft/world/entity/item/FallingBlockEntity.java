// Stand-in for Minecraft 1.20.1's FallingBlockEntity (host): only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FallingBlockEntity extends Entity {
    private BlockState blockState;
    public int f_31942_;
    public boolean f_31943_ = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.f_20450_, level);
        this.blockState = state;
        m_6034_(x, y, z);
        m_20256_(Vec3.f_82478_);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
    }

    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(),
                pos.m_123343_() + 0.5, state);
        level.m_7471_(pos, false);
        level.m_7967_(entity);
        return entity;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        if (blockState == null || blockState.m_60795_()) {
            m_146870_();
            return;
        }
        f_31942_++;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        if (m_9236_().f_46443_) return;
        if (m_20096_()) {
            BlockPos at = m_20183_();
            // Lands only into air in this stub; Minecraft also places into replaceable blocks when
            // the block can survive there.
            if (m_9236_().m_8055_(at).m_60795_()) {
                m_9236_().m_7731_(at, blockState, 3);
            } else if (f_31943_) {
                m_19983_(new ItemStack(blockState.m_60734_()));
            }
            m_146870_();
        } else if (f_31942_ > 600) {
            if (f_31943_) m_19983_(new ItemStack(blockState.m_60734_()));
            m_146870_();
        }
        m_20256_(m_20184_().m_82490_(0.98));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The block state is not saved, so a loaded entity has none and discards itself on its
        // first tick; Minecraft saves it under BlockState.
        tag.m_128405_("Time", f_31942_);
        tag.m_128379_("DropItem", f_31943_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_31942_ = tag.m_128451_("Time");
        if (tag.m_128425_("DropItem", 99)) this.f_31943_ = tag.m_128471_("DropItem");
    }
}
