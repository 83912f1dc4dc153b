/*
 * Stores one optional owner UUID for a lair core, saved under Owner and restored on load.
 */
package com.dravoro.metromanlives.scheme;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The heart of a lair: remembers whose lair it is, so uplinks nearby serve that owner. */
public class LairCoreBlockEntity extends SyncedBlockEntity {

    @Nullable
    private UUID owner;

    public LairCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModScheme.CORE_BE.get(), pos, state);
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        sync();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // A null owner writes no Owner key at all, so the tag carries nothing for an unowned core.
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The key check makes a tag without Owner load as null, so an unowned core stays unowned
        // after a reload.
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
