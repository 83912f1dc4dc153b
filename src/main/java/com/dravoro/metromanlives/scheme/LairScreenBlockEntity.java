/*
 * Holds a screen's channel and an optional owner UUID. The channel is kept in the range 0 to 3 by
 * floorMod on every write and load. Both values are saved to the tag and restored on load, with a
 * missing Owner key loading as null.
 */
package com.dravoro.metromanlives.scheme;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A lair screen's channel (0 radar, 1 pulse, 2 scroll, 3 static) and owner, whose units the radar shows. */
public class LairScreenBlockEntity extends SyncedBlockEntity {

    static final int CHANNELS = 4;

    private int channel;
    @Nullable
    private UUID owner;

    public LairScreenBlockEntity(BlockPos pos, BlockState state) {
        super(ModScheme.SCREEN_BE.get(), pos, state);
    }

    public int channel() {
        return channel;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    void setChannel(int channel) {
        // floorMod keeps negatives in range too: -1 becomes 3, and 5 becomes 1.
        this.channel = Math.floorMod(channel, CHANNELS);
        sync();
    }

    void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        sync();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Channel", channel);
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Wrapping again on load means a tag holding an out-of-range channel, say 6, comes back as
        // 2.
        channel = Math.floorMod(tag.m_128451_("Channel"), CHANNELS);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
