/*
 * Base for the satellite block entities: it marks changes and pushes them to clients. sync() marks
 * the entity changed and, only when a level is attached and its f_46443_ flag is false, sends a
 * block update. The overridden update tag and packet then make that update carry the entity's
 * saved data.
 */
package com.dravoro.metromanlives.satellite;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Shared block-entity sync plumbing for the satellite blocks. */
abstract class SatBlockEntity extends BlockEntity {

    SatBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Persist + push state to clients. */
    void sync() {
        this.m_6596_();
        // Old and new states are the same, so only the entity data is resent; flag 3 both notifies
        // neighbours and sends the update to clients.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    @Override
    public CompoundTag m_5995_() { // so block updates carry our NBT
        // Built by m_187482_, so whatever the entity saves is what clients receive.
        return this.m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet is made from this entity, so it carries the tag above.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
