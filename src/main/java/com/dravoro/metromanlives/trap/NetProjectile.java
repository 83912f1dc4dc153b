/*
 * Models the flying net, which carries a net item stack and decides what happens on impact only
 * when its level's f_46443_ is false. If it hits a LivingEntity that is not an ArmorStand and not
 * flagged by m_5833_, it calls Traps.ensnare with the carried NetType and the m_19749_ result,
 * then removes itself. Any other entity hit, and every block hit, goes to dropNet, which shows
 * item particles, plays a sound, drops one net and removes the projectile.
 */
package com.dravoro.metromanlives.trap;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The thrown net. On impact it ensnares the {@link LivingEntity} it struck (not armor stands or spectators);
 * otherwise it drops back as an item you can pick up.
 */
public class NetProjectile extends ThrowableItemProjectile {

    public NetProjectile(EntityType<? extends NetProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * NetItem and NetLauncherItem use this constructor, then set the carried stack and motion
     * before adding the projectile to the level.
     */
    public NetProjectile(Level level, LivingEntity shooter) {
        super(ModTraps.NET_PROJECTILE.get(), shooter, level);
    }

    public NetProjectile(Level level, double x, double y, double z) {
        super(ModTraps.NET_PROJECTILE.get(), x, y, z, level);
    }

    @Override
    protected Item m_7881_() {
        // Default item when no stack was set; netType falls back to COPPER the same way.
        return ModTraps.net(NetType.COPPER);
    }

    /** The {@link NetType} of the carried net item, copper if it isn't a net. */
    public NetType netType() {
        // A carried item that is not a NetItem reads as COPPER, so an unset projectile still
        // ensnares with copper values.
        return m_7846_().m_41720_() instanceof NetItem n ? n.type : NetType.COPPER;
    }

    @Override
    protected float m_7139_() {
        // Both thrown and launched nets use this class, so changing 0.04F changes both.
        return 0.04F;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // super runs on every side first; the checks after it act only where f_46443_ is false.
        super.m_5790_(result);
        if (m_9236_().f_46443_) return;
        if (result.m_82443_() instanceof LivingEntity le && !(le instanceof ArmorStand) && !le.m_5833_()) {
            Traps.ensnare(le, netType(), m_19749_());
            m_146870_();
        } else {
            dropNet();
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (!m_9236_().f_46443_) {
            dropNet();
        }
    }

    private void dropNet() {
        // Both callers reach this only when f_46443_ is false, and the cast to ServerLevel relies
        // on that.
        ServerLevel sl = (ServerLevel) m_9236_();
        sl.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, m_7846_()),
                m_20185_(), m_20186_(), m_20189_(), 8, 0.2, 0.2, 0.2, 0.05);
        m_5496_(SoundEvents.f_11743_, 0.8F, 1.2F);
        // Exactly one net is dropped, whatever the carried stack's count.
        m_19983_(m_7846_().m_255036_(1));
        m_146870_();
    }
}
