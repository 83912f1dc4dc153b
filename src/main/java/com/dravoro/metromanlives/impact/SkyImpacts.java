package com.dravoro.metromanlives.impact;

import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Sky-delivered impacts, built on the MeteorImpact job system.
 *
 * crater() only leaves the scar: a real crater when griefing is allowed,
 * otherwise a ghost crater. meteor() is the full impact: damage, crater,
 * shock zone and client FX.
 */
public final class SkyImpacts {
    private SkyImpacts() {
    }

    /** Queues a real crater, or a ghost crater when griefing is off or the world forbids it. */
    public static void crater(ServerLevel level, BlockPos center, float radius, double drop, @Nullable Entity cause,
            boolean grief) {
        // The seed is drawn before the branch, so both crater kinds get one and every call takes
        // exactly one value from the level's random.
        long seed = level.f_46441_.m_188505_();
        // A crater mode of 2 forces the ghost crater even when grief is true.
        if (!grief || WorldSafety.craterMode(level) == WorldSafety.CRATER_COSMETIC)
            MeteorImpact.addJob(new GhostCrater(level, center, radius, level.m_8055_(center), seed));
        else
            MeteorImpact.addJob(new CraterJob(level, center, WorldSafety.craterRadius(level, radius), drop,
                    MeteorImpact.nuke(drop), seed, WorldSafety.guard(level, cause)));
    }

    /** The full impact: damage, crater, shock zone and FX. */
    public static void meteor(ServerLevel level, BlockPos center, double drop, @Nullable Entity cause,
            boolean grief) {
        // The radius, nuke power and shock radius all come from drop, so one drop value sizes the
        // whole impact.
        float radius = MeteorImpact.radius(drop);
        float nuke = MeteorImpact.nuke(drop);
        float shock = MeteorImpact.shockRadius(radius, nuke);
        Vec3 c = Vec3.m_82512_(center);
        // Read before crater() is queued, so the FX get the block that was at the center.
        BlockState below = level.m_8055_(center);

        // Damage first, while everything is still there to hit.
        hurt(level, cause, c, drop, shock, nuke);

        // The grief flag is passed through, so the full impact obeys the same ghost-crater rule.
        crater(level, center, radius, drop, cause, grief);

        // Only the power above 0.30 feeds the zone. For example, nuke 0.5 starts a zone with 0.2.
        if (nuke > 0.30F)
            MegaImpact.startZone(level, center, shock, nuke - 0.30F);
        ImpactNet.sendFx(level, c, radius, (float) drop, shock, below);
    }

    /** Starts a fallout zone with no extra nuke power. */
    public static void fallout(ServerLevel level, BlockPos center, float shock) {
        MegaImpact.startZone(level, center, shock, 0.0F);
    }

    /** Damage and knockback fall off with distance from the center out to the shock radius. */
    private static void hurt(ServerLevel level, @Nullable Entity cause, Vec3 c, double drop, float shock,
            float nuke) {
        // For example, drop 500 gives hit 14, which is the damage at the very center.
        double hit = 4.0D + 0.020D * drop;
        // For example, drop 1500 gives 1.8. The cap of 5 is reached at drop 6300.
        double blast = Math.min(5.0D, 0.8D + drop / 1500.0D);
        // Items, falling blocks and XP orbs are neither hurt nor flung.
        List<Entity> inRange = level.m_6249_((Entity) null, new AABB(c, c).m_82400_(shock),
                e -> e.m_6084_() && !(e instanceof ItemEntity)
                        && !(e instanceof FallingBlockEntity)
                        && !(e instanceof ExperienceOrb));
        // The cause is both the direct and the indirect source, and may be null.
        DamageSource src = level.m_269111_().m_269036_(cause, cause);
        for (Entity e : inRange) {
            double d = e.m_20182_().m_82554_(c);
            // The search box is a cube, so its corners beyond the shock sphere are dropped here.
            // Players for which either check holds are neither hurt nor pushed.
            if (d > shock || e instanceof Player p && (p.m_7500_() || p.m_5833_()))
                continue;
            // f is 1 at the center and falls to 0 at the shock radius.
            double f = 1.0D - d / shock;
            if (e instanceof LivingEntity le) {
                // The power of 1.5 makes damage fall faster than linearly. At f 0.5 a hit of 14
                // deals about 4.9. With nuke 0.5 the fire value is 9.
                le.m_6469_(src, (float) (hit * Math.pow(f, 1.5D)));
                // only a nuclear impact sets anything alight, and only near the center
                if (nuke > 0.0F && f > 0.25D)
                    le.m_20254_((int) (4.0F + 10.0F * nuke));
            }
            // Push away from the center horizontally, plus an upward pop.
            Vec3 away = e.m_20182_().m_82546_(c);
            // Y is dropped so the push direction is horizontal only.
            Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_);
            // Right at the center there is no horizontal direction; push along +X instead.
            if (flat.m_82556_() < 1.0e-4D)
                flat = new Vec3(1, 0, 0);
            // Normalised so the push strength is k whatever the distance.
            flat = flat.m_82541_();
            // For example, f 0.5 and blast 1.8 give k 0.9: a push of 0.9 outward and a pop of 0.61
            // upward.
            double k = f * blast;
            // Cap the upward pop.
            e.m_20256_(e.m_20184_().m_82520_(flat.f_82479_ * k, Math.min(3.0, 0.25 + 0.40 * k), flat.f_82481_ * k));
            e.f_19864_ = true;
        }
    }
}
