/*
 * Thrown projectile whose behaviour is chosen by the item stack it carries. On the client it
 * trails particles each tick; on the server an impact either releases unstable nanobots or starts
 * a nano swarm, and the projectile is then removed.
 */
package com.dravoro.metromanlives.nano;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** Thrown charge. On hit (block or entity) it starts a NanoSwarm, or releases UnstableNanobots for unstable canisters. */
public class NanoCharge extends ThrowableItemProjectile {
    /**
     * Used by the registered entity type factory whenever the entity is created or loaded from the
     * world.
     */
    public NanoCharge(EntityType<? extends NanoCharge> type, Level level) {
        super(type, level);
    }

    public NanoCharge(Level level, LivingEntity owner) {
        super(ModNano.NANO_CHARGE.get(), owner, level);
    }

    /**
     * Fallback item when no stack was set, so a charge without an item acts as a plain swarm
     * charge with radius 4 and hardness 10.
     */
    @Override
    protected Item m_7881_() {
        return ModNano.NANO_SWARM_CHARGE.get();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            boolean unstable = m_7846_().m_41720_() instanceof UnstableCanisterItem;
            // Three particles per client tick, each with random velocity components between -0.3
            // and 0.3.
            for (int i = 0; i < 3; i++)
                m_9236_().m_7106_(unstable ? NanoParticles.unstable() : NanoParticles.goo(),
                        m_20185_(), m_20186_(), m_20189_(),
                        (f_19796_.m_188500_() - .5) * .6, (f_19796_.m_188500_() - .5) * .6, (f_19796_.m_188500_() - .5) * .6);
        }
    }

    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        if (!m_9236_().f_46443_ && m_7846_().m_41720_() instanceof UnstableCanisterItem) {
            // unstable canisters release nanobots instead of a swarm
            UnstableNanobot.release((ServerLevel) m_9236_(), hit, m_19749_(), NanoTargets.blocks(m_7846_()));
            m_146870_();
            return;
        }
        if (!m_9236_().f_46443_) {
            // These defaults equal the swarm charge values and apply only when the carried item is
            // not a NanoChargeItem.
            int radius = 4;
            float hard = 10F;
            if (m_7846_().m_41720_() instanceof NanoChargeItem c) {
                radius = c.radius;
                hard = c.maxHardness;
            }
            NanoSwarm.start((ServerLevel) m_9236_(), hit.m_82450_(), radius, hard, m_19749_());
            m_146870_();
        }
    }
}
