package com.dravoro.metromanlives.scheme;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.megamind.BrainbotEntity;
import com.dravoro.metromanlives.megamind.DehydratedCubeItem;
import com.dravoro.metromanlives.safety.WorldSafety;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.ForgeEventFactory;

import org.joml.Vector3f;

/**
 * Mega-Brainbot boss: a much stronger brainbot with a boss bar and the
 * Dehydration Gun: it charges briefly, then fires a beam that dehydrates
 * whatever it hits. A villager is captured into a dehydrated cube that drops
 * where it stood. On a player it carries heavy dehydration debuffs.
 */
public class MegaBrainbotEntity extends BrainbotEntity {

    /**
     * Entity id of the beam victim, synced so clients can draw the beam; -1 means no beam.
     */
    private static final EntityDataAccessor<Integer> BEAM_TARGET =
            SynchedEntityData.defineId(MegaBrainbotEntity.class, EntityDataSerializers.INT);
    /** Beam phase: 0 = idle, 1..30 = charging, fires at 30, ends at 42 */
    private static final EntityDataAccessor<Integer> BEAM_TICK =
            SynchedEntityData.defineId(MegaBrainbotEntity.class, EntityDataSerializers.INT);

    /**
     * Beam ticks are counted in BEAM_TICK from 1. The zap lands on the tick where it reads CHARGE,
     * and the beam ends once it reaches CHARGE + FIRE (42).
     */
    public static final int CHARGE = 30; // 1.5s wind-up
    public static final int FIRE = 12;   // 0.6s beam
    /**
     * The idle gap after a beam is randomised in endBeam to 110..149 ticks.
     */
    private static final int BEAM_COOLDOWN = 110;
    /**
     * Used both as a squared distance for the main target and as a box inflation for villagers, so
     * villager reach is a cube, not a sphere.
     */
    private static final double BEAM_RANGE = 26.0;

    private static final DustParticleOptions BLUE =
            new DustParticleOptions(new Vector3f(0.35f, 0.7f, 1.0f), 2.0f);

    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.literal("Mega-Brainbot")
                    .withStyle(ChatFormatting.AQUA),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * The first beam can't start until about 60 ticks after spawn, and only counts down while the
     * beam is idle.
     */
    private int beamCooldown = 60;
    private int chewCooldown;

    public MegaBrainbotEntity(EntityType<? extends MegaBrainbotEntity> type, Level level) {
        super(type, level);
        this.xpReward = 80;
        // A boss should stay loaded; removeWhenFarAway also returns false.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createMegaAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 240.0)
                .add(Attributes.FLYING_SPEED, 0.45)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void defineSynchedData() {
        super.defineSynchedData();
        // -1 matches the "no beam" value that endBeam restores and that the renderer checks for.
        this.entityData.define(BEAM_TARGET, -1);
        this.entityData.define(BEAM_TICK, 0);
    }

    public int beamTarget() { return this.entityData.get(BEAM_TARGET); }
    public int beamTick() { return this.entityData.get(BEAM_TICK); }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1D, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomFlyingGoal(this, 0.8D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16f));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // A tagged Metro Man who isn't dusted or blacked out only takes a flat 4
        // from the bite; everyone else takes the full attack damage.
        boolean isMetroman = target instanceof Player p &&
                (p.getTags().contains("mm") && !p.getTags().contains("mm_dusted")
                        && !p.getTags().contains("mm_blackout"));
        // The flat 4 is applied in place of the attribute damage, not on top of it.
        boolean attacked = isMetroman
                ? target.hurt(this.damageSources().mobAttack(this), 4.0f)
                : target.hurt(this.damageSources().mobAttack(this),
                        (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
        if (attacked) {
            this.level().broadcastEntityEvent(this, (byte) 4);
            this.playSound(ModSounds.BRAINBOT_CHOMP.get(), 2.0f, 0.55f);
            // Knockback is horizontal only, 1.2 blocks per tick away from the bot, plus a fixed
            // 0.5 upward. If both positions coincide, normalize yields zero and only the lift
            // applies.
            Vec3 knock = target.position().subtract(this.position())
                    .multiply(1.0, 0.0, 1.0).normalize().scale(1.2);
            target.setDeltaMovement(target.getDeltaMovement()
                    .add(knock.x, 0.5, knock.z));
            // Without hasImpulse the velocity change is not pushed to the client.
            target.hasImpulse = true;
        }
        return attacked;
    }

    @Override
    public void tick() {
        super.tick();
        // The beam and the chewing are server-only. The client only draws effects from the synced
        // beam fields.
        if (this.level().isClientSide) {
            clientFx();
            return;
        }
        ServerLevel sl = (ServerLevel) this.level();
        // Updated every tick so the bar follows regeneration as well as damage.
        this.bossBar.setProgress(this.getHealth() / this.getMaxHealth());

        beam(sl);

        // Chewing needs a wall bump while chasing. The cooldown only counts down during such
        // bumps, so at most one chew runs every 12 blocked ticks.
        if (this.horizontalCollision && this.getTarget() != null) {
            if (--this.chewCooldown <= 0) {
                this.chewCooldown = 12;
                chew(sl);
            }
        }
    }

    // ---------------- Dehydration beam ----------------

    private void beam(ServerLevel sl) {
        int tick = beamTick();
        LivingEntity target = this.getTarget();

        if (tick == 0) {
            // The cooldown runs even with no target. Once it reaches zero it keeps going negative,
            // so the beam starts on the first tick a valid target appears.
            if (--this.beamCooldown > 0) return;
            // Range and sight are checked only against the real target. A villager chosen below is
            // checked for sight but is only inside the inflated box.
            if (target == null || !target.isAlive()
                    || this.distanceToSqr(target) > BEAM_RANGE * BEAM_RANGE
                    || !hasLineOfSight(target)) return;
            // One time in three, beam a visible villager within range instead.
            if (this.random.nextInt(3) == 0) {
                var candidates = sl.getEntitiesOfClass(
                        AbstractVillager.class,
                        this.getBoundingBox().inflate(BEAM_RANGE),
                        v -> v.isAlive() && this.hasLineOfSight(v));
                // The first match is taken, which depends on search order, not nearness.
                if (!candidates.isEmpty()) target = candidates.get(0);
            }
            this.entityData.set(BEAM_TARGET, target.getId());
            this.entityData.set(BEAM_TICK, 1);
            sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.MECH_LAZER_CHARGE.get(), SoundSource.HOSTILE, 2.5f, 0.6f);
            // This tick only arms the beam. The charge count starts advancing next tick.
            return;
        }

        Entity found = sl.getEntity(beamTarget());
        // A victim that died, unloaded or was removed mid-charge cancels the beam and starts the
        // full cooldown.
        if (!(found instanceof LivingEntity victim) || !victim.isAlive()) {
            endBeam();
            return;
        }
        this.getLookControl().setLookAt(victim, 30.0f, 30.0f);
        // Advanced before the fire and end checks, so the value stored at end is later reset by
        // endBeam.
        this.entityData.set(BEAM_TICK, tick + 1);

        if (tick == CHARGE) {
            sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.DEGUN_FIRE.get(), SoundSource.HOSTILE, 3.0f, 0.5f);
            // Sight is checked again at fire time. If it is blocked, the firing sound still plays
            // but nothing is hit.
            if (this.hasLineOfSight(victim)) zap(sl, victim);
        }

        if (tick >= CHARGE + FIRE) endBeam();
    }

    /**
     * Resets both synced fields together so clients stop drawing at once.
     */
    private void endBeam() {
        this.entityData.set(BEAM_TARGET, -1);
        this.entityData.set(BEAM_TICK, 0);
        this.beamCooldown = BEAM_COOLDOWN + this.random.nextInt(40);
    }

    /**
     * Beam origin: 42% of body height, pushed forward along the yaw (pitch ignored) by 55% of body
     * width. For a bot 2 wide and 2 tall that is 0.84 up and 1.1 ahead.
     */
    public Vec3 mouth(float pt) {
        Vec3 fwd = Vec3.directionFromRotation(0.0f, this.getViewYRot(pt));
        return this.getPosition(pt).add(0.0, this.getBbHeight() * 0.42, 0.0)
                .add(fwd.scale(this.getBbWidth() * 0.55));
    }

    private void zap(ServerLevel sl, LivingEntity victim) {
        // Effects are centred at half the victim's height and spread over its box.
        Vec3 hit = victim.position().add(0.0, victim.getBbHeight() / 2.0f, 0.0);
        sl.sendParticles(ParticleTypes.CLOUD, hit.x, hit.y, hit.z,
                30, victim.getBbWidth() / 2.0f, victim.getBbHeight() / 3.0f,
                victim.getBbWidth() / 2.0f, 0.03);
        sl.sendParticles(BLUE, hit.x, hit.y, hit.z, 30,
                victim.getBbWidth() / 2.0f, victim.getBbHeight() / 3.0f,
                victim.getBbWidth() / 2.0f, 0.0);
        sl.playSound(null, hit.x, hit.y, hit.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.HOSTILE, 1.5f, 1.4f);

        // Players, villagers and everything else each get one outcome. Each branch returns, so
        // nothing is hit twice.
        if (victim instanceof Player p) {
            // A tagged Metro Man shrugs the beam off with a brief slow, unless he is
            // dusted, blacked out or at cp2/cp3; then he gets the full dehydration
            // package, for longer than other players.
            boolean isMetroman = p.getTags().contains("mm");
            boolean isUnmuted = p.getTags().contains("mm_dusted")
                    || p.getTags().contains("mm_blackout")
                    || p.getTags().contains("mm_cp2") || p.getTags().contains("mm_cp3");
            if (isMetroman && !isUnmuted) {
                p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
                p.displayClientMessage(
                        Component.literal(
                                "You shrug off the dehydration beam.")
                                .withStyle(ChatFormatting.GOLD), true);
                return;
            }
            // The debuff amplifiers are 0-based, so slowness 3 is Slowness IV.
            int dur = isMetroman ? 200 : 120; // longer for a weakened Metro Man
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, dur, 3));
            p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, dur, 1));
            p.addEffect(new MobEffectInstance(MobEffects.HUNGER, dur, 2));
            p.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, dur, 1));
            p.hurt(this.damageSources().indirectMagic(this, this), 4.0f);
            p.displayClientMessage(
                    Component.literal("You've been dehydrated!")
                            .withStyle(ChatFormatting.AQUA), true);
            return;
        }

        if (victim instanceof AbstractVillager v) {
            // Villagers are captured into a dehydrated cube dropped where they stood.
            ItemStack cube = DehydratedCubeItem.capture(v);
            // An empty stack means no capture, and then nothing drops.
            if (!cube.isEmpty()) {
                sl.playSound(null, hit.x, hit.y, hit.z,
                        ModSounds.CUBE_CRYSTALLIZE.get(), SoundSource.HOSTILE, 1.5f, 1.0f);
                ItemEntity drop = new ItemEntity(sl, hit.x, hit.y, hit.z, cube);
                // The drop can be picked up at once and never despawns, so a captured villager
                // isn't lost.
                drop.setNoPickUpDelay();
                drop.setUnlimitedLifetime();
                sl.addFreshEntity(drop);
            }
            return;
        }

        // Other mobs take 10 magic damage and Slowness III for 5 seconds.
        victim.hurt(this.damageSources().indirectMagic(this, this), 10.0f);
        victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
    }

    private void chew(ServerLevel sl) {
        // Respects the mobGriefing rule and Forge's override of it.
        if (!ForgeEventFactory.getMobGriefingEvent(sl, this)) return;
        Vec3 dir = this.getDeltaMovement().multiply(1.0, 0.0, 1.0);
        // When standing still against a wall, it chews toward the target instead. getTarget is not
        // null here because tick checks it before calling.
        if (dir.lengthSqr() < 1.0E-4) {
            dir = this.getTarget().position().subtract(this.position())
                    .multiply(1.0, 0.0, 1.0);
        }
        dir = dir.normalize();

        // The box is the body shifted 0.8 along the heading and trimmed 0.05 on each side, so
        // blocks only touching the sides are spared.
        AABB box = this.getBoundingBox().move(dir.scale(0.8)).deflate(0.05, 0.0, 0.05);
        FakePlayer fake = FakePlayerFactory.getMinecraft(sl);
        boolean any = false;
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            BlockState state = sl.getBlockState(pos);
            float hardness = state.getDestroySpeed(sl, pos);
            // Negative hardness means unbreakable. At most 3.5 rules out obsidian-class blocks. A
            // non-empty collision shape skips grass and similar blocks that don't block movement.
            if (!state.isAir() && hardness >= 0.0f && hardness <= 3.5f
                    && !state.getCollisionShape(sl, pos).isEmpty()
                    && WorldSafety.mayBreak(sl, pos, fake)) {
                // Drops are kept, and this bot is credited as the breaker.
                sl.destroyBlock(pos, true, this);
                any = true;
            }
        }
        if (any) {
            this.level().broadcastEntityEvent(this, (byte) 4);
            this.playSound(ModSounds.BRAINBOT_CHOMP.get(), 2.0f, 0.5f);
            this.playSound(SoundEvents.GENERIC_EAT, 1.0f, 0.7f);
        }
    }

    private void clientFx() {
        int tick = beamTick();
        // Sparks fly inward to the mouth only while charging. Each spark starts 1.2 to 2.2 blocks
        // out and covers 18% of the gap per tick.
        if (tick > 0 && tick <= CHARGE) {
            Vec3 mouth = mouth(1.0f);
            for (int i = 0; i < 3; i++) {
                double ang = this.random.nextDouble() * Math.PI * 2.0;
                double dist = 1.2 + this.random.nextDouble();
                Vec3 origin = mouth.add(Math.cos(ang) * dist,
                        (this.random.nextDouble() - 0.5) * 1.6,
                        Math.sin(ang) * dist);
                Vec3 vel = mouth.subtract(origin).scale(0.18);
                this.level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        origin.x, origin.y, origin.z, vel.x, vel.y, vel.z);
            }
        }
        if (this.random.nextInt(4) == 0) {
            this.level().addParticle(ParticleTypes.SMOKE,
                    this.getX() + (this.random.nextDouble() - 0.5) * 2.0,
                    this.getY() + 0.4,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 2.0,
                    0.0, -0.05, 0.0);
        }
    }

    // ---------------- Boss bar + explosion ----------------

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The boss bar is shown exactly to players who are tracking the entity.
        this.bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(),
                    this.getY(0.5), this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY(0.5),
                    this.getZ(), 80, 1.2, 1.2, 1.2, 0.4);
            sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 2.0f, 0.7f);
        }
    }

    // Deeper voice and louder sounds than a regular brainbot.
    @Override
    public float getVoicePitch() { return 0.55f + this.random.nextFloat() * 0.1f; }
    @Override
    protected float getSoundVolume() { return 2.0f; }

    // Never despawns and can't be leashed.
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }
    @Override
    public boolean canBeLeashed(Player player) { return false; }
}
