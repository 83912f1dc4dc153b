// Stand-in for Minecraft 1.20.1's WaterAvoidingRandomStrollGoal (host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Nullable
    @Override
    protected Vec3 m_7037_() {
        // Water is ignored here; Minecraft seeks land for a mob in water.
        Vec3 pos = super.m_7037_();
        if (pos == null) return null;
        return new Vec3(pos.f_82479_, f_25725_.m_20186_(), pos.f_82481_);
    }
}
