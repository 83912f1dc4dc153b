/*
 * A visual entity with one synced byte, MOOD, which RaidHologramRenderer reads. It saves nothing
 * and builds its spawn packet from itself. On the branch where the level's f_46443_ flag is set, a
 * tick only emits blue dust; the other branch discards the entity once its age passes LIFE.
 */
package com.dravoro.metromanlives.scheme;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * Megamind's projected hologram. Lives LIFE ticks (~10s). All animation is
 * client-side render; the server just tracks age for cleanup.
 */
public class RaidHologramEntity extends Entity {

    public static final int LIFE = 200;

    private static final EntityDataAccessor<Byte> MOOD =
            SynchedEntityData.m_135353_(RaidHologramEntity.class, EntityDataSerializers.f_135027_);

    private static final DustParticleOptions BLUE =
            new DustParticleOptions(new Vector3f(0.35f, 0.75f, 1.0f), 2.5f);

    public RaidHologramEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Synced mood; 1 makes the projection sway. */
    public byte mood() {
        return this.f_19804_.m_135370_(MOOD);
    }

    /**
     * The int is narrowed to a byte, so setMood(256) stores 0.
     */
    void setMood(int mood) {
        this.f_19804_.m_135381_(MOOD, (byte) mood);
    }

    @Override
    protected void m_8097_() {
        // The starting value 0 means the projection does not sway until setMood(1) is called.
        this.f_19804_.m_135372_(MOOD, (byte) 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            // blue dust drifting down around the projection
            if (this.f_19797_ < LIFE - 20 && this.f_19796_.m_188503_(2) == 0) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2;
                double r = this.f_19796_.m_188500_() * 9;
                this.m_9236_().m_7106_(BLUE,
                        this.m_20185_() + Math.cos(a) * r,
                        this.m_20186_() + this.f_19796_.m_188500_() * 14 - 4,
                        this.m_20189_() + Math.sin(a) * r, 0.0, -0.05, 0.0);
            }
            return;
        }
        // The comparison is strict, so discarding happens on the first tick when the age exceeds
        // 200.
        if (this.f_19797_ > LIFE) {
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with 65536, the square of 256, so it is treated as a squared
        // distance with a limit of 256 blocks.
        return distance < 256 * 256;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
