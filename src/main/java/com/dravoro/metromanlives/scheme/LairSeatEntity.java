package com.dravoro.metromanlives.scheme;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The lair chair's seat: an invisible marker entity the player rides.
 * On the server it drops its rider and removes itself once it has no
 * passenger or the block it stands in is no longer a lair chair.
 */
public class LairSeatEntity extends Entity {

    public LairSeatEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Set so the seat never collides while it sits inside the chair block.
        this.f_19794_ = true;
        this.m_6842_(true);
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // Without this grace period the seat would remove itself before the rider is attached,
        // because the passenger list starts empty.
        if (f_19797_ <= 2) return; // give the rider a couple of ticks to mount
        if (m_20197_().isEmpty()
                || !m_9236_().m_8055_(m_20183_()).m_60713_(ModScheme.LAIR_CHAIR.get())) {
            // Rider gone or chair removed: drop the rider and remove the seat.
            m_20153_();
            m_146870_();
        }
    }

    @Override
    public boolean m_142391_() {
        // Not saved with the chunk; a reload never brings back a riderless seat.
        return false;
    }

    @Override
    public Vec3 m_7688_(LivingEntity p) {
        // Rider is placed 0.7 above the seat entity's position.
        return m_20182_().m_82520_(0, 0.7, 0);
    }

    @Override
    public double m_6048_() {
        return 0.0;
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
