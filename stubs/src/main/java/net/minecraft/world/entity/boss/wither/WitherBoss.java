// Stand-in for Minecraft 1.20.1's WitherBoss (host): only the members this mod calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster implements RangedAttackMob {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        // The skull starts at the body's eye and is never dangerous; Minecraft fires from a head's
        // position and rarely makes one dangerous.
        double dx = target.m_20185_() - m_20185_();
        double dy = target.m_20188_() - m_20188_();
        double dz = target.m_20189_() - m_20189_();
        WitherSkull skull = new WitherSkull(m_9236_(), this, dx, dy, dz);
        skull.m_6034_(m_20185_(), m_20188_(), m_20189_());
        m_9236_().m_7967_(skull);
    }
}
