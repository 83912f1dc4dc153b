// Stand-in for Minecraft 1.20.1's FlyingMob (host): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_7023_(Vec3 input) {
        if (!m_6109_()) return;
        m_19920_(0.02F, input);
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.91));
    }

    @Override
    public boolean m_6147_() {
        return false;
    }
}
