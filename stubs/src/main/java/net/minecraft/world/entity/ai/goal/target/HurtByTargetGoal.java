// Stand-in for Minecraft 1.20.1's HurtByTargetGoal (host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class HurtByTargetGoal extends TargetGoal {
    private static final TargetingConditions HURT_BY_TARGETING = TargetingConditions.m_148353_().m_148355_();
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        int ts = f_26135_.m_21213_();
        LivingEntity attacker = f_26135_.m_21188_();
        if (ts == timestamp || attacker == null) return false;
        for (Class<?> type : toIgnoreDamage) {
            if (type.isAssignableFrom(attacker.getClass())) return false;
        }
        return m_26150_(attacker, HURT_BY_TARGETING);
    }

    /**
     * The class list is dropped in this stub; Minecraft stores it and leaves mobs of those classes
     * out of the alert.
     */
    public HurtByTargetGoal m_26044_(Class<?>... reinforcements) {
        this.alertSameType = true;
        return this;
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26135_.m_21188_());
        this.f_26137_ = f_26135_.m_5448_();
        this.timestamp = f_26135_.m_21213_();
        this.f_26138_ = 300;
        if (alertSameType && f_26137_ != null) {
            double range = m_7623_();
            for (Mob other : f_26135_.m_9236_().m_6443_(f_26135_.getClass(),
                    f_26135_.m_20191_().m_82377_(range, 10.0, range), m -> true)) {
                // For a tamed mob, Minecraft also alerts only others sharing its owner.
                if (other != f_26135_ && other.m_5448_() == null && !other.m_7307_(f_26137_)) other.m_6710_(f_26137_);
            }
        }
        super.m_8056_();
    }
}
