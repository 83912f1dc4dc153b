// Stand-in for Minecraft 1.20.1's LargeFireball (host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * Explodes on the server with its power at each hit, and fire is always on, while the game ties
 * fire to the mob-griefing rule.
 */
public class LargeFireball extends Fireball {
    private final int explosionPower;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
        this.explosionPower = 1;
    }

    public LargeFireball(Level level, LivingEntity shooter, double xPower, double yPower, double zPower, int power) {
        super(EntityType.f_20463_, shooter, xPower, yPower, zPower, level);
        this.explosionPower = power;
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (!m_9236_().f_46443_) {
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), explosionPower, true,
                    Level.ExplosionInteraction.MOB);
        }
        super.m_6532_(result);
    }
}
