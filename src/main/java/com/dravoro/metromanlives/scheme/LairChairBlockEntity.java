/*
 * Holds the single facing angle of a lair chair, saving it under Yaw and reading it back on load.
 * LairChairBlock writes it once at placement through setYaw and reads it when seating a player.
 * LairChairRenderer turns the model by it.
 */
package com.dravoro.metromanlives.scheme;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** The lair chair's turn: the yaw its seat faces. */
public class LairChairBlockEntity extends SyncedBlockEntity {

    private float yaw;

    public LairChairBlockEntity(BlockPos pos, BlockState state) {
        super(ModScheme.CHAIR_BE.get(), pos, state);
    }

    float yaw() {
        return yaw;
    }

    void setYaw(float yaw) {
        this.yaw = yaw;
        sync();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("Yaw", yaw);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        yaw = tag.m_128457_("Yaw");
    }
}
