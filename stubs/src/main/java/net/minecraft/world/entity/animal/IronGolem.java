// Stand-in for Minecraft 1.20.1's IronGolem (host): only the members this mod calls.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem implements NeutralMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    private boolean playerCreated;
    private int remainingPersistentAngerTime;
    @Nullable
    private UUID persistentAngerTarget;

    /**
     * Nothing in this stub sets the flag, so it stays false, unlike Minecraft, where a golem built
     * by a player reports true.
     */
    public boolean m_28876_() {
        return playerCreated;
    }

    @Override
    public void m_6825_() {
        this.remainingPersistentAngerTime = 20 * (20 + f_19796_.m_188503_(20));
    }

    @Override
    public void m_7870_(int ticks) {
        this.remainingPersistentAngerTime = ticks;
    }

    @Override
    public int m_6784_() {
        return remainingPersistentAngerTime;
    }

    @Override
    public void m_6925_(@Nullable UUID target) {
        this.persistentAngerTarget = target;
    }

    @Nullable
    @Override
    public UUID m_6120_() {
        return persistentAngerTarget;
    }
}
