package com.dravoro.metromanlives.impact;

import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Meteor-impact falls: a tagged player who lands after a long enough drop craters the ground and
 * damages and knocks back nearby entities. Also provides the mech and boss slam hooks.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class MeteorImpact {

    private MeteorImpact() {}

    static final String TAG_FLYING = "mm_flying";

    static final double MIN_DROP = 100;
    static final double MAX_DROP = 10000;
    /**
     * Effective drop cap by impact tier: tier 3 allows the full 10000, tier 2 stops at 2500, and
     * tiers 1 or 0 stop at 500.
     */
    static double cap(int tier) { return tier >= 3 ? MAX_DROP : (tier == 2 ? 2500 : 500); }
    static final double MECH_MIN_DROP = 50;
    static final double MECH_MAX_DROP = 10000;
    static final float MECH_SIZE = 1.1f;

    static int tier(Player p) {
        Set<String> t = p.m_19880_();
        if (t.contains("mm_impact3")) return 3;
        if (t.contains("mm_impact2")) return 2;
        if (t.contains("mm_impact1")) return 1;
        return 0;
    }
    /**
     * Crater radius grows sublinearly with the drop, so a 100-block drop gives 3.0, and 1000
     * blocks gives about 13.8.
     */
    static float radius(double d)   { return (float) (3.0 * Math.pow(d / 100.0, 0.664)); }
    /**
     * Nuke factor is 0 up to a 2500 drop and ramps linearly to 1 at 10000, so a 6250 drop gives
     * 0.5.
     */
    static float nuke(double d)     { return (float) Math.max(0, Math.min(1, (d - 2500) / 7500)); }
    /**
     * Shock reaches 1.6x the crater radius with no nuke and 3.0x at full nuke.
     */
    static float shockRadius(float r, float n) { return r * (1.6f + 1.4f * n); }

    /** Highest Y reached while airborne, kept per player. */
    private static final Map<UUID, Double> peaks = new HashMap<>();

    static final ResourceKey<DamageType> IMPACT = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("metromanlives", "meteor_impact"));
    static final ResourceKey<DamageType> RECOIL = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("metromanlives", "meteor_recoil"));


    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        UUID id = p.m_20148_();
        int tier = tier(p);
        // Only tagged players are tracked. Tracking is dropped while they cannot ground-slam:
        // flagged as flying, creative flying, elytra gliding, riding, spectating, or cushioned by water, lava or a climbable.
        boolean flyingSafe = p.m_19880_().contains(TAG_FLYING) || p.m_150110_().f_35935_
                || p.m_21255_() || p.m_20159_() || p.m_5833_();
        boolean cushioned = p.m_20069_() || p.m_20077_() || p.m_6147_();
        // Clearing the peak whenever tracking is suspended means a fall only counts from the last
        // moment the player was eligible and airborne.
        if (tier == 0 || flyingSafe || cushioned || !p.m_6084_()) { peaks.remove(id); return; }
        double y = p.m_20186_();
        Double peak = peaks.get(id);
        if (!p.m_20096_()) {
            // Airborne: track the peak height.
            if (peak == null || y > peak) peaks.put(id, y);
            return;
        }
        // Landing with no recorded peak, such as a player who became eligible while already
        // grounded, produces no impact.
        if (peak == null) return;
        peaks.remove(id);
        double drop = peak - y;
        // The drop is clamped to the tier cap before the titan halving in impact, so a titan's
        // drop never exceeds half the cap.
        if (drop >= MIN_DROP) impact(p, Math.min(drop, cap(tier)));
    }

    private static void impact(ServerPlayer p, double drop) {
        // Titan halves the effective drop.
        Set<String> pTags = p.m_19880_();
        if (pTags.contains("mm_titan")) drop *= 0.5;
        ServerLevel lv = p.m_284548_();
        float r = radius(drop);
        float nuke = nuke(drop);
        float sR = shockRadius(r, nuke);
        BlockPos under = BlockPos.m_274561_(p.m_20185_(), p.m_20186_() - 0.5, p.m_20189_());
        Vec3 c = Vec3.m_82512_(under);
        BlockState ground = lv.m_8055_(under);
        // Nearby entities are hurt before the recoil and crater, so they take damage while the
        // ground under them is still intact.
        hurtNearby(lv, p, null, c, drop, sR, nuke, 1.0f);
        hurtSelf(lv, p, drop);
        Chronicle.crater(p, drop);
        long seed = lv.f_46441_.m_188505_();
        if (WorldSafety.craterMode(lv) == WorldSafety.CRATER_COSMETIC) {
            jobs.add(new GhostCrater(lv, under, r, ground, seed));
        } else {
            jobs.add(new CraterJob(lv, under, WorldSafety.craterRadius(lv, r), drop, nuke, seed, WorldSafety.guard(lv, p)));
        }
        ImpactNet.sendFx(lv, c, r, (float) drop, sR, ground);
    }

    /** Mech-drop hook. The pilot, if any, is credited as the attacker and the mech itself is spared. */
    public static void mechImpact(LivingEntity mech, @Nullable Entity pilot, double fell) {
        // The drop limit is applied before doubling, so a mech's effective drop ranges from 100 to
        // 20000 and nuke is already 1 from a 5000-block fall.
        if (!(mech.m_9236_() instanceof ServerLevel lv) || fell < MECH_MIN_DROP) return;
        double drop = Math.min(fell, MECH_MAX_DROP) * 2.0; // a mech hits twice as hard, with a wider blast
        float r = radius(drop) * MECH_SIZE;
        float nuke = nuke(drop);
        float sR = shockRadius(r, nuke);
        BlockPos under = BlockPos.m_274561_(mech.m_20185_(), mech.m_20186_() - 0.5, mech.m_20189_());
        Vec3 c = Vec3.m_82512_(under);
        BlockState ground = lv.m_8055_(under);
        hurtNearby(lv, pilot != null ? pilot : mech, pilot != null ? mech : null, c, drop, sR, nuke, MECH_SIZE);
        long seed = lv.f_46441_.m_188505_();
        // The raw fall, not the doubled drop, sets the mega-impact strength.
        float strength = MegaImpact.top(fell); // mega-impact strength; below zero means none
        if (WorldSafety.craterMode(lv) == WorldSafety.CRATER_COSMETIC) {
            jobs.add(new GhostCrater(lv, under, r, ground, seed));
            if (strength >= 0.0f) MegaImpact.startZone(lv, under, sR, strength);
        } else {
            float craterR = WorldSafety.craterRadius(lv, r);
            var guard = WorldSafety.guard(lv, pilot != null ? pilot : mech);
            CraterJob cj = new CraterJob(lv, under, craterR, drop, nuke, seed, guard);
            jobs.add(cj);
            // When the world limits the crater below its natural radius, the mega-impact's inner
            // ring uses 1.6x the limited radius instead of the full shock radius.
            if (strength >= 0.0f) MegaImpact.start(lv, under, craterR, craterR < r ? craterR * 1.6f : sR, sR, strength, cj, seed, guard);
        }
        ImpactNet.sendFx(lv, c, r, (float) drop, sR, ground);
    }

    /**
     * Boss-slam hook: damages and knocks back nearby entities around the boss's feet.
     *
     * {@code grief}: true runs a CraterJob under WorldSafety unless the crater mode is ghost; otherwise a
     * non-destructive GhostCrater is used. The FX are sent either way.
     */
    public static void bossImpact(LivingEntity boss, double drop, boolean grief) {
        if (!(boss.m_9236_() instanceof ServerLevel lv)) return;
        float r = radius(drop);
        float nuke = nuke(drop);
        float sR = shockRadius(r, nuke);
        BlockPos under = BlockPos.m_274561_(boss.m_20185_(), boss.m_20186_() - 0.5, boss.m_20189_());
        Vec3 c = Vec3.m_82512_(under);
        BlockState ground = lv.m_8055_(under);
        hurtNearby(lv, boss, null, c, drop, sR, nuke, 1.0f);
        long seed = lv.f_46441_.m_188505_();
        if (grief && WorldSafety.craterMode(lv) != WorldSafety.CRATER_COSMETIC) {
            jobs.add(new CraterJob(lv, under, WorldSafety.craterRadius(lv, r), drop, nuke, seed, WorldSafety.guard(lv, boss)));
        } else {
            jobs.add(new GhostCrater(lv, under, r, ground, seed));
        }
        ImpactNet.sendFx(lv, c, r, (float) drop, sR, ground);
    }

    private static DamageSource source(ServerLevel lv, ResourceKey<DamageType> key, Entity attacker) {
        try {
            // A registry lookup can throw when the damage type is absent from this world's
            // registries, which is why the catch falls back.
            Holder<DamageType> h = lv.m_9598_().m_175515_(Registries.f_268580_).m_246971_(key);
            return new DamageSource(h, attacker);
        } catch (Exception e) {
            // The custom damage type could not be resolved; fall back to a vanilla source.
            return lv.m_269111_().m_269036_(attacker, attacker);
        }
    }

    private static void hurtNearby(ServerLevel lv, Entity attacker, @Nullable Entity spare, Vec3 c, double drop, float sR, float nuke, float dmgScale) {
        // Peak damage grows by 2 per 100 blocks of drop on top of a base of 4, so a 1000-block
        // drop deals 24 at the centre before dmgScale.
        double maxDmg = (4.0 + 0.02 * drop) * dmgScale;
        // Horizontal knockback at the centre is 0.8 plus 1 per 1500 blocks, capped at 5.0.
        double kbMax = Math.min(5.0, 0.8 + drop / 1500.0);
        DamageSource src = source(lv, IMPACT, attacker);
        AABB box = new AABB(c, c).m_82400_(sR);
        for (Entity e : lv.m_6249_(attacker, box, e -> e.m_6084_() && e != spare
                && !(e instanceof ItemEntity)
                && !(e instanceof FallingBlockEntity)
                && !(e instanceof ExperienceOrb))) {
            double dist = e.m_20182_().m_82554_(c);
            // The box query is square, so corner hits outside the sphere are skipped here. This
            // also keeps f in the range 0 to 1.
            if (dist > sR) continue;
            if (e instanceof Player pl && (pl.m_7500_() || pl.m_5833_())) continue;
            double f = 1.0 - dist / sR;
            if (e instanceof LivingEntity le) {
                // Damage falls off as f^1.5, so an entity at half the shock radius takes about 35%
                // of the peak.
                le.m_6469_(src, (float) (maxDmg * Math.pow(f, 1.5)));
                // Only the inner three quarters of the shock radius is set alight, and burn time
                // runs from 4 to 14 seconds with nuke.
                if (nuke > 0 && f > 0.25) le.m_20254_((int) (4 + 10 * nuke));
            }
            Vec3 away = e.m_20182_().m_82546_(c);
            Vec3 dir = new Vec3(away.f_82479_, 0, away.f_82481_);
            // An entity exactly above the centre has no horizontal direction, so it is pushed
            // along +X instead of normalising a zero vector.
            dir = dir.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : dir.m_82541_();
            double kb = f * kbMax;
            // Upward push is 0.25 plus 0.4 per unit of knockback, capped at 3.0.
            e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * kb, Math.min(3.0, 0.25 + 0.4 * kb), dir.f_82481_ * kb));
            // Marks velocity as changed so the server syncs the new motion to clients.
            e.f_19864_ = true;
        }
    }

    private static void hurtSelf(ServerLevel lv, ServerPlayer p, double drop) {
        // Recoil past a 1000-block drop, scaling up to half of max health at 10000 blocks.
        double frac = (drop - 1000.0) / 9000.0;
        // Written as !(frac <= 0) so a NaN drop is not excluded by this check. Creative players
        // take no recoil.
        if (!(frac <= 0.0) && !p.m_7500_()) {
            // A 5500-block drop gives frac 0.5, which deals a quarter of max health.
            p.m_6469_(source(lv, RECOIL, null), (float) (Math.min(1.0, frac) * 0.5 * p.m_21233_()));
        }
    }

    private static final List<Job> jobs = new ArrayList<>();

    /** Queues a job to be stepped on server ticks until it completes. */
    static void addJob(Job j) { jobs.add(j); }

    /** A queued operation: step() advances it until the deadline and reports completion. */
    interface Job {
        boolean step(long deadline);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || jobs.isEmpty()) return;
        // Jobs get about 12 ms per tick in total. Jobs later in the list wait until the next tick
        // once the budget runs out.
        long deadline = System.nanoTime() + 12_000_000L;
        Iterator<Job> it = jobs.iterator();
        while (it.hasNext()) {
            // A finished job is removed before the budget check, so a job that completes exactly
            // at the deadline is not stepped again.
            if (it.next().step(deadline)) it.remove();
            if (System.nanoTime() >= deadline) break;
        }
    }

    /** Reset drop tracking on a teleport: a discontinuous snap would otherwise read as a fall. */
    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) { peaks.remove(event.getEntity().m_20148_()); }
    /**
     * Changing dimension also snaps position, so the peak is reset for the same reason as a
     * teleport.
     */
    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) { peaks.remove(event.getEntity().m_20148_()); }
    /** Reset drop tracking on respawn/logout — a respawn moves the player to spawn, which would otherwise read as a fall. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) { peaks.remove(event.getEntity().m_20148_()); }
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) { peaks.remove(event.getEntity().m_20148_()); }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        jobs.clear(); // jobs hold references to this server's levels
        peaks.clear(); // a new world must not inherit the last world's peaks
    }
}
