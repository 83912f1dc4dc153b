package com.dravoro.metromanlives.scheme;

import com.dravoro.metromanlives.megamind.BrainbotEntity;
import com.dravoro.metromanlives.megamind.MinionEntity;
import com.dravoro.metromanlives.megamind.SpiderBotEntity;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Behaviour for every minion, brainbot and spider bot: shared targeting rules (which players they may attack), the
 * home post, the hostile-tag helpers a raid uses, and the shutdown of bots whose raid is over.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Raiders {

    // hostile identity lives in persistent data so a hostile bot still fights after a world reload
    static final String HOSTILE = "MmlHostile";
    static final String RAID = "MmlRaid";
    static final String BOSS = "MmlRaidBoss";
    static final String HOME = "MmlHome";
    static final String HOME_RANGE = "MmlHomeRange";

    /**
     * Weak keys let an unloaded bot drop out of the set, so a bot is wired once per loaded
     * instance and never holds a dead mob in memory.
     */
    private static final Set<Mob> WIRED = Collections.newSetFromMap(new WeakHashMap<>());

    private Raiders() {
    }

    /** Whether the entity is one of the mod's bots. */
    public static boolean isBot(Entity entity) {
        return entity instanceof BrainbotEntity || entity instanceof SpiderBotEntity || entity instanceof MinionEntity;
    }

    /**
     * Tag a bot hostile for {@code raid}, with an optional {@code boss} it won't attack, a home post and the range it
     * may stray from it; the bot is also made persistent.
     */
    static void makeHostile(Mob bot, long raid, @Nullable UUID boss, BlockPos home, int homeRange) {
        CompoundTag d = bot.getPersistentData();
        d.m_128379_(HOSTILE, true);
        d.m_128356_(RAID, raid);
        // Clearing the boss on a null argument keeps a stale boss from an earlier raid from being
        // spared.
        if (boss != null) d.m_128362_(BOSS, boss);
        else d.m_128473_(BOSS);
        d.m_128356_(HOME, home.m_121878_());
        d.m_128405_(HOME_RANGE, homeRange);
        // Marks the bot persistent so the raid's bots stay loaded rather than being dropped as
        // ordinary mobs.
        bot.m_21530_();
    }

    /**
     * Hand a bot to a new owner: forget the hostile, raid, boss and home tags, drop any target, tame it to
     * {@code owner} and clear its orders.
     */
    static void tameOver(TamableAnimal bot, Player owner) {
        CompoundTag d = bot.getPersistentData();
        d.m_128473_(HOSTILE);
        d.m_128473_(RAID);
        d.m_128473_(BOSS);
        d.m_128473_(HOME);
        d.m_128473_(HOME_RANGE);
        // Dropping the target first keeps the bot from finishing an attack on the new owner's
        // side.
        bot.m_6710_(null);
        bot.m_21828_(owner);
        BotOrders.clear(bot);
    }

    public static boolean isHostile(Entity entity) {
        return entity.getPersistentData().m_128471_(HOSTILE);
    }

    static long raidOf(Entity entity) {
        return entity.getPersistentData().m_128454_(RAID);
    }

    /**
     * May a hostile bot pick {@code e} as a target? Players, villagers and iron golems — minus its own boss,
     * spectators, creative players and players tagged "mega".
     */
    static boolean isEnemy(Mob bot, LivingEntity e) {
        // Itself and dead entities are never targets.
        if (e == bot || !e.m_6084_()) return false;

        if (e instanceof Player p) {
            if (p.m_5833_() || p.m_7500_() || p.m_19880_().contains("mega")) return false;

            CompoundTag d = bot.getPersistentData();
            // A bot with no boss tag attacks any eligible player; with one, every player except
            // that UUID.
            return !d.m_128403_(BOSS) || !d.m_128342_(BOSS).equals(p.m_20148_());
        }

        return e instanceof AbstractVillager || e instanceof IronGolem;
    }

    /** First load of a bot gets the wiring: hostile-only target selector plus the home-post leash. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof PathfinderMob mob) || !isBot(mob)) return;
        // The same mob object can join a level more than once, as on a dimension change; without
        // this guard it would collect duplicate goals on every join.
        if (!WIRED.add(mob)) return;

        // The predicate rereads the hostile tag every check, so a bot tamed later stops picking
        // targets without its goals being removed.
        mob.f_21346_.m_25352_(0, new NearestAttackableTargetGoal<>(mob, LivingEntity.class, 5, true, false,
                e -> isHostile(mob) && isEnemy(mob, e)));
        // low priority: goals with a smaller priority number win over the walk home
        mob.f_21345_.m_25352_(4, new HomeGoal(mob));

        // tamable bots also get the owner-order wiring
        if (mob instanceof TamableAnimal pet) BotOrders.wire(pet);
    }

    /** A hostile bot whose raid is no longer active is shut down in place. */
    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        // Runs once every 100 ticks per entity, at phase 37 of the tick count, and only on the
        // server.
        if (e.f_19797_ % 100 != 37 || !(e.m_9236_() instanceof ServerLevel server)) return;
        if (!isBot(e) || !isHostile(e)) return;

        long raid = raidOf(e);
        // A raid id of 0 is what a bot without a raid tag reads, so untagged hostile bots are
        // never shut down here.
        if (raid != 0 && !BrainbotRaid.isActive(raid)) powerDown(server, e);
    }

    /** Shutdown: electric sparks and smoke, a sound, then the bot is removed. */
    static void powerDown(ServerLevel server, Entity e) {
        server.m_8767_(ParticleTypes.f_175830_, e.m_20185_(), e.m_20227_(0.5), e.m_20189_(),
                20, 0.4, 0.4, 0.4, 0.15);
        server.m_8767_(ParticleTypes.f_123762_, e.m_20185_(), e.m_20227_(0.5), e.m_20189_(),
                8, 0.3, 0.3, 0.3, 0.02);
        e.m_5496_(SoundEvents.f_11738_, 0.9f, 1.4f);
        // Removal comes last, after the effects that read the entity's position and play its
        // sound.
        e.m_146870_();
    }

    /**
     * Home post: a hostile bot that drifts out of range of its home (and has no target) walks back.
     */
    static final class HomeGoal extends Goal {

        private final PathfinderMob mob;
        private BlockPos home;
        private int recalc;

        HomeGoal(PathfinderMob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        private boolean far() {
            CompoundTag d = mob.getPersistentData();
            if (!d.m_128471_(HOSTILE) || !d.m_128441_(HOME)) return false;
            home = BlockPos.m_122022_(d.m_128454_(HOME));
            // The range is floored at 6, so a stored range of 0 or less still allows 6 blocks; the
            // test compares squared distances, so r 6 means more than 36.
            int r = Math.max(6, d.m_128451_(HOME_RANGE));
            // A bot with a target never counts as far, so chasing wins over the leash.
            return mob.m_5448_() == null && mob.m_20183_().m_123331_(home) > (double) r * r;
        }

        @Override
        public boolean m_8036_() {
            // Only a 1 in 10 chance per check to start, which spreads out the home-distance work.
            return mob.m_217043_().m_188503_(10) == 0 && far();
        }

        @Override
        public boolean m_8045_() {
            // Stops once back in range, gains a target or the path runs out.
            return far() && !mob.m_21573_().m_26571_();
        }

        @Override
        public void m_8056_() {
            // Zeroing the countdown makes the first tick path at once.
            recalc = 0;
            m_8037_();
        }

        @Override
        public void m_8037_() {
            // Repaths only every 40 ticks instead of each tick.
            if (--recalc > 0) return;

            recalc = 40;
            // Aims at the block centre and 2 above it.
            mob.m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_() + 2, home.m_123343_() + 0.5, 1.0);
        }
    }
}
