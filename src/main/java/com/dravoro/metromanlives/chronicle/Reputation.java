/*
 * Keeps a per-player reputation score in a scoreboard objective and turns it into ranks with
 * in-game consequences. Forge event handlers for kills, hits, trades and one advancement change
 * the score through add, which clamps it through set and then calls poll. The tick handler also
 * calls poll about once a second. Poll sends the score to the client when it changes, announces
 * rank changes, grants Chronicle awards, and applies the rank's effects: a buff for heroes,
 * panicking villagers for feared ranks, and golem attacks and daily tribute chests for villains.
 * Per-player cooldowns and last-sent values live in static UUID maps that are cleared on logout,
 * and partly on respawn.
 */
package com.dravoro.metromanlives.chronicle;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * The hero-or-villain score of powered players, kept on a scoreboard objective and
 * clamped to MIN..MAX. Ranks follow from the score and unlock effects on villagers.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Reputation {
    private Reputation() {}

    public static final String OBJECTIVE = "mml_rep";
    public static final int MIN = -2000, MAX = 2000;

    /**
     * Loot table used to fill the tribute chest that tribute places.
     */
    private static final ResourceLocation TRIBUTE_LOOT = new ResourceLocation("metromanlives", "chests/villain_tribute");
    /**
     * Key in the player's persisted data that stores the last game day a tribute chest was placed.
     */
    private static final String TRIBUTE_DAY = "MmlTributeDay";

    /** Only players tagged as Metro Man or Megamind earn reputation. */
    public static boolean powered(Player p) {
        // A player with either tag counts, so a player with both tags is also powered.
        return p.m_19880_().contains("mm") || p.m_19880_().contains("mega");
    }

    /**
     * Creates the objective on first use, so set never writes to a missing objective.
     */
    private static Objective objective(Scoreboard sb) {
        Objective o = sb.m_83477_(OBJECTIVE);
        if (o == null) o = sb.m_83436_(OBJECTIVE, ObjectiveCriteria.f_83588_, Component.m_237113_("Reputation"), ObjectiveCriteria.RenderType.INTEGER);
        return o;
    }

    /**
     * Read-only: a missing objective or a player with no entry reads as 0, and nothing is created.
     */
    public static int get(ServerPlayer p) {
        Scoreboard sb = p.m_36329_();
        Objective o = sb.m_83477_(OBJECTIVE);
        return o != null && sb.m_83461_(p.m_6302_(), o) ? sb.m_83471_(p.m_6302_(), o).m_83400_() : 0;
    }

    public static Rank rank(ServerPlayer p) { return Rank.of(get(p)); }

    /** Stores the score, clamped to MIN..MAX. */
    public static void set(ServerPlayer p, int score) {
        Scoreboard sb = p.m_36329_();
        sb.m_83471_(p.m_6302_(), objective(sb)).m_83402_(Mth.m_14045_(score, MIN, MAX));
    }

    /**
     * Zero changes and unpowered players are ignored, so only powered players ever gain or lose
     * score.
     */
    public static void add(ServerPlayer p, int amount, String why) {
        if (amount == 0 || !powered(p)) return;
        set(p, get(p) + amount);
        // Rate-limit the action-bar message, except for big swings.
        long now = p.m_9236_().m_46467_();
        Long last = lastMsg.get(p.m_20148_());
        if (last == null || now - last >= MSG_COOLDOWN || Math.abs(amount) >= 20) {
            lastMsg.put(p.m_20148_(), now);
            p.m_5661_(Component.m_237113_((amount > 0 ? "+" : "") + amount + " reputation: " + why)
                .m_130940_(amount > 0 ? ChatFormatting.GOLD : ChatFormatting.BLUE), true);
        }
        // Polls right away so a rank change is announced without waiting for the once-a-second
        // tick poll.
        poll(p);
    }

    /** Who's behind a kill or hit: the player, the owner of one of this mod's pets, or the player steering the attacker. */
    @Nullable
    private static ServerPlayer credit(@Nullable Entity attacker) {
        // Checks run in order, so a direct player hit wins over pet ownership, and pet ownership
        // wins over the controlling rider.
        if (attacker instanceof ServerPlayer sp) return sp;
        // Only pets from this mod count for their owner.
        if (attacker instanceof net.minecraft.world.entity.TamableAnimal pet
            && pet.m_269323_() instanceof ServerPlayer owner && "metromanlives".equals(ForgeRegistries.ENTITY_TYPES.getKey(pet.m_6095_()).m_135827_())) return owner;
        // Covers an attacker steered by a player, such as a ridden mob.
        if (attacker != null && attacker.m_6688_() instanceof ServerPlayer sp) return sp;
        return null;
    }

    private static boolean villageGolem(Entity e) {
        // Only golems for which this check is false count, so most golems built by players are not
        // treated as village guardians.
        return e instanceof IronGolem g && !g.m_28876_();
    }

    private static boolean inVillage(ServerLevel level, net.minecraft.core.BlockPos pos) {
        // Asks the level whether the position lies in a village within radius 2.
        return level.m_8736_(pos, 2);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Only runs on the server, where the scoreboard and the maps are kept.
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        ServerPlayer p = credit(event.getSource().m_7639_());
        // Suicides and unpowered killers are ignored, so a powered player killing themself never
        // changes score.
        if (p == null || p == victim || !powered(p)) return;

        // The branches form an else-if chain, so only the first matching victim type scores.
        if (victim instanceof Villager) add(p, -40, "killed a villager");
        else if (victim instanceof WanderingTrader) add(p, -20, "killed a wandering trader");
        else if (villageGolem(victim)) add(p, -25, "destroyed a village guardian");
        else if (victim instanceof Player other) {
            // Only kills between the two opposing tags score: mm killing mega gains 60, and mega
            // killing mm loses 60. Kills between players with the same tag score nothing.
            if (other.m_19880_().contains("mega") && p.m_19880_().contains("mm")) add(p, 60, "defeated Megamind");
            else if (other.m_19880_().contains("mm") && p.m_19880_().contains("mega")) add(p, -60, "defeated Metro Man");
        }
        else if (victim instanceof WitherBoss || victim instanceof EnderDragon
            || victim instanceof Warden || victim instanceof net.minecraft.world.entity.monster.ElderGuardian) add(p, 75, "defeated a monster of legend");
        else if (victim instanceof Enemy && inVillage(level, victim.m_20183_())) {
            // Points add up: a raider that targets a villager scores 5+5+3 = 13 with the raid
            // reason, because the later reason overwrites the earlier one.
            int pts = 5;
            String why = "defended the village";
            if (victim instanceof Mob m && m.m_5448_() instanceof AbstractVillager) {
                pts += 5;
                why = "saved a villager";
            }
            if (victim instanceof Raider r && r.m_37885_() != null) {
                pts += 3;
                why = "fought off the raid";
            }
            add(p, pts, why);
            // Awarded on every such kill; whether it repeats is up to Chronicle.
            Chronicle.award(p, "hero/neighborhood_watch");
        }
    }

    /**
     * A landing cheer needs at least 20 ticks off the ground.
     */
    private static final int AIR_TICKS = 20; // airborne for at least a second
    /**
     * Ticks between cheers: 400 ticks is 20 seconds.
     */
    private static final int CHEER_COOLDOWN = 400;
    /**
     * Ticks between bystander-hit penalties: 100 ticks is 5 seconds.
     */
    private static final int HURT_COOLDOWN = 100;
    /**
     * Minimum gap in ticks between action-bar reputation messages unless the change is 20 or more.
     */
    private static final int MSG_COOLDOWN = 30;

    /**
     * Five dust colours, one burst each per villager, shown in a landing cheer for a LEGEND.
     */
    private static final DustParticleOptions[] CONFETTI = {
        new DustParticleOptions(new Vector3f(1.0f, 0.82f, 0.2f), 1.2f),
        new DustParticleOptions(new Vector3f(0.9f, 0.15f, 0.15f), 1.2f),
        new DustParticleOptions(new Vector3f(0.2f, 0.45f, 1.0f), 1.2f),
        new DustParticleOptions(new Vector3f(0.3f, 0.9f, 0.35f), 1.2f),
        new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.2f)
    };

    // --- per-player state, cleared on logout ---
    private static final Map<UUID, Integer> sent = new HashMap<>();
    /**
     * Consecutive ticks each player has been off the ground. The entry is removed on landing.
     */
    private static final Map<UUID, Integer> airTicks = new HashMap<>();
    /**
     * Game time of each player's last landing cheer that reached at least one villager.
     */
    private static final Map<UUID, Long> lastCheer = new HashMap<>();
    /**
     * Game time of each player's last bystander-hit penalty.
     */
    private static final Map<UUID, Long> lastHurtPenalty = new HashMap<>();
    /**
     * Game time of each player's last action-bar reputation message, read by add.
     */
    private static final Map<UUID, Long> lastMsg = new HashMap<>();

    /**
     * LOW priority runs after normal-priority handlers, so the multiplier applies to the damage
     * those handlers left.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Skips the client side, where the level flag is true.
        if (victim.m_9236_().f_46443_) return;
        Entity attacker = event.getSource().m_7639_();
        ServerPlayer p = credit(attacker);
        if (p == null || p == victim || !powered(p)) return;
        // Only attacks by a tamable animal that credit traced to a player get here. VILLAIN pets
        // deal 1.5 times damage and MENACE pets 1.25 times.
        if (attacker instanceof net.minecraft.world.entity.TamableAnimal) {
            Rank r = rank(p);
            if (r == Rank.VILLAIN) event.setAmount(event.getAmount() * 1.5f);
            else if (r == Rank.MENACE) event.setAmount(event.getAmount() * 1.25f);
        }
        // Striking bystanders costs reputation, at most once every five seconds per player.
        if (victim instanceof AbstractVillager || villageGolem(victim)) {
            // The cooldown is per attacker, not per victim, so hitting several villagers in 5
            // seconds costs 2 only once.
            long now = victim.m_9236_().m_46467_();
            Long last = lastHurtPenalty.get(p.m_20148_());
            if (last == null || now - last >= HURT_COOLDOWN) {
                lastHurtPenalty.put(p.m_20148_(), now);
                // Wandering traders count as AbstractVillager, so hitting them also uses the
                // villager message.
                add(p, -2, victim instanceof net.minecraft.world.entity.animal.IronGolem ? "attacked a village guardian" : "attacked a villager");
            }
        }
    }

    @SubscribeEvent
    public static void onTrade(net.minecraftforge.event.entity.player.TradeWithVillagerEvent event) {
        // add drops the point for unpowered players.
        if (event.getEntity() instanceof ServerPlayer p) add(p, 1, "traded with a villager");
    }

    @SubscribeEvent
    public static void onAdvancement(net.minecraftforge.event.entity.player.AdvancementEvent.AdvancementEarnEvent event) {
        // Compares the advancement id exactly. This +150 comes on top of any per-kill raid points.
        if (event.getEntity() instanceof ServerPlayer p
            && event.getAdvancement().m_138327_().equals(new ResourceLocation("minecraft", "adventure/hero_of_the_village")))
            add(p, 150, "saved a village from a raid");
    }

    // Tracks airtime for landing cheers every tick; the reputation poll runs once a second.
    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase so each tick is counted once.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p) || !p.m_6084_()) return;
        UUID id = p.m_20148_();
        // Counts up every tick in the air. Landing removes the entry, so each flight is counted
        // fresh.
        if (!p.m_20096_()) { airTicks.merge(id, 1, Integer::sum); }
        else {
            Integer air = airTicks.remove(id);
            // Flights shorter than 20 ticks just reset the counter, and unpowered players never
            // trigger a cheer.
            if (air != null && air >= AIR_TICKS && powered(p)) landed(p);
        }
        // Adding the entity id spreads players over different ticks. For example, ids 7 and 8 poll
        // at different ticks within each 20-tick cycle.
        if ((p.f_19797_ + p.m_19879_()) % 20 == 0) poll(p);
    }

    /** Syncs the score to the client and applies everything the current rank triggers. */
    private static void poll(ServerPlayer p) {
        boolean powered = powered(p);
        int score = get(p);
        Rank rank = Rank.of(score);
        // Unpowered players are keyed as MIN_VALUE so losing the tags gets synced too;
        // only changes are sent.
        int key = powered ? score : Integer.MIN_VALUE;
        // put returns the previous key, and the comparison with the int key compares values, not
        // references. The first poll after login or respawn finds null and always sends.
        Integer before = sent.put(p.m_20148_(), key);
        if (before == null || before != key) {
            RepNet.send(p, score, powered);
            // Announces only when both the old and new values are real powered scores, so gaining
            // or losing the tags, or the first poll, never announces a rank change.
            if (before != null && before != Integer.MIN_VALUE && powered) {
                Rank was = Rank.of(before);
                if (was != rank) announce(p, was, rank);
            }
        }
        if (!powered) return;

        // These awards are requested on every poll while the rank qualifies.
        if (rank.hero()) Chronicle.award(p, "hero/hometown_hero");
        // Chronicle.has guards this step, so the key is handed out only until that award is
        // recorded.
        if (rank == Rank.LEGEND && !Chronicle.has(p, "hero/key_to_the_city")) {
            ItemStack keyItem = new ItemStack(ModChronicle.KEY_TO_THE_CITY.get());
            // If the inventory cannot take the key, it is dropped at the player instead.
            if (!p.m_150109_().m_36054_(keyItem)) p.m_36176_(keyItem, false);
            p.m_213846_(Component.m_237113_("The people of Metro City present you with the Key to the City!")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
            Chronicle.award(p, "hero/key_to_the_city");
        }

        if (rank.feared()) Chronicle.award(p, "villain/public_enemy");
        if (rank == Rank.VILLAIN) Chronicle.award(p, "villain/villain_of_the_year");
        ServerLevel level = p.m_284548_();
        if (rank.hero()) {
            // LEGEND gets amplifier 2, CHAMPION 1 and other hero ranks 0.
            int amp = rank == Rank.LEGEND ? 2 : rank == Rank.CHAMPION ? 1 : 0;
            MobEffectInstance cur = p.m_21124_(MobEffects.f_19595_);
            // Refreshes when under 60 ticks remain and the current level is not above the rank's.
            // A 110-tick effect renewed about every 20 ticks never runs out, and a stronger effect
            // from elsewhere is left alone.
            if (cur == null || cur.m_19557_() < 60 && cur.m_19564_() <= amp)
                p.m_7292_(new MobEffectInstance(MobEffects.f_19595_, 110, amp, true, false, false));
        } else if (rank.feared() && !p.m_5833_()) {
            scare(level, p, rank == Rank.VILLAIN);
            // Tributes only reach VILLAIN-rank players with the mega tag.
            if (rank == Rank.VILLAIN && p.m_19880_().contains("mega")) tribute(level, p);
        }
    }

    private static void announce(ServerPlayer p, Rank was, Rank now) {
        // Ranks are compared by enum order, so a higher ordinal means a better rank.
        boolean up = now.ordinal() > was.ordinal();
        // The article is "an" for titles starting with a vowel, but LEGEND always gets "a".
        p.m_213846_(Component.m_237113_("Metro City now sees you as ").m_130940_(ChatFormatting.GRAY)
            .m_7220_(Component.m_237113_((now == Rank.LEGEND ? "a " : startsWithVowel(now.title) ? "an " : "a ") + now.title)
                .m_130944_(now.color, ChatFormatting.BOLD)));
        // The sound depends on the move: LEGEND has its own sound, rising above CITIZEN and
        // falling below CITIZEN each have one, and any other change uses a high or low pitch by
        // direction.
        if (now == Rank.LEGEND) p.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 1f, 1f);
        else if (up && now.ordinal() > Rank.CITIZEN.ordinal()) p.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 1.2f);
        else if (!up && now.ordinal() < Rank.CITIZEN.ordinal()) p.m_6330_(SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8f, 0.6f);
        else p.m_6330_(SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, 0.8f, up ? 1.2f : 0.7f);
    }

    /**
     * Assumes a non-empty title, since charAt(0) throws on an empty one.
     */
    private static boolean startsWithVowel(String s) { return "AEIOU".indexOf(Character.toUpperCase(s.charAt(0))) >= 0; }

    /** Nearby villagers cheer when a hero lands after a long time in the air. */
    private static void landed(ServerPlayer p) {
        // Re-reads the rank at landing time, so only hero ranks cheer.
        Rank rank = rank(p);
        if (!rank.hero()) return;
        long now = p.m_9236_().m_46467_();
        Long last = lastCheer.get(p.m_20148_());
        // The cooldown is checked before the search and stored only when some villager cheered, so
        // an empty landing doesn't use it up.
        if (last != null && now - last < CHEER_COOLDOWN) return;
        ServerLevel level = p.m_284548_();
        boolean any = false;
        // Searches 20 blocks out horizontally and 8 vertically around the player's box.
        for (AbstractVillager v : level.m_45976_(AbstractVillager.class, p.m_20191_().m_82377_(20, 8, 20))) {
            // Villagers for whom this check is true never cheer. Each baby villager skips the
            // cheer with a 50% coin flip.
            if (v.m_5803_() || v.m_6162_() && level.f_46441_.m_188499_()) continue;
            any = true;
            v.m_21563_().m_24960_(p, 90f, 90f);
            if (v.m_20096_()) {
                Vec3 dm = v.m_20184_();
                // Horizontal motion is kept and the vertical speed is set to 0.42 to 0.54, a small
                // hop.
                v.m_20334_(dm.f_82479_, 0.42 + level.f_46441_.m_188500_() * 0.12, dm.f_82481_);
                v.f_19812_ = true;
            }
            double x = v.m_20185_(), y = v.m_20188_() + 0.5, z = v.m_20189_();
            level.m_8767_(ParticleTypes.f_123750_, x, y, z, 3, 0.3, 0.2, 0.3, 0);
            level.m_8767_(ParticleTypes.f_123748_, x, y - 0.4, z, 8, 0.4, 0.4, 0.4, 0);
            if (rank == Rank.LEGEND) {
                for (DustParticleOptions c : CONFETTI)
                    level.m_8767_(c, x, y + 0.8, z, 6, 0.6, 0.5, 0.6, 0.05);
            }
            // The pitch varies from 0.9 to 1.2 for each villager.
            level.m_6263_(null, x, v.m_20186_(), z, SoundEvents.f_12503_, SoundSource.NEUTRAL, 1f, 0.9f + level.f_46441_.m_188501_() * 0.3f);
        }
        if (any) {
            lastCheer.put(p.m_20148_(), now);
            if (rank == Rank.LEGEND) {
                // Two extra sounds are played at the player once per cheer, not once per villager.
                level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11932_, SoundSource.NEUTRAL, 1.5f, 1f);
                level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11936_, SoundSource.NEUTRAL, 1.2f, 1f);
            }
        }
    }

    /** Villagers who can see a feared player panic; a villain also draws idle village golems. */
    private static void scare(ServerLevel level, ServerPlayer p, boolean villain) {
        // A smaller box than the cheer search: 12 out horizontally and 5 vertically.
        for (AbstractVillager v : level.m_45976_(AbstractVillager.class, p.m_20191_().m_82377_(12, 5, 12))) {
            // Only villagers with line of sight to the player react.
            if (v.m_5803_() || !v.m_142582_(p)) continue;
            double dx = p.m_20185_() - v.m_20185_(), dz = p.m_20189_() - v.m_20189_();
            // atan2 of the offset, in degrees, minus 90 gives the yaw that turns the villager
            // toward the player.
            float yaw = (float) (Mth.m_14136_(dz, dx) * Mth.f_144953_) - 90f;
            v.m_5616_(yaw);
            v.m_21563_().m_24960_(p, 180f, 90f);
            if (v instanceof Villager villager) {
                // Both memories expire after 80 ticks, so the 20-tick polls keep them fresh while
                // the player stays close.
                villager.m_6274_().m_21882_(MemoryModuleType.f_26381_, p.m_269291_().m_269075_(p), 80L);
                villager.m_6274_().m_21882_(MemoryModuleType.f_26382_, p, 80L);
            }
            level.m_8767_(ParticleTypes.f_123792_, v.m_20185_(), v.m_20188_() + 0.35, v.m_20189_(), 4, 0.25, 0.1, 0.25, 0);
            level.m_8767_(ParticleTypes.f_123789_, v.m_20185_(), v.m_20188_() + 0.2, v.m_20189_(), 3, 0.2, 0.1, 0.2, 0);
            // A 1-in-4 chance per villager per poll keeps the sound sparse.
            if (level.f_46441_.m_188503_(4) == 0)
                level.m_6263_(null, v.m_20185_(), v.m_20186_(), v.m_20189_(), SoundEvents.f_12507_, SoundSource.NEUTRAL, 1f, 1.3f);
        }
        // Village golems without a target go after a villain.
        if (villain && !p.m_7500_()) {
            for (net.minecraft.world.entity.animal.IronGolem g : level.m_6443_(
                    net.minecraft.world.entity.animal.IronGolem.class, p.m_20191_().m_82377_(20, 8, 20),
                    Reputation::villageGolem))
                if (g.m_5448_() == null) g.m_6710_(p);
        }
    }

    /** A villain in a village gets a tribute chest placed nearby, once per game day. */
    private static void tribute(ServerLevel level, ServerPlayer p) {
        // Only placed while the player stands in a village.
        if (!inVillage(level, p.m_20183_())) return;
        // Kept under the persisted tag so the day survives death and respawn.
        CompoundTag keep = p.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // Divides the game time by 24000, one game day, so every time within the same day gives
        // the same day number.
        long day = level.m_46468_() / 24000L;
        // A stored day equal to or after today blocks a second chest.
        if (keep.m_128441_(TRIBUTE_DAY) && keep.m_128454_(TRIBUTE_DAY) >= day) return;
        // Try random spots 2-4 blocks out for a two-block-high air pocket with a sturdy floor.
        net.minecraft.core.BlockPos spot = null;
        // Up to 24 random tries. Each tries heights from 2 above to 2 below, top first, so the
        // highest fitting pocket is used.
        for (int tries = 0; tries < 24 && spot == null; tries++) {
            int r = 2 + level.f_46441_.m_188503_(3);
            float ang = level.f_46441_.m_188501_() * Mth.f_144950_;
            net.minecraft.core.BlockPos c = net.minecraft.core.BlockPos.m_274561_(
                p.m_20185_() + Mth.m_14089_(ang) * r, p.m_20186_(), p.m_20189_() + Mth.m_14031_(ang) * r);
            for (int dy = 2; dy >= -2; dy--) {
                net.minecraft.core.BlockPos b = c.m_6630_(dy);
                // Needs air at the spot and above it, a floor with a sturdy top face, and
                // permission for the player to change the spot.
                if (level.m_8055_(b).m_60795_() && level.m_8055_(b.m_7494_()).m_60795_()
                    && level.m_8055_(b.m_7495_()).m_60783_(level, b.m_7495_(), net.minecraft.core.Direction.UP)
                    && level.m_7966_(p, b)) { spot = b; break; }
            }
        }
        // No day is stored when no spot was found, so the next poll tries again.
        if (spot == null) return;

        // Faces the chest toward the player. With the player 3 blocks further in +z and the same
        // x, atan2 gives 90 degrees, minus 90 is 0, which gives south.
        net.minecraft.core.Direction facing = net.minecraft.core.Direction.m_122364_(
            Mth.m_14136_(p.m_20189_() - spot.m_123343_(), p.m_20185_() - spot.m_123341_()) * Mth.f_144953_ - 90);
        // Flag 3 updates neighbours and tells clients about the change.
        level.m_7731_(spot, Blocks.f_50087_.m_49966_()
            .m_61124_(net.minecraft.world.level.block.ChestBlock.f_51478_, facing), 3);
        if (level.m_7702_(spot) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest)
            chest.m_59626_(TRIBUTE_LOOT, level.f_46441_.m_188505_());
        // The day is stored only after the chest is placed.
        keep.m_128356_(TRIBUTE_DAY, day);
        p.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, keep);
        double x = spot.m_123341_() + 0.5, y = spot.m_123342_() + 0.5, z = spot.m_123343_() + 0.5;
        level.m_8767_(ParticleTypes.f_123759_, x, y, z, 20, 0.4, 0.4, 0.4, 0.02);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.25f, 0.5f, 1f), 1.5f), x, y + 0.4, z, 25, 0.5, 0.5, 0.5, 0);
        level.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.BLOCKS, 1f, 0.8f);
        level.m_6263_(null, x, y, z, SoundEvents.f_12507_, SoundSource.NEUTRAL, 1f, 0.8f);
        p.m_5661_(Component.m_237113_("A trembling villager leaves you a tribute. Mwahaha!").m_130940_(ChatFormatting.BLUE), true);
        Chronicle.award(p, "villain/tribute");
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        // Clears all five maps. A player who returns starts with no cooldowns and gets a fresh
        // sync.
        sent.remove(id); airTicks.remove(id); lastCheer.remove(id); lastHurtPenalty.remove(id); lastMsg.remove(id);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Forgetting the last sent value makes the next poll send the score again, without an
        // announcement.
        sent.remove(event.getEntity().m_20148_());
        // Airtime from before death is dropped, so a deadly fall can't cause a cheer after
        // respawn.
        airTicks.remove(event.getEntity().m_20148_());
    }

    // --- /rep: show, set or add to a player's reputation ---

    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        // With no arguments it shows the sender, and it fails if the sender is not a player.
        return Commands.m_82127_("rep")
            .executes(ctx -> show(ctx, ctx.getSource().m_81375_()))
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> show(ctx, EntityArgument.m_91474_(ctx, "player"))))
            .then(Commands.m_82127_("set")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("score", IntegerArgumentType.integer(MIN, MAX))
                        .executes(ctx -> change(ctx, IntegerArgumentType.getInteger(ctx, "score"), false)))))
            .then(Commands.m_82127_("add")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-4000, 4000))
                        .executes(ctx -> change(ctx, IntegerArgumentType.getInteger(ctx, "amount"), true)))));
    }

    /**
     * Works on unpowered players too and notes that their score doesn't count. The score is
     * returned as the command result.
     */
    private static int show(CommandContext<CommandSourceStack> ctx, ServerPlayer p) {
        int score = get(p);
        Rank r = Rank.of(score);
        ctx.getSource().m_288197_(() -> Component.m_237113_(p.m_36316_().getName() + ": ")
            .m_7220_(Component.m_237113_(r.title).m_130944_(r.color, ChatFormatting.BOLD))
            .m_7220_(Component.m_237113_(" (" + score + ")" + (powered(p) ? "" : ", no power so it doesn't count yet")).m_130940_(ChatFormatting.GRAY)), false);
        return score;
    }

    private static int change(CommandContext<CommandSourceStack> ctx, int n, boolean relative) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
        set(p, relative ? get(p) + n : n);
        // Polls right away so the client sync, rank announcement and rank effects follow the new
        // score at once.
        poll(p);
        return show(ctx, p);
    }
}
