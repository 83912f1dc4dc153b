/*
 * Stores each commanded bot's standing order as a small compound under KEY in its persistent data,
 * and turns it into behaviour through the two goals that wire adds: OrderGoal steers movement to a
 * guard spot, between two patrol points, or back to the owner, and GuardTargetGoal picks intruders
 * while guarding or patrolling. Orders arrive through handle, which resolves entity ids and
 * reports the outcome, and quickAttack, which sends nearby Brainbots at one target. Both go
 * through apply, which checks ownership, writes or clears the compound and calls ack on success.
 * order reads the compound back and treats an empty one as FOLLOW, so the goals and the setters
 * share that single piece of state.
 */
package com.dravoro.metromanlives.scheme;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.megamind.BrainbotEntity;
import com.dravoro.metromanlives.megamind.MinionEntity;
import com.dravoro.metromanlives.megamind.SpiderBotEntity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Order AI for your army: follow, guard, attack, patrol, return and self-destruct.
 *
 * <p>The order state rides the bot's persistent data under {@link #KEY}; a bot with no order
 * follows its owner.
 */
public final class BotOrders {

    private BotOrders() {}

    /**
     * Name of the compound in the bot's persistent data that holds the order byte "T", the packed
     * positions "A" and "B", and the patrol "Leg".
     */
    static final String KEY = "MmlOrder";
    /**
     * Horizontal half-width of the intruder search box; the vertical half-height is a fixed 6
     * blocks.
     */
    private static final double GUARD_RANGE = 10.0;

    public enum Order {
        FOLLOW, GUARD, ATTACK, PATROL, RETURN, SELF_DESTRUCT;

        /**
         * Clamps the stored id into range rather than failing, so a byte of 9 becomes
         * SELF_DESTRUCT and -3 becomes FOLLOW.
         */
        public static Order of(int id) {
            Order[] all = values();
            return all[Math.max(0, Math.min(all.length - 1, id))];
        }
    }

    /** Blue dust shown above a bot when it acknowledges an order. */
    private static final DustParticleOptions BLUE =
        new DustParticleOptions(new Vector3f(0.3f, 0.7f, 1.0f), 1.2f);

    // ── goal wiring ──────────────────────────────────────────────────────────

    /**
     * Moves a tamed bot with no target according to its standing order: back to its guard spot,
     * between the two patrol points, or home to its owner.
     */
    static final class OrderGoal extends Goal {
        private final TamableAnimal bot;
        /**
         * recalc counts down ticks until the path is recomputed; pause counts ticks spent waiting
         * at a patrol end.
         */
        private int recalc, pause;

        OrderGoal(TamableAnimal bot) {
            this.bot = bot;
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        /**
         * Shared by canUse and canContinue, so the goal stops as soon as the bot gets a target or
         * its order changes. GUARD moves only when the squared distance to spot A exceeds 9, i.e.
         * the bot is more than 3 blocks away; FOLLOW, ATTACK and SELF_DESTRUCT leave movement to
         * other goals.
         */
        private boolean wanted() {
            if (!bot.m_21824_() || bot.m_5448_() != null) {
                return false;
            }
            return switch (BotOrders.order(bot)) {
                case GUARD -> bot.m_20183_().m_123331_(BotOrders.pos(bot, "A")) > 9;
                case PATROL, RETURN -> true;
                default -> false;
            };
        }

        @Override public boolean m_8036_() { return wanted(); }
        @Override public boolean m_8045_() { return wanted(); }

        /**
         * Zeroing recalc makes the first tick path at once, because the pre-decrement takes it to
         * -1.
         */
        @Override public void m_8056_() {
            recalc = 0;
            pause = 0;
        }

        /**
         * Stops navigation so the bot does not keep walking a stale path after the goal ends.
         */
        @Override public void m_8041_() {
            bot.m_21573_().m_26573_();
        }

        @Override public void m_8037_() {
            Order order = BotOrders.order(bot);

            if (order == Order.RETURN) {
                LivingEntity owner = bot.m_269323_();
                if (owner == null) {
                    return;
                }
                // Close enough to the owner: pack the bot up.
                if (bot.m_20280_(owner) < 6.25D && owner instanceof Player player) {
                    if (bot instanceof BrainbotEntity brain) {
                        brain.packUp(player);
                    } else if (bot instanceof SpiderBotEntity spider) {
                        spider.packUp(player);
                    } else {
                        BotOrders.clear(bot);
                    }
                    return;
                }
                // Re-paths toward the moving owner every 10 ticks at speed 1.3, rather than every
                // tick.
                if (--recalc <= 0) {
                    recalc = 10;
                    bot.m_21573_().m_5624_(owner, 1.3D);
                }
                return;
            }

            BlockPos spot;
            if (order == Order.PATROL) {
                CompoundTag tag = bot.getPersistentData().m_128469_(KEY);
                int leg = tag.m_128445_("Leg");
                spot = BlockPos.m_122022_(tag.m_128454_(leg == 0 ? "A" : "B"));

                // A squared distance under 4 means within 2 blocks of the current end. Flipping
                // Leg with 1 - leg toggles between 0 (A) and 1 (B), and resetting recalc makes the
                // next tick path straight to the other end.
                if (bot.m_20183_().m_123331_(spot) < 4) {
                    // Wait 40 ticks at each end before turning around.
                    if (++pause > 40) {
                        pause = 0;
                        tag.m_128344_("Leg", (byte) (1 - leg));
                        recalc = 0;
                    }
                    return;
                }
            } else {
                spot = BotOrders.pos(bot, "A");
            }

            // Fixed spots are re-pathed every 20 ticks. The target is the block centre, raised 1.5
            // blocks for Brainbots; patrols move at 0.9, guarding bots return at 1.2.
            if (--recalc <= 0) {
                recalc = 20;
                bot.m_21573_().m_26519_(spot.m_123341_() + 0.5,
                    spot.m_123342_() + (bot instanceof BrainbotEntity ? 1.5 : 0.0),
                    spot.m_123343_() + 0.5,
                    order == Order.PATROL ? 0.9D : 1.2D);
            }
        }
    }

    private static BlockPos pos(Mob bot, String key) {
        return BlockPos.m_122022_(bot.getPersistentData().m_128469_(KEY).m_128454_(key));
    }

    /**
     * A missing or empty compound reads as FOLLOW, which is why clear only has to remove KEY.
     */
    public static Order order(Mob bot) {
        CompoundTag tag = bot.getPersistentData().m_128469_(KEY);
        return tag.m_128456_() ? Order.FOLLOW : Order.of(tag.m_128445_("T"));
    }

    // ── attaching ────────────────────────────────────────────────────────────

    static void wire(TamableAnimal bot) {
        // The movement goal joins the ordinary goals at priority 1 and the guard target goal joins
        // the target goals at priority 0.
        bot.f_21345_.m_25352_(1, new OrderGoal(bot));
        bot.f_21346_.m_25352_(0, new GuardTargetGoal(bot));
    }

    static void clear(TamableAnimal bot) {
        bot.getPersistentData().m_128473_(KEY);
        // Standing orders keep the bot sitting; clearing the order releases it.
        bot.m_21839_(false);
    }

    // ── setting orders ───────────────────────────────────────────────────────

    /** Every owned, living bot within range. */
    static List<TamableAnimal> army(ServerPlayer owner, double radius) {
        return owner.m_284548_().m_6443_(TamableAnimal.class,
            owner.m_20191_().m_82400_(radius),
            bot -> Raiders.isBot(bot) && bot.m_21830_(owner) && bot.m_6084_());
    }

    /** Returns true if the bot accepted the order. */
    static boolean apply(ServerPlayer owner, TamableAnimal bot, Order order,
                         BlockPos a, BlockPos b, @Nullable LivingEntity target) {
        // Checked before anything changes, so a bot that belongs to someone else or is dead is
        // left untouched and counts as a refusal.
        if (!bot.m_21830_(owner) || !bot.m_6084_()) {
            return false;
        }
        // A fresh compound replaces any earlier order wholesale, so switching from PATROL to GUARD
        // leaves no stale "B" or "Leg".
        CompoundTag tag = new CompoundTag();

        switch (order) {
            case FOLLOW -> {
                clear(bot);
                bot.m_6710_(null);
            }
            case GUARD -> {
                tag.m_128344_("T", (byte) order.ordinal());
                tag.m_128356_("A", a.m_121878_());
                bot.getPersistentData().m_128365_(KEY, tag);
                bot.m_21839_(true);
                bot.m_6710_(null);
            }
            case PATROL -> {
                tag.m_128344_("T", (byte) order.ordinal());
                tag.m_128356_("A", a.m_121878_());
                tag.m_128356_("B", b.m_121878_());
                tag.m_128344_("Leg", (byte) 0);
                bot.getPersistentData().m_128365_(KEY, tag);
                bot.m_21839_(true);
                bot.m_6710_(null);
            }
            case RETURN -> {
                tag.m_128344_("T", (byte) order.ordinal());
                bot.getPersistentData().m_128365_(KEY, tag);
                bot.m_21839_(true);
                bot.m_6710_(null);
            }
            // ATTACK writes no compound, so the bot keeps its standing order and only gains a
            // target; the player owner and the owner's own tamed animals are refused.
            case ATTACK -> {
                if (target == null || target == owner || !target.m_6084_()) {
                    return false;
                }
                // Never attack the owner's own pets.
                if (target instanceof TamableAnimal other && other.m_21830_(owner)) {
                    return false;
                }
                bot.m_6710_(target);
            }
            // Only Spider Bots whose detonate returns true accept; every other bot reports a
            // refusal.
            case SELF_DESTRUCT -> {
                if (!(bot instanceof SpiderBotEntity spider) || !spider.detonate()) {
                    return false;
                }
            }
        }
        // Reached only when the order was accepted, so refused bots show no particles or sound.
        ack(bot);
        return true;
    }

    /** Particles, a brief glow and a beep, so the order visibly lands. */
    private static void ack(Mob bot) {
        if (bot.m_9236_() instanceof ServerLevel level) {
            // Eight dust particles 0.3 blocks above the bot's head, then a 14-tick effect and a
            // beep pitched randomly between 1.6 and 1.9.
            level.m_8767_(BLUE, bot.m_20185_(), bot.m_20186_() + bot.m_20206_() + 0.3D, bot.m_20189_(),
                8, 0.15D, 0.1D, 0.15D, 0.0D);
        }
        bot.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 14, 0, false, false));
        bot.m_5496_(ModSounds.MECH_HUD_BEEP.get(), 0.6f, 1.6f + bot.m_217043_().m_188501_() * 0.3f);
    }

    // ── world-facing entry points ────────────────────────────────────────────

    /** Gives one order to the listed bots within 200 blocks and reports the result to the owner. */
    static void handle(ServerPlayer owner, Order order, int[] ids, BlockPos a, BlockPos b, int targetId) {
        // Only players carrying the "mega" tag may command; anyone else is ignored without a
        // message.
        if (!owner.m_19880_().contains("mega")) {
            return;
        }
        ServerLevel level = owner.m_284548_();
        // The target is resolved once for every bot and may be null; only ATTACK needs it.
        LivingEntity target = level.m_6815_(targetId) instanceof LivingEntity living ? living : null;
        int done = 0;
        int refused = 0;
        for (int id : ids) {
            // Ids that are missing, not bots, or farther than 200 blocks (40000 is 200 squared)
            // are skipped and counted neither as done nor refused.
            if (level.m_6815_(id) instanceof TamableAnimal bot && Raiders.isBot(bot)
                    && bot.m_20280_(owner) < 40000.0) {
                if (apply(owner, bot, order, a, b, target)) {
                    done++;
                } else {
                    refused++;
                }
            }
        }
        String what = switch (order) {
            case FOLLOW -> "following you";
            case GUARD -> "guarding";
            case PATROL -> "on patrol";
            case RETURN -> "coming home";
            case ATTACK -> "attacking";
            case SELF_DESTRUCT -> "self-destructing";
        };
        // For example, three ids where two accept ATTACK and one refuses report "2 units
        // attacking"; the grey refusal text appears only when nothing accepted, and nothing is
        // sent when no id matched.
        if (done > 0) {
            owner.m_5661_(Component.m_237113_(done + (done == 1 ? " unit " : " units ") + what)
                .m_130940_(ChatFormatting.AQUA), true);
        } else if (refused > 0) {
            owner.m_5661_(Component.m_237113_(order == Order.SELF_DESTRUCT
                    ? "Only Boom and Duster Spider Bots can self-destruct." : "No unit could take that order.")
                .m_130940_(ChatFormatting.GRAY), true);
        }
    }

    /** A quick-attack: every Brainbot within 96 blocks goes for one thing. */
    static void quickAttack(ServerPlayer owner, int entityId) {
        if (!owner.m_19880_().contains("mega")) {
            return;
        }
        var entity = owner.m_284548_().m_6815_(entityId);
        // The target must be within 96 blocks; army then searches a box grown 96 blocks around the
        // owner, which reaches farther at its corners.
        if (!(entity instanceof LivingEntity target) || target.m_20280_(owner) > 96.0 * 96.0) {
            return;
        }
        int sent = 0;
        for (TamableAnimal bot : army(owner, 96.0)) {
            // Only Brainbots join a quick-attack.
            if (bot instanceof BrainbotEntity && apply(owner, bot, Order.ATTACK,
                    BlockPos.f_121853_, BlockPos.f_121853_, target)) {
                sent++;
            }
        }
        if (sent > 0) {
            owner.m_5661_(Component.m_237113_("Get " + target.m_5446_().getString() + "! (" + sent + " Brainbots)")
                .m_130940_(ChatFormatting.AQUA), true);
        }
    }

    /** Intruders near a tamed bot that is guarding or patrolling, picked one tick in eight. */
    static final class GuardTargetGoal extends TargetGoal {
        private final TamableAnimal bot;
        private LivingEntity found;

        GuardTargetGoal(TamableAnimal bot) {
            // The true flag requires the bot to see its target.
            super(bot, true, false);
            this.bot = bot;
            m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (!bot.m_21824_()) {
                return false;
            }
            Order order = BotOrders.order(bot);
            if (order != Order.GUARD && order != Order.PATROL) {
                return false;
            }
            // Scanning the area costs a bounding-box query, so do it one tick in eight.
            if (bot.m_217043_().m_188503_(8) != 0) {
                return false;
            }
            // Guarding bots search around their stored spot so they defend it even while away from
            // it; patrolling bots search around themselves.
            Vec3 centre = order == Order.GUARD
                ? Vec3.m_82512_(BotOrders.pos(bot, "A"))
                : bot.m_20182_();
            LivingEntity owner = bot.m_269323_();
            // Beyond the 10 by 6 box, candidates must pass combat targeting within 14 blocks of
            // the bot; the nearest by squared distance is kept in found for start.
            TargetingConditions rules = TargetingConditions.m_148352_().m_26883_(14.0D);
            found = bot.m_9236_().m_6443_(LivingEntity.class,
                    new AABB(centre, centre).m_82377_(GUARD_RANGE, 6.0D, GUARD_RANGE),
                    e -> e != owner && e != bot && e.m_6084_()
                        && rules.m_26885_(bot, e) && intruder(e, owner))
                .stream().min(Comparator.comparingDouble(bot::m_20280_)).orElse(null);
            return found != null;
        }

        /**
         * Players who are not in creative or spectator mode and lack the {@code mega} tag, and hostile
         * mobs; never the owner's own tamed pets.
         */
        private static boolean intruder(LivingEntity e, @Nullable LivingEntity owner) {
            if (e instanceof Player player) {
                return !player.m_7500_() && !player.m_5833_()
                        && !player.m_19880_().contains("mega");
            }
            if (e instanceof TamableAnimal kin && kin.m_21824_() && owner != null && kin.m_21830_(owner)) {
                return false;
            }
            // A tamed animal owned by someone else still counts only if it is hostile by one of
            // these tests.
            return e instanceof Enemy || Raiders.isHostile(e);
        }

        @Override
        public void m_8056_() {
            bot.m_6710_(found);
            super.m_8056_();
        }
    }

    /** Whether an order screen should list this bot. Anything the player owns and can command. */
    public static boolean isUnit(Object entity) {
        // The && binds tighter than ||, so this accepts Brainbots other than MegaBrainbots, plus
        // every Spider Bot and Minion.
        return entity instanceof BrainbotEntity && !(entity instanceof MegaBrainbotEntity)
            || entity instanceof SpiderBotEntity
            || entity instanceof MinionEntity;
    }
}
