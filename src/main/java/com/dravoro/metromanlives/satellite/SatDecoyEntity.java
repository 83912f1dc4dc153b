package com.dravoro.metromanlives.satellite;

import com.dravoro.metromanlives.engineer.TotalControl;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A stand-in body left behind by an operator while their view is elsewhere. It carries the
 * owner's UUID, passes any hit on to the owner's satellite view and total-control links, and
 * removes itself once neither of them still uses it.
 */
public class SatDecoyEntity extends Entity {

    /**
     * Synced to clients because the decoy renderer picks its skin from this UUID.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(SatDecoyEntity.class, EntityDataSerializers.f_135041_);

    public SatDecoyEntity(EntityType<? extends SatDecoyEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(OWNER, Optional.empty());
    }

    /**
     * Copies the player's position and facing, with the pitch forced to zero.
     */
    public void setup(ServerPlayer p) {
        f_19804_.m_135381_(OWNER, Optional.of(p.m_20148_())); // the skin keys off this
        m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0);
        m_5616_(p.m_6080_());
    }

    public Optional<UUID> owner() {
        return f_19804_.m_135370_(OWNER);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && f_19797_ % 20 == 0) {
            // Once a second on the server: dissolve when there is no owner, or when neither the
            // satellite view nor total control still uses this decoy for that owner.
            Optional<UUID> o = owner();
            // A decoy that never got setup() has no owner and is removed at the first check.
            // Removal waits for both SatView and TotalControl to stop using it.
            if (o.isEmpty() || (!SatView.decoyInUse(this, o.get()) && !TotalControl.decoyInUse(this, o.get()))) {
                m_146870_();
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Rejected sources return false. Every other hit returns true, on the client too, but only
        // the server passes it on. The decoy loses nothing itself.
        if (m_6673_(source)) return false;
        if (m_9236_() instanceof ServerLevel sl) {
            // Hand the blow to both link types; each decides whether it concerns the owner.
            owner().ifPresent(id -> {
                SatView.decoyHit(sl, id, source, amount);
                TotalControl.decoyHit(sl, id, source, amount);
            });
        }
        return true;
    }

    // Can be targeted and hit while it exists.
    @Override public boolean m_6087_() { return !m_213877_(); }

    // Nothing is saved.
    @Override protected void m_7378_(CompoundTag tag) {}
    /**
     * Because the owner isn't saved, a reloaded decoy has no owner and removes itself within a
     * second.
     */
    @Override protected void m_7380_(CompoundTag tag) {}
}
