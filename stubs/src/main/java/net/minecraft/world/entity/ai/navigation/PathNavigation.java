// Stand-in for Minecraft 1.20.1's PathNavigation (host): only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    @Nullable
    private Vec3 target;
    @Nullable
    private Entity targetEntity;
    protected double f_26497_;
    private boolean canFloat;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /**
     * Always reports success with no path search here; Minecraft builds a path and returns false
     * when none is found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.f_26497_ = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        this.target = entity.m_20182_();
        this.targetEntity = entity;
        this.f_26497_ = speed;
        return true;
    }

    public void m_26573_() {
        this.target = null;
        this.targetEntity = null;
    }

    public boolean m_26571_() {
        return target == null;
    }

    public void m_7008_(boolean canFloat) {
        this.canFloat = canFloat;
    }

    protected boolean m_7632_() {
        return false;
    }

    /**
     * Steers straight at the target in this stub; Minecraft walks the nodes of a computed path.
     */
    public void m_7638_() {
        if (target == null) return;
        if (targetEntity != null) {
            if (targetEntity.m_213877_()) {
                m_26573_();
                return;
            }
            target = targetEntity.m_20182_();
        }
        double dx = target.f_82479_ - f_26494_.m_20185_();
        double dy = target.f_82480_ - f_26494_.m_20186_();
        double dz = target.f_82481_ - f_26494_.m_20189_();
        double reach = f_26494_.m_20205_() > 0.75F ? f_26494_.m_20205_() / 2.0F : 0.75F - f_26494_.m_20205_() / 2.0F;
        boolean vertical = m_7632_() ? Math.abs(dy) < reach + 0.5 : Math.abs(dy) < 1.5;
        if (dx * dx + dz * dz < reach * reach && vertical) {
            m_26573_();
            return;
        }
        f_26494_.m_21566_().m_6849_(target.f_82479_, target.f_82480_, target.f_82481_, f_26497_);
    }
}
