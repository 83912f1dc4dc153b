// Stand-in for Minecraft 1.20.1's SmallFireball (host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class SmallFireball extends Fireball {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, LivingEntity shooter, double xPower, double yPower, double zPower) {
        super(EntityType.f_20527_, shooter, xPower, yPower, zPower, level);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // Unlike Minecraft's small fireball, which also hurts the struck entity for 5 damage, this
        // override makes no damage call.
        if (!m_9236_().f_46443_ && !result.m_82443_().m_5825_()) result.m_82443_().m_20254_(5);
    }
}
