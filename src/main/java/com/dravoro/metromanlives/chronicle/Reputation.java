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

    private static final ResourceLocation TRIBUTE_LOOT = new ResourceLocation("metromanlives", "chests/villain_tribute");
    private static final String TRIBUTE_DAY = "MmlTributeDay";

    /** Only players tagged as Metro Man or Megamind earn reputation. */
    public static boolean powered(Player p) {
        return p.getTags().contains("mm") || p.getTags().contains("mega");
    }

    private static Objective objective(Scoreboard sb) {
        Objective o = sb.getObjective(OBJECTIVE);
        if (o == null) o = sb.addObjective(OBJECTIVE, ObjectiveCriteria.DUMMY, Component.literal("Reputation"), ObjectiveCriteria.RenderType.INTEGER);
        return o;
    }

    public static int get(ServerPlayer p) {
        Scoreboard sb = p.getScoreboard();
        Objective o = sb.getObjective(OBJECTIVE);
        return o != null && sb.hasPlayerScore(p.getScoreboardName(), o) ? sb.getOrCreatePlayerScore(p.getScoreboardName(), o).getScore() : 0;
    }

    public static Rank rank(ServerPlayer p) { return Rank.of(get(p)); }

    /** Stores the score, clamped to MIN..MAX. */
    public static void set(ServerPlayer p, int score) {
        Scoreboard sb = p.getScoreboard();
        sb.getOrCreatePlayerScore(p.getScoreboardName(), objective(sb)).setScore(Mth.clamp(score, MIN, MAX));
    }

    public static void add(ServerPlayer p, int amount, String why) {
        if (amount == 0 || !powered(p)) return;
        set(p, get(p) + amount);
        // Rate-limit the action-bar message, except for big swings.
        long now = p.level().getGameTime();
        Long last = lastMsg.get(p.getUUID());
        if (last == null || now - last >= MSG_COOLDOWN || Math.abs(amount) >= 20) {
            lastMsg.put(p.getUUID(), now);
            p.displayClientMessage(Component.literal((amount > 0 ? "+" : "") + amount + " reputation: " + why)
                .withStyle(amount > 0 ? ChatFormatting.GOLD : ChatFormatting.BLUE), true);
        }
        poll(p);
    }

    /** Who's behind a kill or hit: the player, the owner of one of this mod's pets, or the player steering the attacker. */
    @Nullable
    private static ServerPlayer credit(@Nullable Entity attacker) {
        if (attacker instanceof ServerPlayer sp) return sp;
        // Only pets from this mod count for their owner.
        if (attacker instanceof net.minecraft.world.entity.TamableAnimal pet
            && pet.getOwner() instanceof ServerPlayer owner && "metromanlives".equals(ForgeRegistries.ENTITY_TYPES.getKey(pet.getType()).getNamespace())) return owner;
        if (attacker != null && attacker.getControllingPassenger() instanceof ServerPlayer sp) return sp;
        return null;
    }

    private static boolean villageGolem(Entity e) {
        return e instanceof IronGolem g && !g.isPlayerCreated();
    }

    private static boolean inVillage(ServerLevel level, net.minecraft.core.BlockPos pos) {
        return level.isCloseToVillage(pos, 2);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;
        ServerPlayer p = credit(event.getSource().getEntity());
        if (p == null || p == victim || !powered(p)) return;

        if (victim instanceof Villager) add(p, -40, "killed a villager");
        else if (victim instanceof WanderingTrader) add(p, -20, "killed a wandering trader");
        else if (villageGolem(victim)) add(p, -25, "destroyed a village guardian");
        else if (victim instanceof Player other) {
            if (other.getTags().contains("mega") && p.getTags().contains("mm")) add(p, 60, "defeated Megamind");
            else if (other.getTags().contains("mm") && p.getTags().contains("mega")) add(p, -60, "defeated Metro Man");
        }
        else if (victim instanceof WitherBoss || victim instanceof EnderDragon
            || victim instanceof Warden || victim instanceof net.minecraft.world.entity.monster.ElderGuardian) add(p, 75, "defeated a monster of legend");
        else if (victim instanceof Enemy && inVillage(level, victim.blockPosition())) {
            int pts = 5;
            String why = "defended the village";
            if (victim instanceof Mob m && m.getTarget() instanceof AbstractVillager) {
                pts += 5;
                why = "saved a villager";
            }
            if (victim instanceof Raider r && r.getCurrentRaid() != null) {
                pts += 3;
                why = "fought off the raid";
            }
            add(p, pts, why);
            Chronicle.award(p, "hero/neighborhood_watch");
        }
    }

    private static final int AIR_TICKS = 20; // airborne for at least a second
    private static final int CHEER_COOLDOWN = 400;
    private static final int HURT_COOLDOWN = 100;
    private static final int MSG_COOLDOWN = 30;

    private static final DustParticleOptions[] CONFETTI = {
        new DustParticleOptions(new Vector3f(1.0f, 0.82f, 0.2f), 1.2f),
        new DustParticleOptions(new Vector3f(0.9f, 0.15f, 0.15f), 1.2f),
        new DustParticleOptions(new Vector3f(0.2f, 0.45f, 1.0f), 1.2f),
        new DustParticleOptions(new Vector3f(0.3f, 0.9f, 0.35f), 1.2f),
        new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.2f)
    };

    // --- per-player state, cleared on logout ---
    private static final Map<UUID, Integer> sent = new HashMap<>();
    private static final Map<UUID, Integer> airTicks = new HashMap<>();
    private static final Map<UUID, Long> lastCheer = new HashMap<>();
    private static final Map<UUID, Long> lastHurtPenalty = new HashMap<>();
    private static final Map<UUID, Long> lastMsg = new HashMap<>();

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        Entity attacker = event.getSource().getEntity();
        ServerPlayer p = credit(attacker);
        if (p == null || p == victim || !powered(p)) return;
        if (attacker instanceof net.minecraft.world.entity.TamableAnimal) {
            Rank r = rank(p);
            if (r == Rank.VILLAIN) event.setAmount(event.getAmount() * 1.5f);
            else if (r == Rank.MENACE) event.setAmount(event.getAmount() * 1.25f);
        }
        // Striking bystanders costs reputation, at most once every five seconds per player.
        if (victim instanceof AbstractVillager || villageGolem(victim)) {
            long now = victim.level().getGameTime();
            Long last = lastHurtPenalty.get(p.getUUID());
            if (last == null || now - last >= HURT_COOLDOWN) {
                lastHurtPenalty.put(p.getUUID(), now);
                add(p, -2, victim instanceof net.minecraft.world.entity.animal.IronGolem ? "attacked a village guardian" : "attacked a villager");
            }
        }
    }

    @SubscribeEvent
    public static void onTrade(net.minecraftforge.event.entity.player.TradeWithVillagerEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) add(p, 1, "traded with a villager");
    }

    @SubscribeEvent
    public static void onAdvancement(net.minecraftforge.event.entity.player.AdvancementEvent.AdvancementEarnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p
            && event.getAdvancement().getId().equals(new ResourceLocation("minecraft", "adventure/hero_of_the_village")))
            add(p, 150, "saved a village from a raid");
    }

    // Tracks airtime for landing cheers every tick; the reputation poll runs once a second.
    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p) || !p.isAlive()) return;
        UUID id = p.getUUID();
        if (!p.onGround()) { airTicks.merge(id, 1, Integer::sum); }
        else {
            Integer air = airTicks.remove(id);
            if (air != null && air >= AIR_TICKS && powered(p)) landed(p);
        }
        if ((p.tickCount + p.getId()) % 20 == 0) poll(p);
    }

    /** Syncs the score to the client and applies everything the current rank triggers. */
    private static void poll(ServerPlayer p) {
        boolean powered = powered(p);
        int score = get(p);
        Rank rank = Rank.of(score);
        // Unpowered players are keyed as MIN_VALUE so losing the tags gets synced too;
        // only changes are sent.
        int key = powered ? score : Integer.MIN_VALUE;
        Integer before = sent.put(p.getUUID(), key);
        if (before == null || before != key) {
            RepNet.send(p, score, powered);
            if (before != null && before != Integer.MIN_VALUE && powered) {
                Rank was = Rank.of(before);
                if (was != rank) announce(p, was, rank);
            }
        }
        if (!powered) return;

        if (rank.hero()) Chronicle.award(p, "hero/hometown_hero");
        if (rank == Rank.LEGEND && !Chronicle.has(p, "hero/key_to_the_city")) {
            ItemStack keyItem = new ItemStack(ModChronicle.KEY_TO_THE_CITY.get());
            if (!p.getInventory().add(keyItem)) p.drop(keyItem, false);
            p.sendSystemMessage(Component.literal("The people of Metro City present you with the Key to the City!")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            Chronicle.award(p, "hero/key_to_the_city");
        }

        if (rank.feared()) Chronicle.award(p, "villain/public_enemy");
        if (rank == Rank.VILLAIN) Chronicle.award(p, "villain/villain_of_the_year");
        ServerLevel level = p.serverLevel();
        if (rank.hero()) {
            int amp = rank == Rank.LEGEND ? 2 : rank == Rank.CHAMPION ? 1 : 0;
            MobEffectInstance cur = p.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
            if (cur == null || cur.getDuration() < 60 && cur.getAmplifier() <= amp)
                p.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 110, amp, true, false, false));
        } else if (rank.feared() && !p.isSpectator()) {
            scare(level, p, rank == Rank.VILLAIN);
            if (rank == Rank.VILLAIN && p.getTags().contains("mega")) tribute(level, p);
        }
    }

    private static void announce(ServerPlayer p, Rank was, Rank now) {
        boolean up = now.ordinal() > was.ordinal();
        p.sendSystemMessage(Component.literal("Metro City now sees you as ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal((now == Rank.LEGEND ? "a " : startsWithVowel(now.title) ? "an " : "a ") + now.title)
                .withStyle(now.color, ChatFormatting.BOLD)));
        if (now == Rank.LEGEND) p.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
        else if (up && now.ordinal() > Rank.CITIZEN.ordinal()) p.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.2f);
        else if (!up && now.ordinal() < Rank.CITIZEN.ordinal()) p.playNotifySound(SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8f, 0.6f);
        else p.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.8f, up ? 1.2f : 0.7f);
    }

    private static boolean startsWithVowel(String s) { return "AEIOU".indexOf(Character.toUpperCase(s.charAt(0))) >= 0; }

    /** Nearby villagers cheer when a hero lands after a long time in the air. */
    private static void landed(ServerPlayer p) {
        Rank rank = rank(p);
        if (!rank.hero()) return;
        long now = p.level().getGameTime();
        Long last = lastCheer.get(p.getUUID());
        if (last != null && now - last < CHEER_COOLDOWN) return;
        ServerLevel level = p.serverLevel();
        boolean any = false;
        for (AbstractVillager v : level.getEntitiesOfClass(AbstractVillager.class, p.getBoundingBox().inflate(20, 8, 20))) {
            if (v.isSleeping() || v.isBaby() && level.random.nextBoolean()) continue;
            any = true;
            v.getLookControl().setLookAt(p, 90f, 90f);
            if (v.onGround()) {
                Vec3 dm = v.getDeltaMovement();
                v.setDeltaMovement(dm.x, 0.42 + level.random.nextDouble() * 0.12, dm.z);
                v.hasImpulse = true;
            }
            double x = v.getX(), y = v.getEyeY() + 0.5, z = v.getZ();
            level.sendParticles(ParticleTypes.HEART, x, y, z, 3, 0.3, 0.2, 0.3, 0);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y - 0.4, z, 8, 0.4, 0.4, 0.4, 0);
            if (rank == Rank.LEGEND) {
                for (DustParticleOptions c : CONFETTI)
                    level.sendParticles(c, x, y + 0.8, z, 6, 0.6, 0.5, 0.6, 0.05);
            }
            level.playSound(null, x, v.getY(), z, SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 1f, 0.9f + level.random.nextFloat() * 0.3f);
        }
        if (any) {
            lastCheer.put(p.getUUID(), now);
            if (rank == Rank.LEGEND) {
                level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.NEUTRAL, 1.5f, 1f);
                level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.FIREWORK_ROCKET_TWINKLE, SoundSource.NEUTRAL, 1.2f, 1f);
            }
        }
    }

    /** Villagers who can see a feared player panic; a villain also draws idle village golems. */
    private static void scare(ServerLevel level, ServerPlayer p, boolean villain) {
        for (AbstractVillager v : level.getEntitiesOfClass(AbstractVillager.class, p.getBoundingBox().inflate(12, 5, 12))) {
            if (v.isSleeping() || !v.hasLineOfSight(p)) continue;
            double dx = p.getX() - v.getX(), dz = p.getZ() - v.getZ();
            float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
            v.setYHeadRot(yaw);
            v.getLookControl().setLookAt(p, 180f, 90f);
            if (v instanceof Villager villager) {
                villager.getBrain().setMemoryWithExpiry(MemoryModuleType.HURT_BY, p.damageSources().playerAttack(p), 80L);
                villager.getBrain().setMemoryWithExpiry(MemoryModuleType.HURT_BY_ENTITY, p, 80L);
            }
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, v.getX(), v.getEyeY() + 0.35, v.getZ(), 4, 0.25, 0.1, 0.25, 0);
            level.sendParticles(ParticleTypes.ENTITY_EFFECT, v.getX(), v.getEyeY() + 0.2, v.getZ(), 3, 0.2, 0.1, 0.2, 0);
            if (level.random.nextInt(4) == 0)
                level.playSound(null, v.getX(), v.getY(), v.getZ(), SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1f, 1.3f);
        }
        // Village golems without a target go after a villain.
        if (villain && !p.isCreative()) {
            for (net.minecraft.world.entity.animal.IronGolem g : level.getEntitiesOfClass(
                    net.minecraft.world.entity.animal.IronGolem.class, p.getBoundingBox().inflate(20, 8, 20),
                    Reputation::villageGolem))
                if (g.getTarget() == null) g.setTarget(p);
        }
    }

    /** A villain in a village gets a tribute chest placed nearby, once per game day. */
    private static void tribute(ServerLevel level, ServerPlayer p) {
        if (!inVillage(level, p.blockPosition())) return;
        CompoundTag keep = p.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG);
        long day = level.getDayTime() / 24000L;
        if (keep.contains(TRIBUTE_DAY) && keep.getLong(TRIBUTE_DAY) >= day) return;
        // Try random spots 2-4 blocks out for a two-block-high air pocket with a sturdy floor.
        net.minecraft.core.BlockPos spot = null;
        for (int tries = 0; tries < 24 && spot == null; tries++) {
            int r = 2 + level.random.nextInt(3);
            float ang = level.random.nextFloat() * Mth.TWO_PI;
            net.minecraft.core.BlockPos c = net.minecraft.core.BlockPos.containing(
                p.getX() + Mth.cos(ang) * r, p.getY(), p.getZ() + Mth.sin(ang) * r);
            for (int dy = 2; dy >= -2; dy--) {
                net.minecraft.core.BlockPos b = c.above(dy);
                if (level.getBlockState(b).isAir() && level.getBlockState(b.above()).isAir()
                    && level.getBlockState(b.below()).isFaceSturdy(level, b.below(), net.minecraft.core.Direction.UP)
                    && level.mayInteract(p, b)) { spot = b; break; }
            }
        }
        if (spot == null) return;

        net.minecraft.core.Direction facing = net.minecraft.core.Direction.fromYRot(
            Mth.atan2(p.getZ() - spot.getZ(), p.getX() - spot.getX()) * Mth.RAD_TO_DEG - 90);
        level.setBlock(spot, Blocks.CHEST.defaultBlockState()
            .setValue(net.minecraft.world.level.block.ChestBlock.FACING, facing), 3);
        if (level.getBlockEntity(spot) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest)
            chest.setLootTable(TRIBUTE_LOOT, level.random.nextLong());
        keep.putLong(TRIBUTE_DAY, day);
        p.getPersistentData().put(Player.PERSISTED_NBT_TAG, keep);
        double x = spot.getX() + 0.5, y = spot.getY() + 0.5, z = spot.getZ() + 0.5;
        level.sendParticles(ParticleTypes.POOF, x, y, z, 20, 0.4, 0.4, 0.4, 0.02);
        level.sendParticles(new DustParticleOptions(new Vector3f(0.25f, 0.5f, 1f), 1.5f), x, y + 0.4, z, 25, 0.5, 0.5, 0.5, 0);
        level.playSound(null, x, y, z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1f, 0.8f);
        level.playSound(null, x, y, z, SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1f, 0.8f);
        p.displayClientMessage(Component.literal("A trembling villager leaves you a tribute. Mwahaha!").withStyle(ChatFormatting.BLUE), true);
        Chronicle.award(p, "villain/tribute");
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        sent.remove(id); airTicks.remove(id); lastCheer.remove(id); lastHurtPenalty.remove(id); lastMsg.remove(id);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        sent.remove(event.getEntity().getUUID());
        airTicks.remove(event.getEntity().getUUID());
    }

    // --- /rep: show, set or add to a player's reputation ---

    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        return Commands.literal("rep")
            .executes(ctx -> show(ctx, ctx.getSource().getPlayerOrException()))
            .then(Commands.argument("player", EntityArgument.player())
                .executes(ctx -> show(ctx, EntityArgument.getPlayer(ctx, "player"))))
            .then(Commands.literal("set")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("score", IntegerArgumentType.integer(MIN, MAX))
                        .executes(ctx -> change(ctx, IntegerArgumentType.getInteger(ctx, "score"), false)))))
            .then(Commands.literal("add")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("amount", IntegerArgumentType.integer(-4000, 4000))
                        .executes(ctx -> change(ctx, IntegerArgumentType.getInteger(ctx, "amount"), true)))));
    }

    private static int show(CommandContext<CommandSourceStack> ctx, ServerPlayer p) {
        int score = get(p);
        Rank r = Rank.of(score);
        ctx.getSource().sendSuccess(() -> Component.literal(p.getGameProfile().getName() + ": ")
            .append(Component.literal(r.title).withStyle(r.color, ChatFormatting.BOLD))
            .append(Component.literal(" (" + score + ")" + (powered(p) ? "" : ", no power so it doesn't count yet")).withStyle(ChatFormatting.GRAY)), false);
        return score;
    }

    private static int change(CommandContext<CommandSourceStack> ctx, int n, boolean relative) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
        set(p, relative ? get(p) + n : n);
        poll(p);
        return show(ctx, p);
    }
}
