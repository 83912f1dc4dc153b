// Stand-in for Create's KineticBlockEntity (host): only the members this mod calls.
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Holds the speed the kinetic network gives it; the host sets it with setSpeed. */
public class KineticBlockEntity extends BlockEntity {
    protected float speed;
    protected boolean overStressed;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getSpeed() {
        return overStressed ? 0 : speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isOverStressed() {
        return overStressed;
    }

    public void setOverStressed(boolean overStressed) {
        this.overStressed = overStressed;
    }

    /**
     * Empty in this stub; Create's tick also ticks the entity's behaviours and keeps its kinetic
     * network up to date.
     */
    public void tick() {}

    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }

    protected void write(CompoundTag tag, boolean clientPacket) {
        tag.m_128350_("Speed", speed);
    }

    protected void read(CompoundTag tag, boolean clientPacket) {
        speed = tag.m_128457_("Speed");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        write(tag, false);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        read(tag, false);
    }
}
