// Stand-in for Minecraft 1.20.1's LeapAtTargetGoal (host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LeapAtTargetGoal extends Goal {
    private final Mob mob;
    private LivingEntity target;
    private final float yd;

    public LeapAtTargetGoal(Mob mob, float yd) {
        this.mob = mob;
        this.yd = yd;
        m_7021_(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_20160_()) return false;
        target = mob.m_5448_();
        if (target == null) return false;
        double d = mob.m_20280_(target);
        // The chance is one in 5 here; Minecraft rolls one in reducedTickDelay(5), which is 3.
        return d >= 4.0 && d <= 16.0 && mob.m_20096_() && mob.m_217043_().m_188503_(5) == 0;
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_20096_();
    }

    @Override
    public void m_8056_() {
        Vec3 motion = mob.m_20184_();
        Vec3 toward = new Vec3(target.m_20185_() - mob.m_20185_(), 0.0, target.m_20189_() - mob.m_20189_());
        if (toward.m_82556_() > 1.0E-7) toward = toward.m_82541_().m_82490_(0.4).m_82549_(motion.m_82490_(0.2));
        mob.m_20334_(toward.f_82479_, yd, toward.f_82481_);
    }
}
