// Stand-in for Minecraft 1.20.1's WaterAvoidingRandomFlyingGoal (host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Nullable
    @Override
    protected Vec3 m_7037_() {
        // A raw box offset here; Minecraft searches hover or air spots ahead of the mob.
        return new Vec3(f_25725_.m_20185_() + f_25725_.m_217043_().m_188503_(17) - 8,
                f_25725_.m_20186_() + f_25725_.m_217043_().m_188503_(7) - 2,
                f_25725_.m_20189_() + f_25725_.m_217043_().m_188503_(17) - 8);
    }
}
