// Stand-in for Minecraft 1.20.1's ProjectileUtil (host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Finds what a moving entity strikes. It traces blocks along one step of motion, then picks the
 * nearest entity whose box, grown by 0.3 or by its pick radius, the shortened segment crosses. The
 * variant with a maximum distance also counts boxes that already hold the start point, at distance
 * zero, and takes same-vehicle entities only at that distance.
 */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.m_20184_();
        Level level = projectile.m_9236_();
        Vec3 from = projectile.m_20182_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        HitResult entityHit = m_37304_(level, projectile, from, to,
                projectile.m_20191_().m_82369_(motion).m_82400_(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter,
                                           double maxDistanceSqr) {
        Level level = shooter.m_9236_();
        double best = maxDistanceSqr;
        Entity bestEntity = null;
        Vec3 bestPos = null;
        for (Entity e : level.m_6249_(shooter, box, filter)) {
            AABB bb = e.m_20191_().m_82400_(e.m_6143_());
            Optional<Vec3> clip = bb.m_82371_(from, to);
            if (bb.m_82390_(from)) {
                if (best >= 0.0) {
                    bestEntity = e;
                    bestPos = clip.orElse(from);
                    best = 0.0;
                }
            } else if (clip.isPresent()) {
                double d = from.m_82557_(clip.get());
                if (d < best || best == 0.0) {
                    if (e.m_20201_() == shooter.m_20201_()) {
                        if (best == 0.0) {
                            bestEntity = e;
                            bestPos = clip.get();
                        }
                    } else {
                        bestEntity = e;
                        bestPos = clip.get();
                        best = d;
                    }
                }
            }
        }
        return bestEntity == null ? null : new EntityHitResult(bestEntity, bestPos);
    }

    @Nullable
    public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box,
                                           Predicate<Entity> filter) {
        return m_150175_(level, shooter, from, to, box, filter, 0.3F);
    }

    @Nullable
    public static EntityHitResult m_150175_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box,
                                            Predicate<Entity> filter, float inflate) {
        double best = Double.MAX_VALUE;
        Entity bestEntity = null;
        for (Entity e : level.m_6249_(shooter, box, filter)) {
            Optional<Vec3> clip = e.m_20191_().m_82400_(inflate).m_82371_(from, to);
            if (clip.isPresent()) {
                double d = from.m_82557_(clip.get());
                if (d < best) {
                    bestEntity = e;
                    best = d;
                }
            }
        }
        return bestEntity == null ? null : new EntityHitResult(bestEntity);
    }
}
