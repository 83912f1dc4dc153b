/*
 * Simulates a falling piece of debris. Each tick it applies gravity and drag and moves. On the
 * client it spawns trail particles; on the server it lands on touching ground, hitting a wall,
 * entering water or passing 600 ticks. Landing sets off an explosion that breaks blocks only when
 * allowed, drops an item stack chosen by the synced piece number, and removes the entity.
 */
package com.dravoro.metromanlives.satellite;

import com.dravoro.metromanlives.safety.WorldSafety;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Falling satellite debris: trails flame and smoke, explodes on landing
 * and drops one item stack depending on the piece.
 */
public class SatDebrisEntity extends Entity {
    /**
     * Piece number synced to clients. setPiece sets it after construction, and land reads it to
     * pick the drop.
     */
    private static final EntityDataAccessor<Integer> PIECE =
            SynchedEntityData.m_135353_(SatDebrisEntity.class, EntityDataSerializers.f_135028_);

    public SatDebrisEntity(EntityType<? extends SatDebrisEntity> type, Level level) { super(type, level); }

    @Override protected void m_8097_() { f_19804_.m_135372_(PIECE, 0); }

    void setPiece(int piece) { f_19804_.m_135381_(PIECE, piece); }
    public int piece() { return f_19804_.m_135370_(PIECE); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Each tick vertical speed drops by 0.04, then the whole velocity keeps 98.5%.
        Vec3 v = m_20184_().m_82520_(0, -0.04, 0).m_82490_(0.985);
        m_20256_(v);
        m_6478_(MoverType.SELF, v);
        // The client only draws particles; only the server decides when to land.
        if (m_9236_().f_46443_) {
            m_9236_().m_7106_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.3, m_20189_(), 0, 0.02, 0);
            m_9236_().m_7106_(f_19797_ % 2 == 0 ? ParticleTypes.f_123755_ : ParticleTypes.f_123762_,
                    m_20185_(), m_20186_() + 0.4, m_20189_(), 0, 0.05, 0);
        } else if (m_20096_() || f_19862_ || m_20069_() || f_19797_ > 600) {
            land((ServerLevel) m_9236_());
        }
    }

    private void land(ServerLevel level) {
        // Blocks are broken only when the world's explosion setting allows it and the debris is
        // not in water.
        boolean grief = WorldSafety.explosiveGrief(level) && !m_20069_();
        level.m_255391_(this, m_20185_(), m_20186_(), m_20189_(), 1.6f, grief,
                grief ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
        // Piece 0 drops a solar wing or 3 of one item at even odds. Pieces 1 and 2 drop 2 to 5,
        // piece 3 drops 2 to 4, and any other value drops 3 to 7.
        ItemStack recovery = switch (piece()) {
            case 0 -> f_19796_.m_188499_() ? new ItemStack(ModSatellite.SOLAR_WING.get())
                    : new ItemStack(Items.f_151052_, 3);
            case 1, 2 -> new ItemStack(Items.f_42587_, 2 + f_19796_.m_188503_(4));
            case 3 -> new ItemStack(Items.f_42451_, 2 + f_19796_.m_188503_(3));
            default -> new ItemStack(Items.f_42749_, 3 + f_19796_.m_188503_(5));
        };
        level.m_7967_(new ItemEntity(
                level, m_20185_(), m_20186_() + 0.5, m_20189_(), recovery));
        // Removing the entity ends ticking, so the landing effects happen once.
        m_146870_();
    }

    /**
     * Renders up to 600 blocks away by comparing squared distance.
     */
    @Override public boolean m_6783_(double d) { return d < 600 * 600; }
    /**
     * Nothing is saved, so a reloaded entity starts with piece 0.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
