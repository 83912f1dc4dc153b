// Stand-in for Minecraft 1.20.1's ThrowableProjectile (host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        // Unlike Minecraft, no gateway or portal check runs and no Forge projectile impact event
        // is posted, so no event listener can cancel this hit.
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        Vec3 motion = m_20184_();
        m_20343_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        m_20011_(m_142242_());
        m_37283_();
        float inertia = m_20069_() ? 0.8F : 0.99F;
        Vec3 slowed = motion.m_82490_(inertia);
        m_20334_(slowed.f_82479_, slowed.f_82480_ - (m_20068_() ? 0.0 : m_7139_()), slowed.f_82481_);
    }

    protected float m_7139_() {
        return 0.03F;
    }
}
