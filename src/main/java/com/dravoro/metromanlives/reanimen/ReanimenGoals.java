/*
 * Three movement stances for a Reanimen, chosen by its order() value: 0 follows the owner, 1 holds
 * the post, 2 patrols. The shared base lets a stance run only while its order is set and the
 * entity is not busy, not flying and has no attack target, and it re-checks this every tick so a
 * change of order stops the stance at once. Guard and Patrol share the entity's post, which is
 * fixed lazily at its current block the first time either needs it. Patrol walks the path,
 * pathIndex and pathDir fields on the entity, which the controller fills through setPath.
 */
package com.dravoro.metromanlives.reanimen;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

/**
 * The stance goals of a Reanimen: follow the owner, stand guard at its post,
 * or patrol a route.
 */
final class ReanimenGoals {

    private ReanimenGoals() {}

    /** Base for a stance: runs while that order is given and the Reanimen is idle, grounded and has no target. */
    private abstract static class Order extends Goal {
        final ReanimenEntity r;
        private final int order;

        Order(ReanimenEntity r, int order) {
            this.r = r;
            this.order = order;
            // Claiming MOVE and LOOK keeps the goal selector from running these alongside other
            // goals that also claim them.
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return r.order() == order && !r.busy() && !r.flying()
                    && r.m_5448_() == null;
        }

        @Override
        public boolean m_8045_() {
            // Calls m_8036_ virtually, so Guard's distance check also decides when it stops.
            return m_8036_();
        }

        @Override
        public void m_8041_() {
            // Stopping navigation on exit keeps the entity from finishing a stale path after the
            // stance changes.
            r.m_21573_().m_26573_();
        }

        BlockPos post() {
            // Set lazily: whichever of Guard or Patrol asks first fixes the post at the current
            // block position.
            if (r.post == null) r.post = r.m_20183_();
            return r.post;
        }
    }

    /** Tail the owner, teleporting close when far behind. */
    static final class Follow extends Order {
        /**
         * repath counts down ticks between path updates; oldWaterCost holds the water malus to
         * restore on stop.
         */
        private int repath;
        private float oldWaterCost;

        Follow(ReanimenEntity r) { super(r, 0); }

        @Override
        public boolean m_8036_() {
            LivingEntity o = r.m_269323_();
            // Starts beyond 5 blocks (25 squared) but keeps going until within 3 blocks (9
            // squared), so the entity does not start and stop at a single boundary.
            return super.m_8036_() && o != null && !o.m_5833_()
                    && o.m_9236_() == r.m_9236_() && r.m_20280_(o) > 25.0;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity o = r.m_269323_();
            return super.m_8036_() && o != null && o.m_9236_() == r.m_9236_()
                    && r.m_20280_(o) > 9.0;
        }

        @Override
        public void m_8056_() {
            // Zero makes the first tick repath at once, since --repath then gives -1.
            repath = 0;
            oldWaterCost = r.m_21439_(BlockPathTypes.WATER);
            // Water costs nothing while following, so the path can cross water toward the owner;
            // stop puts the old value back.
            r.m_21441_(BlockPathTypes.WATER, 0.0f);
        }

        @Override
        public void m_8041_() {
            super.m_8041_();
            r.m_21441_(BlockPathTypes.WATER, oldWaterCost);
        }

        @Override
        public void m_8037_() {
            LivingEntity o = r.m_269323_();
            if (o == null) return;
            // Looks at the owner every tick, though paths are only recomputed every 10 ticks.
            r.m_21563_().m_24960_(o, 10.0f, r.m_8132_());
            if (--repath > 0) return;
            repath = 10;

            // Way too far: step in somewhere you can stand.
            if (r.m_20280_(o) > 24 * 24 && o.m_20096_()) {
                // Past 24 blocks (576 squared) with the owner on the ground, up to 10 random spots
                // within 2 blocks of the owner are tried. A spot counts if the block below is
                // solid and the entity's box fits there; if none fits, it falls back to walking.
                for (int i = 0; i < 10; i++) {
                    double x = o.m_20185_() + r.m_217043_().m_188503_(5) - 2;
                    double z = o.m_20189_() + r.m_217043_().m_188503_(5) - 2;
                    BlockPos at = BlockPos.m_274561_(x, o.m_20186_(), z);
                    if (r.m_9236_().m_8055_(at.m_7495_()).m_280296_()
                            && r.m_9236_().m_45756_(r, r.m_20191_().m_82386_(
                            x - r.m_20185_(), o.m_20186_() - r.m_20186_(), z - r.m_20189_()))) {
                        r.m_7678_(x, o.m_20186_(), z, r.m_146908_(), r.m_146909_());
                        r.m_21573_().m_26573_();
                        return;
                    }
                }
            }
            // Pathing to the entity rather than to a fixed point tracks a moving owner at each
            // repath.
            r.m_21573_().m_5624_(o, 1.15);
        }
    }

    /** Hold the post. Come back to it if knocked off. */
    static final class Guard extends Order {

        Guard(ReanimenEntity r) { super(r, 1); }

        @Override
        public boolean m_8036_() {
            // Starts only when farther than about 1.58 blocks (2.5 squared) from the post's
            // centre, so small nudges are ignored.
            return super.m_8036_() && r.m_20238_(Vec3.m_82539_(post())) > 2.5;
        }

        @Override
        public void m_8037_() {
            BlockPos p = post();
            // A new path is issued only when the last one is done, rather than every tick.
            if (r.m_21573_().m_26571_()) {
                r.m_21573_().m_26519_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, 1.0);
            }
        }
    }

    /** Walk the route: to a point, pause, on - to the end, then straight back. Without a route, roam around the post. */
    static final class Patrol extends Order {
        /**
         * wait is shared by both modes: it is the delay between roaming picks and also the pause
         * at each waypoint.
         */
        private int wait;

        Patrol(ReanimenEntity r) { super(r, 2); }

        @Override
        public void m_8037_() {
            if (r.path.isEmpty()) {
                // Free roam: wander around the post.
                if (r.m_21573_().m_26571_() && --wait <= 0) {
                    // The next roam comes in 60 to 139 ticks, to a random point 3 to 15 blocks
                    // from the post at the post's height.
                    wait = 60 + r.m_217043_().m_188503_(80);
                    BlockPos p = post();
                    double a = r.m_217043_().m_188500_() * Math.PI * 2;
                    double d = 3 + r.m_217043_().m_188500_() * 12;
                    r.m_21573_().m_26519_(p.m_123341_() + 0.5 + Math.cos(a) * d,
                            p.m_123342_(), p.m_123343_() + 0.5 + Math.sin(a) * d, 0.85);
                }
                return;
            }
            int n = r.path.size();
            // Clamps the index because setPath may have replaced the route with a shorter one.
            r.pathIndex = Math.max(0, Math.min(n - 1, r.pathIndex));
            BlockPos goal = r.path.get(r.pathIndex);
            if (r.m_20238_(Vec3.m_82539_(goal)) < 2.5) {
                // Stays near the point for 21 ticks (wait 0 to 20) before moving on.
                if (wait++ < 20) return;
                wait = 0;
                // Out-and-back: bounce at both ends, forever.
                if (n > 1) {
                    // Reverses at either end. Example with 3 points: at index 2 going +1, index 3
                    // is out of range, so the direction flips and the index becomes 1. A single
                    // point keeps it in place.
                    if (r.pathIndex + r.pathDir < 0 || r.pathIndex + r.pathDir >= n) r.pathDir = -r.pathDir;
                    r.pathIndex += r.pathDir;
                }
                goal = r.path.get(r.pathIndex);
            }
            if (r.m_21573_().m_26571_()) {
                r.m_21573_().m_26519_(goal.m_123341_() + 0.5, goal.m_123342_(), goal.m_123343_() + 0.5, 0.9);
            }
        }
    }
}
