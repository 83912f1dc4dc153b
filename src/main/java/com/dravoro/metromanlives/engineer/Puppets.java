package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.nano.ModNano;
import com.dravoro.metromanlives.titan.TitanEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The nanite puppeteer. A taken mob keeps its own power but now fights and follows for
 *  its owner, and never targets the owner or the owner's other puppets. You can hold up to
 *  {@value #MAX} at once; the next one bumps the oldest. Puppets stay near you by default,
 *  rush whatever you hit or whatever hits you, and teleport over when left far behind.
 *  Withers, dragons, wardens and Titans can't be taken over. */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Puppets {

    private Puppets() {}

    /** Maximum puppets held at once; taking another bumps the oldest. */
    static final int MAX = 3;

    /** A puppet's orders, set from the earpiece. FOLLOW is the default: stay beside the
     *  master, help in a fight nearby, but come back rather than stray far. STAY holds a
     *  point, ATTACK hunts one target until it dies or new orders come. */
    enum Order { FOLLOW, STAY, ATTACK }

    static final String KEY = "EngPuppetOwner"; // UUID persisted on the entity

    /** Loaded puppets, indexed by owner. Keyed by the owner's UUID since the player
     *  may be offline. */
    private static final Map<UUID, List<Mob>> BY_OWNER = new HashMap<>();
    /** Each owner's standing orders. Lives here, not on the entity. */
    private static final Map<UUID, Order> ORDER = new HashMap<>();
    /** Where to hold, per owner, while ordered to STAY. */
    private static final Map<UUID, BlockPos> STAY_AT = new HashMap<>();
    /** Who to hunt, per owner, while ordered to ATTACK. */
    private static final Map<UUID, LivingEntity> ATTACK = new HashMap<>();

    /**
     * Checks that the key is present before reading the UUID, so entities that were never taken
     * are simply not puppets.
     */
    public static boolean isPuppetOf(Entity e, Player p) {
        return e instanceof Mob m
                && m.getPersistentData().m_128403_(KEY)
                && m.getPersistentData().m_128342_(KEY).equals(p.m_20148_());
    }

    /** Things the earpiece will not take over. */
    static boolean canTake(LivingEntity e) {
        // Must also be alive, so a dying mob is refused along with the excluded bosses.
        return e instanceof Mob
                && !(e instanceof WitherBoss)
                && !(e instanceof EnderDragon)
                && !(e instanceof Warden)
                && !(e instanceof TitanEntity)
                && e.m_6084_();
    }

    /** Take a puppet, or release it if it's already yours; returns false if it can't be taken. */
    static boolean take(ServerPlayer p, LivingEntity target) {
        if (!canTake(target)) {
            p.m_5661_(Component.m_237115_("engineer.metromanlives.puppet.too_strong")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        Mob mob = (Mob) target;
        if (isPuppetOf(mob, p)) { // already yours: release
            release(mob);
            return true;
        }
        // Someone else's puppet is released first, so it leaves their list and gets their
        // weakening before changing hands.
        if (mob.getPersistentData().m_128403_(KEY)) {
            release(mob); // was someone else's
        }
        List<Mob> mine = BY_OWNER.computeIfAbsent(p.m_20148_(), k -> new ArrayList<>());
        // Dead entries are pruned before the cap check, so corpses never use up one of the MAX
        // slots.
        mine.removeIf(m -> !m.m_6084_());
        while (mine.size() >= MAX) release(mine.get(0)); // bump the oldest
        // The owner UUID on the entity is what survives saves; BY_OWNER is rebuilt from it by
        // onJoin.
        mob.getPersistentData().m_128362_(KEY, p.m_20148_());
        mob.m_21530_();
        mob.m_6710_(null);
        mine.add(mob);
        ServerLevel level = p.m_284548_();
        level.m_8767_(ModNano.NANITE.get(), mob.m_20185_(), mob.m_20188_(), mob.m_20189_(), 40, 0.3, 0.3, 0.3, 0.05);
        level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                SoundEvents.f_12644_, SoundSource.PLAYERS, 0.6F, 1.6F);
        p.m_5661_(Component.m_237110_("engineer.metromanlives.puppet.taken", mob.m_5446_(), mine.size(), MAX)
                .m_130940_(ChatFormatting.WHITE), true);
        // Reached once the list holds MAX, e.g. the third take with MAX = 3.
        if (mine.size() >= MAX) {
            Chronicle.award(p, "engineer/puppet_master"); // full hand
        }
        return true;
    }

    /** Let a puppet go; it is left weakened for a while. */
    static void release(Mob mob) {
        // Owner is read before the key is removed below; without that order, release could no
        // longer find the list to drop the mob from.
        UUID owner = mob.getPersistentData().m_128403_(KEY) ? mob.getPersistentData().m_128342_(KEY) : null;
        if (owner != null) {
            List<Mob> list = BY_OWNER.get(owner);
            if (list != null) list.remove(mob);
        }
        mob.getPersistentData().m_128473_(KEY);
        mob.m_6710_(null);
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 0)); // weakness I, 10s
        if (mob.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModNano.NANITE.get(), mob.m_20185_(), mob.m_20188_(), mob.m_20189_(), 30, 0.4, 0.4, 0.4, 0.2);
        }
    }

    /** Release everything held by {@code owner}. Returns how many. */
    public static int releaseAll(Player owner) {
        // The map entry is removed first, so release() finds no list and the copy is iterated
        // undisturbed. Dead mobs are skipped and not counted.
        List<Mob> list = BY_OWNER.remove(owner.m_20148_());
        if (list == null) return 0;
        int n = 0;
        for (Mob m : List.copyOf(list)) {
            if (m.m_6084_()) { release(m); n++; }
        }
        return n;
    }

    /** Release every loaded puppet of every owner. Returns how many were released. */
    public static int releaseEveryone() {
        int n = 0;
        for (List<Mob> list : List.copyOf(BY_OWNER.values())) {
            for (Mob m : List.copyOf(list)) {
                if (m.m_6084_()) { release(m); n++; }
            }
        }
        // Cleared after the loop, which also drops the emptied lists and any dead entries that
        // were never released.
        BY_OWNER.clear();
        return n;
    }

    static int count(Player p) {
        List<Mob> list = BY_OWNER.get(p.m_20148_());
        return list == null ? 0 : list.size();
    }

    /** Set the standing orders; a given spot or target is remembered for STAY/ATTACK. */
    static void order(ServerPlayer p, Order order, BlockPos at, LivingEntity target) {
        ORDER.put(p.m_20148_(), order);
        // A null spot or target leaves the previously stored one in place.
        if (at != null) STAY_AT.put(p.m_20148_(), at);
        if (target != null) ATTACK.put(p.m_20148_(), target);
        // kick any path they're on so the order reads immediately
        for (Mob m : BY_OWNER.getOrDefault(p.m_20148_(), List.of())) {
            // Current paths are stopped so the new order takes effect on the next steer instead of
            // after the old path ends.
            m.m_21573_().m_26573_();
            // Targets are kept only for ATTACK, so FOLLOW or STAY pulls puppets out of their
            // fights.
            if (order != Order.ATTACK) m.m_6710_(null);
        }
    }

    // -- tracking ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Server side only. Keeps the in-memory index in step with the entities actually loaded.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof Mob m
                && m.getPersistentData().m_128403_(KEY)) {
            List<Mob> list = BY_OWNER.computeIfAbsent(m.getPersistentData().m_128342_(KEY), k -> new ArrayList<>());
            // The contains check stops a mob that joins again from being listed twice.
            if (!list.contains(m)) list.add(m);
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof Mob m
                && m.getPersistentData().m_128403_(KEY)) {
            List<Mob> list = BY_OWNER.get(m.getPersistentData().m_128342_(KEY));
            if (list != null) list.remove(m);
        }
    }

    /** A puppet never targets its owner or the owner's other puppets. */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        if (event.getEntity() instanceof Mob m && m.getPersistentData().m_128403_(KEY)
                && event.getNewTarget() != null) {
            UUID owner = m.getPersistentData().m_128342_(KEY);
            LivingEntity t = event.getNewTarget();
            // Covers both the owner and any mob carrying the same owner UUID; cancelling the
            // target change keeps it from ever being taken.
            if (t.m_20148_().equals(owner)
                    || (t instanceof Mob other && other.getPersistentData().m_128403_(KEY)
                            && other.getPersistentData().m_128342_(KEY).equals(owner))) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || BY_OWNER.isEmpty()) return;
        // Steering runs on every fifth server tick only, which keeps pathfinding cost down.
        if (event.getServer().m_129921_() % 5 != 0) return; // steer every quarter second
        for (Map.Entry<UUID, List<Mob>> e : BY_OWNER.entrySet()) {
            ServerPlayer owner = event.getServer().m_6846_().m_11259_(e.getKey());
            // Iterates a copy because dead puppets are removed from the live list inside the loop.
            for (Mob m : List.copyOf(e.getValue())) {
                if (!m.m_6084_()) { e.getValue().remove(m); continue; }
                // The puppet stays held but is not steered while its owner is absent or in another
                // level.
                if (owner == null || owner.m_9236_() != m.m_9236_()) continue; // offline / other dimension: idle
                steer(owner, m);
            }
        }
    }

    /** Give one puppet its job for this tick: the ordered target first, then whoever the
     *  owner fought recently, otherwise hold the post or stay near the owner. */
    private static void steer(ServerPlayer owner, Mob m) {
        Order order = ORDER.getOrDefault(owner.m_20148_(), Order.FOLLOW);

        // 1. The order, if it names something still alive.
        LivingEntity want = null;
        if (order == Order.ATTACK) {
            want = ATTACK.get(owner.m_20148_());
            // An ATTACK whose target is gone or dead reverts the owner's order to FOLLOW for all
            // puppets.
            if (want == null || !want.m_6084_()) { want = null; ORDER.put(owner.m_20148_(), Order.FOLLOW); }
        }

        // 2. Otherwise: whatever the owner hit recently, or whoever last hurt the owner.
        if (want == null) {
            LivingEntity hitBy = owner.m_21188_();
            LivingEntity hit = owner.m_21214_();
            // A recent hit by the owner wins over whoever last hurt the owner; the 200 window
            // bounds "recent". The puppet never picks itself.
            if (hit != null && hit.m_6084_() && owner.f_19797_ - owner.m_21215_() < 200 && hit != m) want = hit;
            else if (hitBy != null && hitBy.m_6084_() && hitBy != m) want = hitBy;
            if (want instanceof Mob wm && isPuppetOf(wm, owner)) want = null; // never a fellow
        }

        // Distances are squared: 32*32 is a 32-block leash, so quarry farther away is ignored.
        if (want != null && want.m_20280_(m) < 32 * 32) {
            m.m_6710_(want);
            // Squared 4 means about 2 blocks; a puppet already that close doesn't keep re-pathing.
            if (m.m_20280_(want) > 4) m.m_21573_().m_5624_(want, 1.25D);
        } else {
            // Drops a stale target that is dead or is the owner, so the puppet returns to its post
            // or its master.
            if (m.m_5448_() != null && (m.m_5448_() == owner || !m.m_5448_().m_6084_())) m.m_6710_(null);
            // 3. With orders and no quarry: hold the post. Otherwise trot home beside its master.
            if (order == Order.STAY) {
                BlockPos at = STAY_AT.get(owner.m_20148_());
                // The puppet paths back only when it is more than the tolerance away from the
                // post. It walks to the block centre, hence the +0.5.
                if (at != null && m.m_20183_().m_123331_(at) > 4) {
                    m.m_21573_().m_26519_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 1.1D);
                }
            } else if (m.m_20280_(owner) > 6 * 6) {
                if (m.m_20280_(owner) > 48 * 48) {
                    m.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_()); // too far: port over
                } else {
                    m.m_21573_().m_5624_(owner, 1.2D);
                }
            }
        }

        if (m.f_19797_ % 40 < 5 && m.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModNano.NANITE.get(), m.m_20185_(), m.m_20188_(), m.m_20189_(),
                    4, 0.15, 0.1, 0.15, 0.01); // a faint reminder of who's behind its eyes
        }
    }
}
