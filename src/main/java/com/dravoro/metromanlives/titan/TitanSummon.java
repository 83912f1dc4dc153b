/*
 * Runs the serum ritual on the server. Using the serum on a villager during a thunderstorm, with
 * open sky above it, freezes the villager, tags it and queues a job. At the end of each server
 * tick every job advances: the villager shakes, rises and spins amid particles, sounds and three
 * visual-only lightning bolts. After TICKS ticks the Titan spawns in its place. Jobs live only in
 * a static list. When a tagged villager joins a level and has no job, it is released.
 */
package com.dravoro.metromanlives.titan;

import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.megamind.ModMegamind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Turns a villager given the Titan serum into the Titan - but only during a thunderstorm and with open
 * sky above the villager. The villager convulses and rises amid visual lightning before the Titan spawns.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class TitanSummon {

    private TitanSummon() {}

    /** Ticks the villager convulses before the Titan appears. */
    private static final int TICKS = 70;

    /**
     * Pending rituals, shared by the interact, join and tick handlers. tryTransform never adds a
     * second job for the same villager.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    /** Marks a villager frozen by the ritual, so the freeze can be undone if its job is lost. */
    private static final String RITUAL_TAG = "metromanlives_titan_ritual";

    /**
     * Reverses the three flags tryTransform sets to true and removes its tag.
     */
    private static void release(Villager villager) {
        villager.m_21557_(false);
        villager.m_20331_(false);
        villager.m_20242_(false);
        villager.m_20137_(RITUAL_TAG);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Client levels and untagged villagers are ignored.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof Villager villager)
                || !villager.m_19880_().contains(RITUAL_TAG)) return;
        // A villager still in the list keeps its freeze.
        for (Job job : JOBS) if (job.villager == villager) return;
        release(villager);
    }

    private static final class Job {
        final Villager villager;
        /**
         * Server ticks since the job began; the Titan spawns when this reaches TICKS.
         */
        int ticks;

        Job(Villager villager) {
            this.villager = villager;
        }
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack stack = event.getItemStack();
        // Only serum used on a villager is handled; every other interaction passes through.
        if (!(event.getTarget() instanceof Villager villager) || !stack.m_150930_(ModMegamind.TITAN_SERUM.get())) return;
        // The client always cancels with SUCCESS. The server does so only when tryTransform
        // returns true.
        if (event.getLevel().f_46443_ || tryTransform(event.getEntity(), villager, stack)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /** Starts the transformation; returns false when the interaction should not be consumed. */
    public static boolean tryTransform(Player user, LivingEntity target, ItemStack stack) {
        if (!(target instanceof Villager villager) || !(user.m_9236_() instanceof ServerLevel level)) return false;
        // Either failed condition ends here: no thunder, or no open sky at the block above the
        // villager.
        if (!level.m_46470_() || !level.m_45527_(villager.m_20183_().m_7494_())) {
            // Users tagged mega_titan get false, so the interaction is not consumed. Others see
            // the matching message and get true.
            if (!user.m_19880_().contains("mega_titan")) {
                if (!level.m_46470_()) {
                    user.m_5661_(Component.m_237113_("The serum fizzles. It needs the charge of a thunderstorm...")
                            .m_130940_(ChatFormatting.DARK_RED), true);
                } else {
                    user.m_5661_(Component.m_237113_("The villager needs open sky above it for the storm to reach it.")
                            .m_130940_(ChatFormatting.DARK_RED), true);
                }
                return true;
            } else {
                return false;
            }
        }
        // A villager already in a ritual consumes the interaction without a second job.
        for (Job job : JOBS) if (job.villager == villager) return true;

        villager.m_21557_(true);
        villager.m_20331_(true);
        villager.m_20242_(true);      /* levitating into the storm */
        villager.m_20049_(RITUAL_TAG);
        JOBS.add(new Job(villager));

        level.m_6263_(null, villager.m_20185_(), villager.m_20186_(), villager.m_20189_(),
                SoundEvents.f_12644_, SoundSource.HOSTILE, 1.5f, 0.6f);
        level.m_6263_(null, villager.m_20185_(), villager.m_20186_(), villager.m_20189_(),
                SoundEvents.f_11739_, SoundSource.HOSTILE, 2.0f, 0.5f);
        user.m_5661_(Component.m_237113_("What have you done...").m_130940_(ChatFormatting.RED), true);

        if (user instanceof ServerPlayer serverPlayer) Chronicle.award(serverPlayer, "villain/creating_a_monster");
        // One serum is used up unless the f_35937_ ability flag is set.
        if (!user.m_150110_().f_35937_) stack.m_41774_(1);
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase and returns at once when there are no jobs.
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;

        // An explicit iterator lets jobs be removed during the loop without a concurrent
        // modification error.
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job job = it.next();
            Villager villager = job.villager;
            // A villager that has died, been removed, or left a server level drops its job without
            // spawning a Titan; its ritual flags are undone here and again when it rejoins a level.
            if (!villager.m_6084_() || villager.m_213877_() || !(villager.m_9236_() instanceof ServerLevel level)) {
                release(villager);
                it.remove();
                continue;
            }

            job.ticks++;
            // Velocity is zeroed every tick, so the only motion is the position set below.
            villager.m_20334_(0, 0, 0);

            float spin = job.ticks * 0.25f;
            // Jitters x and z by up to 0.04 either way and raises y by 0.035 each tick, about 2.45
            // blocks over 70 ticks.
            villager.m_6034_(villager.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * 0.08,
                    villager.m_20186_() + 0.035,
                    villager.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * 0.08);
            // Each tick adds 4 plus 0.25 times the tick count to the yaw, so the spin speeds up;
            // at tick 20 it turns 9 degrees.
            villager.m_146922_(villager.m_146908_() + 4.0f + spin);
            // Body yaw is set to match, so body and head turn together.
            villager.f_20883_ = villager.m_146908_();

            level.m_8767_(ParticleTypes.f_175830_, villager.m_20185_(), villager.m_20227_(0.6), villager.m_20189_(),
                    8, 0.4, 0.7, 0.4, 0.3);
            level.m_8767_(ParticleTypes.f_123810_, villager.m_20185_(), villager.m_20227_(0.5), villager.m_20189_(),
                    1, 0.5, 0.6, 0.5, 0.02);

            // Every 8 ticks a hurt animation is sent to tracking players and a sound plays. Its
            // pitch falls by 0.005 per tick, from 0.768 at tick 8 to 0.48 at tick 64.
            if (job.ticks % 8 == 0) {
                level.m_7726_().m_8445_(villager, new ClientboundHurtAnimationPacket(villager));
                level.m_6263_(null, villager.m_20185_(), villager.m_20186_(), villager.m_20189_(),
                        SoundEvents.f_12506_, SoundSource.HOSTILE, 1.2f, 0.8f - job.ticks / 200f);
            }
            // Three bolts, at ticks 20, 40 and 60, each flagged visual-only with m_20874_(true).
            if (job.ticks == 20 || job.ticks == 40 || job.ticks == 60) {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                if (bolt != null) {
                    bolt.m_6027_(villager.m_20185_(), villager.m_20186_(), villager.m_20189_());
                    bolt.m_20874_(true);
                    level.m_7967_(bolt);
                }
            }

            if (job.ticks >= TICKS) {
                // The job is removed first, so the ritual ends even if the Titan entity cannot be
                // created.
                it.remove();
                TitanEntity titan = ModTitan.TITAN.get().m_20615_(level);
                if (titan != null) {
                    titan.m_7678_(villager.m_20185_(), villager.m_20186_(), villager.m_20189_(), villager.m_146908_(), 0.0f);
                    // The Titan is set up with the difficulty at the villager's block and the
                    // TRIGGERED spawn type. Then beginIntro runs, and only after that is the Titan
                    // added to the level.
                    titan.m_6518_(level, level.m_6436_(villager.m_20183_()),
                            MobSpawnType.TRIGGERED, null, null);
                    titan.beginIntro();
                    level.m_7967_(titan);
                }
                level.m_8767_(ParticleTypes.f_123747_, villager.m_20185_(), villager.m_20227_(0.5), villager.m_20189_(),
                        1, 0.0, 0.0, 0.0, 0.0);
                level.m_8767_(ParticleTypes.f_123812_, villager.m_20185_(), villager.m_20227_(0.5), villager.m_20189_(),
                        1, 0.0, 0.0, 0.0, 0.0);
                level.m_6263_(null, villager.m_20185_(), villager.m_20186_(), villager.m_20189_(),
                        SoundEvents.f_12090_, SoundSource.HOSTILE, 4.0f, 0.8f);
                // No release call comes first: the flags and the tag are left on the villager when
                // m_146870_ runs.
                villager.m_146870_();
            }
        }
    }
}
