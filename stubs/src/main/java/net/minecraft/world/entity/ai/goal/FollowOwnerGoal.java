// Stand-in for Minecraft 1.20.1's FollowOwnerGoal (host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private LivingEntity owner;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;
    private final boolean canFly;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance,
                           boolean canFly) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        this.canFly = canFly;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity o = tamable.m_269323_();
        // Only sitting blocks this here; Minecraft also refuses while the mob is leashed or
        // riding.
        if (o == null || o.m_5833_() || tamable.m_21827_() || tamable.m_20280_(o) < startDistance * startDistance) {
            return false;
        }
        this.owner = o;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return !tamable.m_21573_().m_26571_() && !tamable.m_21827_()
                && tamable.m_20280_(owner) > stopDistance * stopDistance;
    }

    @Override
    public void m_8056_() {
        // Minecraft also sets the water pathfinding malus to zero here.
        timeToRecalcPath = 0;
    }

    @Override
    public void m_8041_() {
        owner = null;
        tamable.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        tamable.m_21563_().m_24960_(owner, 10.0F, tamable.m_8132_());
        if (--timeToRecalcPath > 0) return;
        timeToRecalcPath = 10;
        if (tamable.m_20280_(owner) >= 144.0) teleportToOwner();
        else tamable.m_21573_().m_5624_(owner, speedModifier);
    }

    private void teleportToOwner() {
        BlockPos center = owner.m_20183_();
        Level level = tamable.m_9236_();
        for (int i = 0; i < 10; i++) {
            int x = center.m_123341_() + tamable.m_217043_().m_188503_(7) - 3;
            int y = center.m_123342_() + tamable.m_217043_().m_188503_(3) - 1;
            int z = center.m_123343_() + tamable.m_217043_().m_188503_(7) - 3;
            if (Math.abs(x - owner.m_20185_()) < 2.0 && Math.abs(z - owner.m_20189_()) < 2.0) continue;
            BlockPos pos = new BlockPos(x, y, z);
            // A spot needs only a solid floor (skipped when flying) and air at and above it in
            // this stub; Minecraft instead requires a walkable path node, rejects leaves below and
            // checks the mob's whole box for collisions.
            boolean floor = canFly || level.m_8055_(pos.m_7495_()).m_280296_();
            if (floor && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()) {
                tamable.m_7678_(x + 0.5, y, z + 0.5, tamable.m_146908_(), tamable.m_146909_());
                tamable.m_21573_().m_26573_();
                return;
            }
        }
    }
}
