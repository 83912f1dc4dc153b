// Stand-in for Minecraft 1.20.1's WitherSkull (host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class WitherSkull extends AbstractHurtingProjectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    public WitherSkull(Level level, LivingEntity shooter, double xPower, double yPower, double zPower) {
        super(EntityType.f_20498_, shooter, xPower, yPower, zPower, level);
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Unlike Minecraft's wither skull, nothing here hurts a struck entity or gives it the
        // Wither effect.
        if (!m_9236_().f_46443_) {
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), 1.0F, false, Level.ExplosionInteraction.MOB);
        }
        super.m_6532_(result);
    }
}
