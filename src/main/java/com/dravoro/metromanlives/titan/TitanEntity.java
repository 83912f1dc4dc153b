/*
 * Drives a flying boss mob as a server-side state machine. Each server tick updates timers,
 * handles phase changes, being carried, nets and dust, then dispatches on the synced STATE integer
 * to one handler per move. Most moves return to HOVER through endAttack, which sets a random
 * cooldown. STATE, HELD, PHASE and BEAM are synced to clients, where the change-tick anchors and
 * clientTick drive animation, particles and flight pitch. The hurt override filters damage, turns
 * copper darts into a KO gauge and tallies damage per player; at the end of an 80-tick death
 * animation those tallies pay out rewards and a villager is spawned where the boss fell.
 */
package com.dravoro.metromanlives.titan;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.carry.CarryHandle;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.chronicle.Reputation;
import com.dravoro.metromanlives.darts.CopperDartEntity;
import com.dravoro.metromanlives.dust.DustCloud;
import com.dravoro.metromanlives.dust.ModDust;
import com.dravoro.metromanlives.impact.MeteorImpact;
import com.dravoro.metromanlives.safety.WorldSafety;
import com.dravoro.metromanlives.trap.Traps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Tighten, the flying boss. Three phases by health (enraged at 50%, tantrum at
 * 20%); copper darts fill a KO gauge, dust makes him cough and nets pin him down.
 * On death a villager named Hal is left behind.
 */
public class TitanEntity extends Monster {

    // ── states ──────────────────────────────────────────────────────────────
    public static final int INTRO_RISE = 0;
    /**
     * State ids are compared with <= and >=, so their order matters: every value up to ROAR is an
     * intro or roar state that cannot be interrupted and takes no ordinary damage, and HOVER
     * onward counts as the fight proper for phase changes.
     */
    public static final int INTRO_DIVE = 1;
    public static final int ROAR = 2;
    public static final int HOVER = 3;
    public static final int DASH = 4;
    public static final int PUNCH = 5;
    public static final int LIFT = 6;
    public static final int THROW = 7;
    public static final int HEAT_CHARGE = 8;
    public static final int HEAT_FIRE = 9;
    public static final int SHOVE = 10;
    public static final int DIVE_UP = 11;
    public static final int DIVE_DOWN = 12;
    /**
     * KO, DUSTED and NETTED are the stun states; while in any of them gravity is switched back on
     * at the end of each server tick, so the boss drops to the ground.
     */
    public static final int KO = 13;
    public static final int DUSTED = 14;
    public static final int TANTRUM = 15;
    public static final int NETTED = 16;
    public static final int RECOVER = 17;

    // ── timings (ticks) ─────────────────────────────────────────────────────
    static final int PUNCH_HIT = 7, PUNCH_END = 14;
    /**
     * Each timing is a stateTicks value inside its state. setState resets the counter to 0 and the
     * server step increments it before dispatching, so a handler first runs at tick 1.
     */
    static final int LIFT_RIP = 14, LIFT_END = 34;
    static final int THROW_RELEASE = 8, THROW_END = 16;
    static final int HEAT_CHARGE_TICKS = 24, HEAT_FIRE_TICKS = 50;
    static final int SHOVE_HIT = 14, SHOVE_END = 26;
    static final int DIVE_LOCK = 30, DIVE_HOLD = 42;
    static final int KO_TICKS = 180, DUST_TICKS = 70, ROAR_TICKS = 50, RECOVER_TICKS = 30;
    /**
     * A tantrum lasts 15 windup ticks plus 3 charges of 20 ticks, so it ends when stateTicks
     * reaches 75.
     */
    static final int TANTRUM_WINDUP = 15, TANTRUM_CHARGE = 20, TANTRUM_CHARGES = 3;
    /**
     * deathTime value at which the death animation finishes and the entity is removed.
     */
    static final int DEATH_TICKS = 80;

    // ── synced data ─────────────────────────────────────────────────────────
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.m_135353_(TitanEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the raw block-state id of the carried chunk so clients can render it in the fist;
     * held() turns the id back into a state.
     */
    private static final EntityDataAccessor<Integer> HELD =
            SynchedEntityData.m_135353_(TitanEntity.class, EntityDataSerializers.f_135028_); // 0 = none
    /**
     * Runs 1 to 3 and only ever rises during a fight; it picks the move pool, cooldowns, damage
     * values and the glow.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(TitanEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Endpoint of the heat beam, stored as a float vector because that is the serializer used. It
     * is rewritten on every HEAT_FIRE tick and read on the client by beamEnd.
     */
    private static final EntityDataAccessor<Vector3f> BEAM =
            SynchedEntityData.m_135353_(TitanEntity.class, EntityDataSerializers.f_268676_);

    /**
     * Blocks in this tag are refused by rippable, so neither the lift attack nor the tantrum plow
     * can remove them.
     */
    private static final TagKey<Block> PROTECTED = BlockTags.create(
            new ResourceLocation("metromanlives", "flight_proof"));

    /**
     * Applied after the stun multipliers, so a 50-point hit on a knocked-out boss becomes 75 and
     * is then cut back to 60.
     */
    private static final float MAX_HIT = 60f; // cap on a single non-bypassing hit
    /**
     * Indexed by the dart tier clamped to 0..2. Five tier-0 darts, two tier-1 darts or a single
     * tier-2 dart reach the 100-point KO threshold, as long as no more than 200 game ticks pass
     * between darts.
     */
    private static final int[] DART_KO = {20, 50, 100}; // KO points by dart tier
    /**
     * Top speed while circling the target in hover; dash, dive and throw pass their own speeds to
     * flyTo.
     */
    private static final double SPEED = 0.75;

    /**
     * Progress, colour and name are updated from the server step and from phase changes; players
     * are added when they start tracking the entity and removed when they stop.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(Component.m_237113_("Titan"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Ticks spent in the current state. Handlers compare it against the timing constants; KO
     * wake-up and the ceiling bonk in diveUp move it forward directly.
     */
    private int stateTicks;
    /**
     * Hover does not choose a new attack until this reaches 0. It starts at 40 so the first move
     * is delayed.
     */
    private int cooldown = 40;
    /**
     * KO gauge from copper darts; it resets to 0 on a KO or after 200 ticks without a dart.
     */
    private int koPoints;
    /**
     * Game time of the most recent dart hit, used to decay the KO gauge.
     */
    private long lastDart;
    /**
     * After waking from a KO, dart hits add no KO points for this many ticks.
     */
    private int koImmune;
    /**
     * While positive, new dust cannot start a coughing fit, though the blindness it brings is
     * still removed.
     */
    private int breathHeld;
    /**
     * Consecutive ticks without a target; regeneration starts once it passes 100.
     */
    private int noTarget;
    /**
     * Ticks left before a non-forced taunt may be broadcast again.
     */
    private int tauntCooldown;
    /**
     * Ground point chosen at DIVE_LOCK and targeted by diveDown.
     */
    private Vec3 lockPos = Vec3.f_82478_;   // dive lock
    /**
     * Set to the target's eyes when a heat charge is chosen, held 0.6 below them during the
     * charge, then eased toward the target while firing.
     */
    private Vec3 aim = Vec3.f_82478_;     // beam aim (eased toward the player)
    /**
     * Direction of the current tantrum charge, fixed at the start of each charge so the charge
     * cannot steer.
     */
    private Vec3 chargeDir = Vec3.f_82478_;
    private double introStartY;
    /**
     * Entities already hit by the current tantrum charge; it is cleared when each new charge
     * starts, so each victim is hit at most once per charge.
     */
    private final Set<UUID> hitThisCharge = new HashSet<>();
    /**
     * Damage per player UUID, summed after the multipliers and cap; read by reward when the death
     * animation ends.
     */
    private final Map<UUID, Float> damageBy = new HashMap<>();
    /**
     * Source of the killing blow, kept so loot can be dropped only when the death animation
     * finishes.
     */
    @Nullable
    private DamageSource deathSource;

    /**
     * Client-only anchors taken from the tick count in the synced-data callback, so animation age
     * starts at 0 whenever STATE or HELD changes.
     */
    int clientStateStart;         // synced age when the state changed (client) —
    int clientHeldStart;         // partial-tick animation anchor: (f_19797_ - this) + pt
    /**
     * Smoothed forward tilt in degrees; flyPitchO keeps the previous tick's value so the renderer
     * can blend between the two.
     */
    float flyPitch;       // client: lerped forward-flight pitch (no snapping)
    float flyPitchO;

    public TitanEntity(EntityType<? extends TitanEntity> type, Level level) {
        super(type, level);
        // Experience reward for the kill.
        this.f_21364_ = 500;
        // Starts without gravity; the server step resets the gravity flag each tick from the
        // current state.
        this.m_20242_(true);
        // Marked persistent, which together with the far-away override keeps the boss from
        // despawning.
        this.m_21530_();
    }

    /**
     * Base stats: 600 max health, armor 12 with toughness 6, attack damage 14 (a phase change
     * raises it to 17 or 20), knockback 2, knockback resistance 0.9, movement speed 0.32 and
     * follow range 96.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 600.0)
                .m_22268_(Attributes.f_22284_, 12.0)
                .m_22268_(Attributes.f_22285_, 6.0)
                .m_22268_(Attributes.f_22281_, 14.0)
                .m_22268_(Attributes.f_22282_, 2.0)
                .m_22268_(Attributes.f_22278_, 0.9)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22277_, 96.0);
    }

    /**
     * Target goals only: it retaliates against whoever hurt it first and otherwise picks the
     * nearest player, with no requirement to see the player. All movement comes from the state
     * handlers.
     */
    @Override
    protected void m_8099_() {
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void m_8097_() {
        // Defaults match a fresh spawn: the rise part of the intro, an empty fist, phase 1 and a
        // zero beam endpoint.
        super.m_8097_();
        this.f_19804_.m_135372_(STATE, INTRO_RISE);
        this.f_19804_.m_135372_(HELD, 0);
        this.f_19804_.m_135372_(PHASE, 1);
        this.f_19804_.m_135372_(BEAM, new Vector3f());
    }

    /**
     * Runs when synced data changes. On the client it records the tick of each STATE or HELD
     * change, and anim and heldAge measure from that tick.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (STATE.equals(key)) this.clientStateStart = this.f_19797_;
        else if (HELD.equals(key)) this.clientHeldStart = this.f_19797_;
    }

    public int state() { return this.f_19804_.m_135370_(STATE); }

    public int phase() { return this.f_19804_.m_135370_(PHASE); }

    /** Client: ticks since the current state began, with partial ticks (the model's animation age). */
    public float anim(float partial) { return (this.f_19797_ - this.clientStateStart) + partial; }

    /** The block currently in the fist, or null. */
    @Nullable
    public BlockState held() {
        // Id 0 means an empty fist, so the lookup is skipped and null is returned.
        int id = this.f_19804_.m_135370_(HELD);
        return id == 0 ? null : Block.m_49803_(id);
    }

    /** Client: ticks since a chunk was grabbed (for hold animation age). */
    public float heldAge(float partial) { return (this.f_19797_ - this.clientHeldStart) + partial; }

    /** Client: the heat beam's last endpoint. */
    public Vec3 beamEnd() {
        Vector3f v = this.f_19804_.m_135370_(BEAM);
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** Client: eye-emission strength (0..1) for the glow layer. */
    public float eyeGlow(float partial) {
        // Example: 12 ticks into a heat charge gives 12 / 24 = 0.5. Outside the beam states,
        // phases 2 and 3 keep a faint 0.25 glow unless the boss is knocked out.
        int s = state();
        if (s == HEAT_CHARGE) return Mth.m_14036_(anim(partial) / HEAT_CHARGE_TICKS, 0f, 1f);
        if (s == HEAT_FIRE) return 1f;
        return (phase() >= 2 && s != KO) ? 0.25f : 0f;
    }

    /**
     * Most transitions go through here so the per-state tick counter starts over. The direct STATE
     * writes in the death and load code do not reset it.
     */
    private void setState(int s) {
        this.f_19804_.m_135381_(STATE, s);
        this.stateTicks = 0;
    }

    void beginIntro() {
        setState(INTRO_RISE);
        // Records the starting height; nothing in this file reads it back.
        this.introStartY = this.m_20186_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The superclass tick runs on both sides; only the client adds the cosmetic work, and the
        // server logic runs in the AI step below.
        if (this.m_9236_().f_46443_) clientTick();
    }

    /**
     * Server-side step, run each tick. Order matters: timers and the dart gauge update first, then
     * phase changes, carrying, nets and dust may switch state before the final switch reads it,
     * and gravity is set last from whatever state results.
     */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) this.m_9236_();
        this.stateTicks++;
        if (this.cooldown > 0) this.cooldown--;
        if (this.koImmune > 0) this.koImmune--;
        if (this.breathHeld > 0) this.breathHeld--;
        if (this.tauntCooldown > 0) this.tauntCooldown--;
        // The gauge decays all at once. With darts at game times 1000 and 1150 the points are
        // kept, but at 1201 with no further dart they drop to 0.
        if (this.koPoints > 0 && level.m_46467_() - this.lastDart > 200) this.koPoints = 0;
        this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());

        // ── phase transitions ──
        float hp = this.m_21223_() / this.m_21233_();
        // Example: 280 of 600 health is about 0.47, so phase 2 is wanted; 120 of 600 is 0.2
        // exactly, which the <= test puts into phase 3.
        int want = hp <= 0.2f ? 3 : hp <= 0.5f ? 2 : 1;
        // Phase only rises and waits until the intro and roar are over and the boss is not knocked
        // out. A single big hit from 60% to 15% health jumps straight from 1 to 3.
        if (want > phase() && state() >= HOVER && state() != KO) {
            this.f_19804_.m_135381_(PHASE, want);
            // Raises the attack damage set to 14 in createAttributes; punch reads it when it
            // damages the target.
            this.m_21051_(Attributes.f_22281_).m_22100_(want == 3 ? 20.0 : 17.0);
            this.bossBar.m_6451_(want == 3 ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.YELLOW);
            this.bossBar.m_6456_(Component.m_237113_(want == 3 ? "Titan (Tantrum)" : "Titan (Enraged)"));
            // The held chunk is discarded before the roar so a half-finished lift or throw never
            // leaves a block id in HELD.
            dropHeld(level);
            setState(ROAR);
            taunt(want == 2 ? "You made me a hero? Being the villain pays better!"
                    : "Nobody tells Tighten what to do! NOBODY!", true);
        }

        // carried? break it off by thrashing
        if (this.m_20202_() instanceof CarryHandle) {
            // When something of the carry type is the vehicle, the boss dismounts and launches
            // itself upward the same tick; setting the hurt-marked flag makes the new velocity
            // reach clients.
            this.m_8127_();
            this.m_20334_(0.0, 1.2, 0.0);
            this.f_19864_ = true;
            taunt("Put me DOWN!", false);
        }

        // dust arrives as blindness: consume it and start coughing
        boolean dusted = this.m_21023_(MobEffects.f_19610_);
        if (dusted) this.m_21195_(MobEffects.f_19610_);
        int cur = state();
        // Intro, roar and KO cannot be interrupted by nets or dust. Any other state, including a
        // move in progress, can be.
        boolean busy = cur <= ROAR || cur == KO; // intro, roar and KO can't be interrupted
        // The net check comes first, so a boss that is both netted and dusted goes to NETTED. Once
        // NETTED, it stays there until netted() finds the net gone.
        if (!busy && Traps.isNetted(this) && cur != NETTED) {
            dropHeld(level);
            setState(NETTED);
            taunt("Get this net off me!", false);
        } else if (!busy && dusted && this.breathHeld == 0 && cur != NETTED) {
            if (cur != DUSTED) {
                dropHeld(level);
                setState(DUSTED);
                taunt("*cough* What IS this stuff?!", false);
            } else this.stateTicks = Math.min(this.stateTicks, 10); // re-dusted: cough longer
        }

        LivingEntity target = this.m_5448_();
        // Dead targets and players in creative or spectator mode are dropped, so the handlers
        // treat those players as having no target.
        if (target != null && (!target.m_6084_() || (target instanceof Player p && (p.m_7500_() || p.m_5833_())))) {
            this.m_6710_(null);
            target = null;
        }
        if (target == null) {
            // After more than 100 idle ticks, the boss heals 2 points on every tick count
            // divisible by 20.
            if (++this.noTarget > 100 && this.f_19797_ % 20 == 0) this.m_5634_(2.0f); // slow regen when bored
        } else this.noTarget = 0;

        // Each handler advances or ends its own state. Some of them call setState, and the next
        // tick then dispatches to the new state.
        switch (state()) {
            case INTRO_RISE -> introRise(level);
            case INTRO_DIVE -> introDive(level);
            case ROAR -> roar(level);
            case HOVER -> hover(level, target);
            case DASH -> dash(level, target);
            case PUNCH -> punch(level, target);
            case LIFT -> lift(level, target);
            case THROW -> doThrow(level, target);
            case HEAT_CHARGE -> heatCharge(level, target);
            case HEAT_FIRE -> heatFire(level, target);
            case SHOVE -> shove(level, target);
            case DIVE_UP -> diveUp(level, target);
            case DIVE_DOWN -> diveDown(level);
            case KO -> knockedOut(level);
            case DUSTED -> coughing(level);
            case TANTRUM -> tantrum(level, target);
            case NETTED -> netted(level);
            case RECOVER -> recover();
            // Any unknown state id falls back to hovering.
            default -> setState(HOVER);
        }
        // Gravity comes back only in the three stun states. Checked after the switch, so a stun
        // that ends this tick restores flight immediately.
        this.m_20242_(state() != KO && state() != DUSTED && state() != NETTED); // stunned: he falls
    }

    // ── intro choreography ──────────────────────────────────────────────────

    private void introRise(ServerLevel level) {
        // Climbs 0.9 blocks per tick while spinning 18 degrees per tick, with the body turned to
        // match.
        this.m_20334_(0.0, 0.9, 0.0);
        this.m_146922_(this.m_146908_() + 18f);
        this.f_20883_ = this.m_146908_();
        level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 6, 0.4, 0.8, 0.4, 0.2);
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.2, 0.1, 0.2, 0.02);
        if (this.stateTicks == 1) sound(ModSounds.FLIGHT_WHOOSH.get(), 2.0f, 0.7f);
        // The rise ends after 32 ticks, on hitting a ceiling, or within 4 blocks of the build
        // height limit, whichever comes first.
        if (this.stateTicks >= 32 || this.f_19863_ || this.m_20186_() > level.m_151558_() - 4) {
            setState(INTRO_DIVE);
            sound(SoundEvents.f_11932_, 2.0f, 0.5f);
        }
    }

    private void introDive(ServerLevel level) {
        // Fixed fall of 2.2 blocks per tick straight down.
        this.m_20334_(0.0, -2.2, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20227_(1.0), this.m_20189_(), 4, 0.2, 0.4, 0.2, 0.01);
        // Lands on ground contact, on any vertical collision, after 60 ticks, or near the bottom
        // of the world; 300 is the drop value handed to the impact code.
        if (this.m_20096_() || this.f_19863_ || this.stateTicks > 60 || this.m_20186_() <= level.m_141937_() + 2) {
            land(level, 300);
            setState(ROAR);
            // Title and subtitle go to every player within 96 blocks, and the taunt is forced past
            // the taunt cooldown.
            titleNearby(Component.m_237113_("TIGHTEN!").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD),
                    Component.m_237113_("Hal Stewart has become a super-villain").m_130940_(ChatFormatting.GOLD));
            taunt("Hal's gone. From now on, call me... TIGHTEN!", true);
        }
    }

    // ── combat states ───────────────────────────────────────────────────────

    private void roar(ServerLevel level) {
        // Damps velocity to 60% each tick so the boss settles in place while roaring.
        this.m_20256_(this.m_20184_().m_82490_(0.6));
        // The shockwave fires only on tick 4. A KO wake-up starts the roar at tick 25, so it skips
        // both the sounds and the knockback.
        if (this.stateTicks == 4) {
            sound(SoundEvents.f_11894_, 3.0f, 0.75f);
            sound(SoundEvents.f_12363_, 3.0f, 0.6f);
            for (int i = 0; i < 24; i++) {
                // 24 evenly spaced particles on a ring of radius 2, each pushed outward along its
                // own angle.
                double a = Math.PI * 2 * i / 24;
                level.m_8767_(ParticleTypes.f_123759_, this.m_20185_() + Math.cos(a) * 2.0, this.m_20186_() + 0.3, this.m_20189_() + Math.sin(a) * 2.0,
                        1, Math.cos(a) * 0.4, 0.05, Math.sin(a) * 0.4, 0.3);
            }
            for (Entity e : level.m_6249_(this, this.m_20191_().m_82400_(6.0),
                    ent -> ent instanceof LivingEntity)) {
                // Push is horizontal-only. An entity at the exact same x and z gets a fixed +x
                // direction rather than a zero vector that could not be normalized.
                Vec3 away = e.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
                away = away.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : away.m_82541_();
                // Adds 1.4 outward and 0.5 upward to each living entity within 6 blocks of the
                // bounding box.
                e.m_20256_(e.m_20184_().m_82549_(away.m_82490_(1.4)).m_82520_(0, 0.5, 0));
                e.f_19864_ = true;
            }
        }
        // Back to hover with a short 20-tick cooldown rather than the random one from endAttack.
        if (this.stateTicks >= ROAR_TICKS) {
            setState(HOVER);
            this.cooldown = 20;
        }
    }

    /** Ease velocity toward a point, capped at {@code speed}. */
    private void flyTo(Vec3 dest, double speed, double accel) {
        Vec3 to = dest.m_82546_(this.m_20182_());
        double dist = to.m_82553_();
        // Desired speed is min(speed, 0.3 × distance), so the boss slows as it arrives. At 2
        // blocks away with speed 0.75 it wants 0.6, and inside 0.2 it wants to stop.
        Vec3 want = dist < 0.2 ? Vec3.f_82478_ : to.m_82490_(Math.min(speed, dist * 0.3) / dist);
        // Blends the current velocity toward the desired one by accel per tick, so 0.12 gives
        // gentle turns and 0.35 sharp ones.
        Vec3 v = this.m_20184_().m_165921_(want, accel);
        // Running into a wall adds upward speed so the boss rises over it.
        if (this.f_19862_) v = v.m_82520_(0, 0.45, 0); // climb over walls
        this.m_20256_(v);
    }

    private void face(Vec3 at) {
        double dx = at.f_82479_ - this.m_20185_(), dz = at.f_82481_ - this.m_20189_();
        // Turns the horizontal offset into a yaw in degrees. The -90 shifts the atan2 angle into
        // the yaw convention, where a target due south (+z) gives yaw 0.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90f;
        // Turns the yaw toward the target by at most 25 degrees per tick, with the body rotation
        // kept equal to it.
        this.m_146922_(Mth.m_14148_(this.m_146908_(), yaw, 25f));
        this.f_20883_ = this.m_146908_();
        this.m_21563_().m_24950_(at.f_82479_, at.f_82480_, at.f_82481_, 40, 40);
    }

    private void face(LivingEntity e) { face(e.m_146892_()); }

    private void hover(ServerLevel level, @Nullable LivingEntity target) {
        if (target == null) {
            // Without a target the boss coasts to a stop, with a small sine bob in height.
            this.m_20256_(this.m_20184_().m_82490_(0.85).m_82520_(0, Math.sin(this.f_19797_ * 0.1) * 0.01, 0));
            return;
        }
        // circle the target at radius 6, about 3 blocks above it
        double a = this.f_19797_ * 0.03 + this.m_19879_();
        // Radius 6 around the target, and 3 blocks up with a 1-block sine swing, so the height
        // ranges from 2 to 4.
        Vec3 ring = new Vec3(Math.cos(a) * 6.0, 3.0 + Math.sin(this.f_19797_ * 0.07), Math.sin(a) * 6.0);
        flyTo(target.m_20182_().m_82549_(ring), SPEED, 0.12);
        face(target);
        // Whoosh every 30 ticks, but only while moving faster than 0.5 blocks per tick.
        if (this.f_19797_ % 30 == 0 && this.m_20184_().m_82553_() > 0.5) sound(ModSounds.FLIGHT_WHOOSH.get(), 0.8f, 1.1f);

        // Circles without attacking until the cooldown runs out.
        if (this.cooldown > 0) return;
        double dist = this.m_20270_(target);
        int phase = phase();
        // pick an attack weighted by phase and range
        List<Integer> moves = new ArrayList<>();
        moves.add(DASH); moves.add(DASH);
        if (dist > 6 && dist < 32) { moves.add(LIFT); moves.add(LIFT); }
        if (phase >= 2) {
            if (dist < 40 && this.m_142582_(target)) { moves.add(HEAT_CHARGE); moves.add(HEAT_CHARGE); }
            if (dist < 12) moves.add(SHOVE);
        }
        if (phase >= 3) {
            moves.add(DIVE_UP); moves.add(DIVE_UP);
            moves.add(TANTRUM);
        }
        int next = moves.get(this.f_19796_.m_188503_(moves.size()));
        setState(next);
        if (next == HEAT_CHARGE) {
            sound(SoundEvents.f_11736_, 2.0f, 1.6f);
            // Starts the beam aim at the target's eyes; heatCharge then keeps it 0.6 below them.
            this.aim = target.m_146892_();
        } else if (next == TANTRUM) {
            taunt(this.f_19796_.m_188499_() ? "I'll smash this whole city!" : "WAAAAAAH!", false);
        } else if (next == DIVE_UP) {
            sound(ModSounds.FLIGHT_WHOOSH.get(), 2.0f, 0.6f);
        }
    }

    private void endAttack() {
        setState(HOVER);
        int phase = phase();
        // Cooldown ranges in ticks: 24 to 39 in phase 3, 34 to 53 in phase 2, and 44 to 67 in
        // phase 1.
        this.cooldown = phase == 3 ? 24 + this.f_19796_.m_188503_(16) :
                phase == 2 ? 34 + this.f_19796_.m_188503_(20) : 44 + this.f_19796_.m_188503_(24);
    }

    private void dash(ServerLevel level, @Nullable LivingEntity target) {
        if (target == null) { endAttack(); return; }
        face(target);
        // Aims 1.2 below the target's eyes at speed 1.35 with sharp steering. It gives up after 30
        // ticks if it never gets closer than 3.2 blocks.
        flyTo(target.m_146892_().m_82520_(0, -1.2, 0), 1.35, 0.35);
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 1, 0.2, 0.2, 0.2, 0.01);
        if (this.m_20270_(target) < 3.2) setState(PUNCH);
        else if (this.stateTicks > 30) endAttack();
    }

    private void punch(ServerLevel level, @Nullable LivingEntity target) {
        // Halves velocity each tick so the punch lands from an almost still position.
        this.m_20256_(this.m_20184_().m_82490_(0.5));
        if (target != null) face(target);
        // Only one tick can hit, PUNCH_HIT. The target must be within 4.6 blocks then, which
        // allows for drift since the dash triggered at 3.2.
        if (this.stateTicks == PUNCH_HIT && target != null && this.m_20270_(target) < 4.6) {
            sound(SoundEvents.f_12314_, 1.5f, 0.6f);
            sound(SoundEvents.f_12057_, 1.5f, 0.7f);
            // Knockback is applied only when the melee hit actually landed.
            if (this.m_7327_(target)) {
                Vec3 dir = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
                dir = dir.m_82556_() < 1e-4 ? this.m_20154_() : dir.m_82541_();
                // Targets carrying the "mm" tag are flung harder, 3.2 instead of 2.2, plus 0.7
                // upward in both cases.
                double kb = target.m_19880_().contains("mm") ? 3.2 : 2.2;
                target.m_20256_(target.m_20184_().m_82549_(dir.m_82490_(kb)).m_82520_(0, 0.7, 0));
                target.f_19864_ = true;
                level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(), 1, 0, 0, 0, 0);
            }
        }
        if (this.stateTicks >= PUNCH_END) endAttack();
    }

    // ── lift & throw ────────────────────────────────────────────────────────

    private void lift(ServerLevel level, @Nullable LivingEntity target) {
        // Three stages: until LIFT_RIP the boss settles to the ground, on LIFT_RIP it tears the
        // ground up, and afterwards it rises with the chunk until LIFT_END hands over to THROW.
        if (this.stateTicks < LIFT_RIP) {
            // settle just above the ground below
            BlockPos ground = groundBelow(level, this.m_20183_(), 12);
            // Aims 1.05 above the found block's lower corner, which lands just on top of it. With
            // no ground within 12 blocks it keeps its current height.
            double y = ground == null ? this.m_20186_() : ground.m_123342_() + 1.05;
            flyTo(new Vec3(this.m_20185_(), y, this.m_20189_()), 0.9, 0.3);
            if (target != null) face(target);
        } else if (this.stateTicks == LIFT_RIP) {
            BlockState chunk = ripGround(level);
            // Syncs the carried block id so clients show it in the fist and restart the hold
            // animation.
            this.f_19804_.m_135381_(HELD, Block.m_49956_(chunk));
            sound(SoundEvents.f_12601_, 1.5f, 0.5f);
            sound(chunk.m_60827_().m_56775_(), 2.0f, 0.6f);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, chunk),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 50, 1.2, 0.3, 1.2, 0.2);
        } else {
            // Always targets 0.25 above the current position, so the result is a slow, steady
            // climb.
            flyTo(this.m_20182_().m_82520_(0, 0.25, 0), 0.25, 0.3); // rise slowly with the chunk
            if (target != null) face(target);
            if (this.stateTicks >= LIFT_END) setState(THROW);
        }
    }

    private void doThrow(ServerLevel level, @Nullable LivingEntity target) {
        this.m_20256_(this.m_20184_().m_82490_(0.6));
        if (target != null) face(target);
        // The boulder launches on a single tick; the rest of the state only damps movement and
        // faces the target.
        if (this.stateTicks == THROW_RELEASE) {
            BlockState chunk = held();
            if (chunk != null) {
                Vec3 from = this.m_20182_().m_82520_(0, this.m_20206_() + 0.6, 0);
                Vec3 to = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                        : from.m_82549_(this.m_20154_().m_82490_(10.0));
                // arced toss at a fixed speed: aim above the target to make up for
                // the drop over the flight time
                double speed = 1.6;
                // The flight time in ticks is estimated as distance over speed, and the aim point
                // is raised to cover the drop. At 16 blocks, t = 10 and the aim rises 0.015 × 100
                // = 1.5 blocks.
                double t = from.m_82554_(to) / speed;
                to = to.m_82520_(0, 0.015 * t * t, 0);
                Vec3 v = to.m_82546_(from).m_82541_().m_82490_(speed);
                // Boulder damage is 16 in phase 3 and 12 otherwise.
                TitanBoulder boulder = new TitanBoulder(level, this, chunk, phase() >= 3 ? 16f : 12f);
                // Spawned 0.7 below the fist point, which sits 0.6 above the top of the bounding
                // box.
                boulder.m_6034_(from.f_82479_, from.f_82480_ - 0.7, from.f_82481_);
                boulder.m_20256_(v);
                level.m_7967_(boulder);
                sound(SoundEvents.f_12558_, 1.2f, 0.5f);
            }
            // The fist is cleared whether or not a boulder was thrown.
            this.f_19804_.m_135381_(HELD, 0);
        }
        if (this.stateTicks >= THROW_END) endAttack();
    }

    /** The nearest solid block within {@code depth} blocks below {@code from}, or null. */
    @Nullable
    private static BlockPos groundBelow(ServerLevel level, BlockPos from, int depth) {
        // Scans from the start cell itself downward, one block per step, for at most depth cells.
        BlockPos.MutableBlockPos cursor = from.m_122032_();
        for (int i = 0; i < depth; i++) {
            BlockState blockstate = level.m_8055_(cursor);
            // The first cell that is not air and has a non-empty collision shape counts as ground;
            // an immutable copy is returned because the cursor keeps changing.
            if (!blockstate.m_60795_() && !blockstate.m_60812_(level, cursor).m_83281_()) return cursor.m_7949_();
            cursor.m_122184_(0, -1, 0);
        }
        return null;
    }

    private boolean mayGrief(ServerLevel level, BlockPos pos) {
        // Both the mob-griefing game rule and the world-safety check must allow it.
        return level.m_46469_().m_46207_(GameRules.f_46132_)
                && WorldSafety.mayBreak(level, pos, WorldSafety.actor(level, this));
    }

    private static boolean rippable(ServerLevel level, BlockPos pos, BlockState blockstate) {
        // A negative hardness means the block cannot be broken, and values above 30 are excluded
        // as well.
        float hard = blockstate.m_60800_(level, pos);
        // Air, blocks with a block entity, blocks holding fluid and tagged blocks are all refused.
        return !blockstate.m_60795_() && !blockstate.m_155947_() && blockstate.m_60819_().m_76178_()
                && hard >= 0 && hard <= 30f && !blockstate.m_204336_(PROTECTED);
    }

    /**
     * Tears up the ground below (a plus shape, when griefing is allowed) and returns
     * the block to carry, or a fallback block when nothing below can be ripped.
     */
    private BlockState ripGround(ServerLevel level) {
        // Looks only 4 blocks down here, while lift settles using a 12-block scan. If the boss is
        // higher than 4 blocks, it carries cobblestone.
        BlockPos center = groundBelow(level, this.m_20183_(), 4);
        if (center == null) return Blocks.f_50652_.m_49966_();
        BlockState surface = level.m_8055_(center);
        if (!rippable(level, center, surface)) return Blocks.f_50652_.m_49966_();
        // Grass is carried as dirt. The carried block is chosen even when griefing is off, so a
        // throw happens without any terrain being removed.
        BlockState look = surface.m_60713_(Blocks.f_50440_) ? Blocks.f_50493_.m_49966_() : surface;
        if (mayGrief(level, center)) {
            // The center and its four horizontal neighbours, each checked on its own for
            // rippability.
            for (BlockPos pos : new BlockPos[]{center, center.m_122012_(), center.m_122019_(),
                    center.m_122029_(), center.m_122024_()}) {
                BlockState blockstate = level.m_8055_(pos);
                if (rippable(level, pos, blockstate)) {
                    // Plays the block-break effect for that state before the block is replaced
                    // with air, using the standard update flags.
                    level.m_46796_(2001, pos, Block.m_49956_(blockstate));
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        return look;
    }

    /** Interruptions drop whatever was in the fist. */
    private void dropHeld(ServerLevel level) {
        // The chunk is not placed anywhere; it just disappears with break particles and sound from
        // above the boss.
        BlockState chunk = held();
        if (chunk != null) {
            this.f_19804_.m_135381_(HELD, 0);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, chunk), this.m_20185_(),
                    this.m_20186_() + this.m_20206_() + 0.6, this.m_20189_(), 40, 0.6, 0.6, 0.6, 0.2);
            sound(chunk.m_60827_().m_56775_(), 1.5f, 0.7f);
        }
    }

    // ── heat beam ───────────────────────────────────────────────────────────

    private Vec3 eyes() { return m_146892_(); }

    private void heatCharge(ServerLevel level, @Nullable LivingEntity target) {
        // Stands nearly still and cancels the charge if the target is lost.
        this.m_20256_(this.m_20184_().m_82490_(0.7));
        if (target == null) { endAttack(); return; }
        face(target);
        // the aim stays locked on the target while charging
        this.aim = target.m_146892_().m_82520_(0, -0.6, 0);
        // Pitch climbs from 0.8 toward 1.8 across the 24-tick charge.
        if (this.stateTicks % 4 == 0) sound(SoundEvents.f_11701_, 1.0f, 0.8f + this.stateTicks / 24f);
        if (this.stateTicks >= HEAT_CHARGE_TICKS) {
            setState(HEAT_FIRE);
            sound(SoundEvents.f_11705_, 2.0f, 0.5f);
        }
    }

    private void heatFire(ServerLevel level, @Nullable LivingEntity target) {
        this.m_20256_(this.m_20184_().m_82490_(0.7));
        // Each tick the aim moves 12% of the way toward the target, so a sidestepping target can
        // outrun the beam.
        if (target != null) this.aim = this.aim.m_165921_(target.m_146892_().m_82520_(0, -0.4, 0), 0.12); // pan to follow
        face(this.aim);
        Vec3 from = eyes();
        Vec3 dir = this.aim.m_82546_(from);
        // If the aim collapses onto the eyes, the look direction is used instead.
        dir = dir.m_82556_() < 1e-4 ? this.m_20154_() : dir.m_82541_();
        // The beam reaches 48 blocks unless a block stops it first.
        Vec3 far = from.m_82549_(dir.m_82490_(48.0));
        // block hit
        BlockHitResult clip = level.m_45547_(new ClipContext(from, far,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        Vec3 end = clip.m_6662_() == HitResult.Type.MISS ? far : clip.m_82450_();
        // entity hits along the beam line
        AABB box = new AABB(from, end).m_82400_(0.6);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                ent -> ent != this && ent.m_6084_())) {
            // Each entity's box, inflated by 0.3, is tested against the beam segment. Anything the
            // beam only grazes inside the search box is skipped.
            Vec3 hit = e.m_20191_().m_82400_(0.3).m_82371_(from, end).orElse(null);
            if (hit != null) {
                // Damage lands on ticks divisible by 4, so an entity caught for the full 50 ticks
                // takes 12 hits.
                if (this.stateTicks % 4 == 0) {
                    e.m_6469_(m_269291_().m_269333_(this), phase() >= 3 ? 7f : 5f);
                    // Also sets the victim on fire for 5 seconds.
                    e.m_20254_(5);
                }
                // The beam is shortened to the nearest living thing it touches; since end only
                // shrinks, the entity nearest the eyes decides the endpoint.
                if (hit.m_82557_(from) < end.m_82557_(from)) end = hit; // beam stops at living things
            }
        }
        // The final endpoint goes to clients for drawing the beam.
        this.f_19804_.m_135381_(BEAM, new Vector3f((float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_));
        level.m_8767_(ParticleTypes.f_123744_, end.f_82479_, end.f_82480_, end.f_82481_, 3, 0.15, 0.15, 0.15, 0.02);
        level.m_8767_(ParticleTypes.f_123755_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.1, 0.1, 0.1, 0.01);
        if (this.stateTicks % 6 == 0) sound(SoundEvents.f_11874_, 1.2f, 0.6f);
        // sets the ground on fire: occasional fire blocks where the beam hits a block
        if (clip.m_6662_() == HitResult.Type.BLOCK && this.stateTicks % 5 == 0) {
            BlockPos firePos = clip.m_82425_().m_121945_(clip.m_82434_());
            if (level.m_8055_(firePos).m_60795_() && mayGrief(level, firePos)) {
                level.m_7731_(firePos, BaseFireBlock
                        .m_49245_(level, firePos), 3);
            }
        }
        if (this.stateTicks >= HEAT_FIRE_TICKS) endAttack();
    }

    // ── sonic shove & air dive ──────────────────────────────────────────────

    private void shove(ServerLevel level, @Nullable LivingEntity target) {
        this.m_20256_(this.m_20184_().m_82490_(0.6));
        if (target != null) face(target);
        // Tick 2 plays the windup sound; the blast itself comes at SHOVE_HIT.
        if (this.stateTicks == 2) sound(SoundEvents.f_215772_, 2.0f, 1.2f);
        if (this.stateTicks == SHOVE_HIT) {
            Vec3 from = eyes();
            // Without a target the blast follows the look direction.
            Vec3 dir = target != null ? target.m_146892_().m_82546_(from).m_82541_() : this.m_20154_();
            sound(ModSounds.SONIC_BOOM.get(), 3.0f, 0.8f);
            sound(SoundEvents.f_215771_, 2.0f, 0.9f);
            // sonic boom particles along the push lane
            for (int i = 1; i <= 12; i++) {
                Vec3 p = from.m_82549_(dir.m_82490_(i * 1.3));
                level.m_8767_(ParticleTypes.f_235902_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            }
            // Pushes dust clouds along the same 16-block lane.
            DustCloud.gust(level, from, dir, 16.0, 0.6, 1.4);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(16.0),
                    ent -> ent != this)) {
                Vec3 to = e.m_146892_().m_82546_(from);
                double dist = to.m_82553_();
                // Entities count as hit only within 16 blocks of the eyes and when the cosine
                // between the blast direction and the direction to them is at least 0.6, about 53
                // degrees either side.
                if (dist > 16.0 || dist < 0.001 || to.m_82541_().m_82526_(dir) < 0.6) continue;
                // Example: an entity 4 blocks away has falloff 0.75, so it takes 4 + 4.5 = 8.5
                // damage and is pushed 1 + 1.875 = 2.875 along the blast plus 0.5 upward.
                double falloff = 1.0 - dist / 16.0;
                e.m_6469_(m_269291_().m_269285_(this), (float) (4.0 + 6.0 * falloff));
                e.m_20256_(e.m_20184_().m_82549_(dir.m_82490_(1.0 + 2.5 * falloff)).m_82520_(0, 0.5, 0));
                e.f_19864_ = true;
                // Slowness at amplifier 1 for 60 ticks.
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            }
        }
        if (this.stateTicks >= SHOVE_END) endAttack();
    }

    private void diveUp(ServerLevel level, @Nullable LivingEntity target) {
        if (target == null) { endAttack(); return; }
        if (this.stateTicks < DIVE_LOCK) {
            // rocket up to high above the target
            double top = Math.min(target.m_20186_() + 28.0, level.m_151558_() - 4);
            flyTo(new Vec3(target.m_20185_(), top, target.m_20189_()), 1.3, 0.25);
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.2, 0.1, 0.2, 0.02);
            // Hitting a ceiling sets the counter to 29; the next tick's increment makes it 30,
            // which locks the target.
            if (this.f_19863_) this.stateTicks = DIVE_LOCK - 1; // bonked a ceiling: lock now
        } else {
            this.m_20256_(this.m_20184_().m_82490_(0.5));
            if (this.stateTicks == DIVE_LOCK) {
                // lock onto ground beneath the target's last position
                BlockPos ground = groundBelow(level, target.m_20183_(), 16);
                // The lock is the bottom center of the cell above the ground found under the
                // target. With no ground within 16 blocks, the target's own position is used.
                this.lockPos = ground == null ? target.m_20182_() : Vec3.m_82539_(ground.m_7494_());
                sound(SoundEvents.f_12554_, 2.0f, 0.6f);
            }
            // red target reticle on the ground
            if (this.stateTicks % 2 == 0) {
                for (int i = 0; i < 20; i++) {
                    double a = Math.PI * 2 * i / 20 + this.stateTicks * 0.1;
                    level.m_8767_(new DustParticleOptions(
                            new Vector3f(0.9f, 0.1f, 0.05f), 2.0f),
                            this.lockPos.f_82479_ + Math.cos(a) * 4, this.lockPos.f_82480_ + 0.2,
                            this.lockPos.f_82481_ + Math.sin(a) * 4, 1, 0, 0, 0, 0);
                }
            }
            // The ring shows for 12 ticks, from DIVE_LOCK to DIVE_HOLD, so players have time to
            // move.
            if (this.stateTicks >= DIVE_HOLD) {
                setState(DIVE_DOWN);
                sound(SoundEvents.f_11932_, 2.5f, 0.4f);
            }
        }
    }

    private void diveDown(ServerLevel level) {
        Vec3 to = this.lockPos.m_82546_(this.m_20182_());
        double d = to.m_82553_();
        // Straight-line speed of 2.6 toward the lock point, recomputed each tick. Directly on the
        // point it falls straight down.
        this.m_20256_(d < 0.001 ? new Vec3(0, -2.6, 0) : to.m_82490_(2.6 / d));
        level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20227_(1.0), this.m_20189_(), 5, 0.2, 0.4, 0.2, 0.02);
        level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20227_(1.2), this.m_20189_(), 2, 0.2, 0.4, 0.2, 0.01);
        // Any collision, arriving within 1.6 blocks, or 50 ticks ends the dive with a bigger
        // impact value than the intro's 300.
        if (this.m_20096_() || this.f_19863_ || this.f_19862_ || d < 1.6 || this.stateTicks > 50) {
            land(level, 450);
            setState(RECOVER);
        }
    }

    /** Stop and slam into the ground; block damage follows the mob-griefing rule. */
    private void land(ServerLevel level, double drop) {
        // The impact gets a zero-velocity boss and is told whether mob griefing is on, so it can
        // decide about block damage.
        this.m_20256_(Vec3.f_82478_);
        MeteorImpact.bossImpact(this, drop,
                level.m_46469_().m_46207_(GameRules.f_46132_));
        sound(ModSounds.HEAVY_LANDING.get(), 3.0f, 0.7f);
    }

    private void recover() {
        // Strong damping holds the boss nearly still for 30 ticks after a dive.
        this.m_20256_(this.m_20184_().m_82490_(0.3));
        if (this.stateTicks >= RECOVER_TICKS) endAttack();
    }

    // ── tantrum ─────────────────────────────────────────────────────────────

    private void tantrum(ServerLevel level, @Nullable LivingEntity target) {
        // The boss slows, faces the target and roars on tick 2 before the first charge.
        if (this.stateTicks < TANTRUM_WINDUP) {
            this.m_20256_(this.m_20184_().m_82490_(0.5));
            if (this.stateTicks == 2) sound(SoundEvents.f_12363_, 3.0f, 0.8f);
            if (target != null) face(target);
            return;
        }
        // t counts ticks since the windup. t / 20 is the charge number, so t = 60 is the fourth
        // charge, which never runs.
        int t = this.stateTicks - TANTRUM_WINDUP;
        if (t / TANTRUM_CHARGE >= TANTRUM_CHARGES || target == null) { endAttack(); return; }
        // Each charge re-aims once at its start, half a block above the target's feet.
        if (t % TANTRUM_CHARGE == 0) {
            chargeDir = target.m_20182_().m_82520_(0, 0.5, 0).m_82546_(this.m_20182_()).m_82541_();
            this.hitThisCharge.clear();
            sound(ModSounds.FLIGHT_WHOOSH.get(), 2.0f, 0.8f);
            sound(SoundEvents.f_12363_, 2.0f, 1.1f);
        }
        // a charge that does not steer — sidestep it or get flattened.
        face(m_20182_().m_82549_(chargeDir.m_82490_(5.0)));
        // Speed 1.6 per tick, set directly each tick.
        this.m_20256_(chargeDir.m_82490_(1.6));
        smashThrough(level);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(1.2),
                ent -> ent != this)) {
            // The set only accepts new UUIDs, which limits each entity to one 12-damage hit and
            // one launch per charge.
            if (this.hitThisCharge.add(e.m_20148_())) {
                e.m_6469_(m_269291_().m_269333_(this), 12f);
                e.m_20256_(e.m_20184_().m_82549_(chargeDir.m_82490_(2.4)).m_82520_(0, 0.8, 0));
                e.f_19864_ = true;
                sound(SoundEvents.f_12314_, 1.5f, 0.5f);
            }
        }
    }

    /** Tantrum plow: break up to 30 rippable blocks in our flight path. */
    private void smashThrough(ServerLevel level) {
        // The bounding box, grown by 0.4 and stretched along this tick's velocity, covers the
        // blocks about to be flown through.
        AABB box = this.m_20191_().m_82400_(0.4).m_82383_(this.m_20184_());
        int broken = 0;
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_),
                Mth.m_14107_(box.f_82290_), Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_),
                Mth.m_14107_(box.f_82293_))) {
            BlockState s = level.m_8055_(pos);
            if (s.m_60795_() || !rippable(level, pos, s) || !mayGrief(level, pos)) continue;
            // Each broken block has a 1 in 4 chance to drop as an item.
            level.m_46953_(pos, this.f_19796_.m_188503_(4) == 0, this);
            // Stops after 30 blocks in one tick.
            if (++broken >= 30) break;
        }
        // The crumble sound is limited to every third tick while blocks break.
        if (broken > 0 && this.f_19797_ % 3 == 0) sound(SoundEvents.f_11913_, 1.0f, 1.3f);
    }

    // ── KO / dust / net states ──────────────────────────────────────────────

    private void knockedOut(ServerLevel level) {
        // Only horizontal movement is damped, so the boss still falls freely with gravity on.
        this.m_20256_(this.m_20184_().m_82542_(0.6, 1.0, 0.6));
        if (this.stateTicks % 10 == 0) {
            level.m_8767_(new DustParticleOptions(
                    new Vector3f(0.85f, 0.45f, 0.2f), 1.2f), this.m_20185_(), this.m_20186_() + 0.6,
                    this.m_20189_(), 6, 0.5, 0.2, 0.5, 0.0);
        }
        // After 180 ticks it wakes into a roar already at tick 25. That leaves 25 roar ticks and
        // grants 200 ticks in which darts add no KO points.
        if (this.stateTicks >= KO_TICKS) {
            this.koImmune = 200;
            setState(ROAR); // wakes up with a shortened roar
            this.stateTicks = ROAR_TICKS / 2;
            taunt("Ow... COPPER?! That's cheating!", false);
        }
    }

    private void coughing(ServerLevel level) {
        // Horizontal drift is halved; vertical movement is left to gravity.
        this.m_20256_(this.m_20184_().m_82542_(0.5, 1.0, 0.5));
        // Coughs on ticks 1, 13, 25 and so on, every 12 ticks.
        if (this.stateTicks % 12 == 1) {
            sound(ModDust.DUST_COUGH.get(), 1.5f, 0.75f);
            level.m_8767_(new DustParticleOptions(
                    new Vector3f(0.75f, 0.45f, 0.25f), 1.0f), this.m_20185_(), this.m_20188_(),
                    this.m_20189_(), 6, 0.2, 0.1, 0.2, 0.02);
        }
        if (this.stateTicks >= DUST_TICKS) {
            // Breath is held for 120 ticks after the fit, so dust cannot stun again right away.
            this.breathHeld = 120; // he got wise: breathing held now
            setState(HOVER);
            this.cooldown = 10;
            taunt("Hah! I'm holding my breath this time!", false);
        }
    }

    private void netted(ServerLevel level) {
        // Stays netted until the trap code reports the net gone, then hovers with a short
        // cooldown.
        if (!Traps.isNetted(this)) {
            setState(HOVER);
            this.cooldown = 15;
            sound(SoundEvents.f_12363_, 2.0f, 1.2f);
        }
    }

    // ── damage & difficulty ─────────────────────────────────────────────────

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only the server applies damage.
        if (this.m_9236_().f_46443_) return false;
        // Sources tagged as bypassing invulnerability skip both the invulnerability check and the
        // multipliers and cap below.
        boolean bypass = source.m_269533_(DamageTypeTags.f_268738_);
        int cur = state();
        // Invulnerable through the intro and roar, and while dying.
        if (!bypass && (cur <= ROAR || this.m_21224_())) return false; // invulnerable during intro/roar and while dying

        // Darts count toward the KO gauge before the damage is applied, whether or not the hit
        // itself succeeds.
        if (source.m_7640_() instanceof CopperDartEntity dart) {
            dartHit(dart.getTier());
        }
        if (!bypass) {
            // Example: a 20-point hit becomes 30 while knocked out and 25 while dusted or netted.
            if (cur == KO) amount *= 1.5f; // knocked out takes extra
            else if (cur == DUSTED || cur == NETTED) amount *= 1.25f;
            amount = Math.min(amount, MAX_HIT);
        }
        boolean ok = super.m_6469_(source, amount);
        // Only hits that took effect are tallied, using the already scaled and capped amount,
        // credited to the player behind the source.
        if (ok && source.m_7639_() instanceof ServerPlayer p) {
            this.damageBy.merge(p.m_20148_(), amount, Float::sum);
        }
        return ok;
    }

    /**
     * Each dart refreshes the decay timer and spawns particles, even when immune or already
     * knocked out.
     */
    private void dartHit(int tier) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        this.lastDart = level.m_46467_();
        level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20227_(0.6), this.m_20189_(), 12, 0.3, 0.5, 0.3, 0.2);
        if (state() == KO || this.koImmune > 0) return;
        // Out-of-range tiers are clamped, so a negative tier counts as tier 0 and anything above 2
        // as tier 2.
        this.koPoints += DART_KO[Mth.m_14045_(tier, 0, 2)];
        sound(SoundEvents.f_12274_, 1.0f, 0.7f);
        // Reaching 100 points empties the gauge and knocks the boss out. Points from 50 up to 99
        // only trigger a warning taunt.
        if (this.koPoints >= 100) {
            this.koPoints = 0;
            dropHeld(level);
            setState(KO);
            sound(SoundEvents.f_11668_, 1.5f, 1.6f);
            sound(SoundEvents.f_11895_, 2.0f, 0.6f);
            taunt("Copper... my one... weakness...", false);
        } else if (this.koPoints >= 50) {
            taunt("Huh... the room's spinning...", false);
        }
    }

    // ── death & spoils ──────────────────────────────────────────────────────

    @Override
    protected float m_6431_(Pose pose, EntityDimensions size) {
        // Eye height is fixed at 2 whatever the pose; the beam and shove start from it.
        return 2.0f;
    }

    /**
     * No fall damage, which matters because the stun states turn gravity on.
     */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Never despawns because of distance from players.
     */
    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    protected boolean m_8028_() {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6124_() {
        return true;
    }

    /**
     * Loot is held back here by storing the source; the death animation drops it with this source
     * when it ends.
     */
    @Override
    protected void m_6668_(DamageSource source) {
        this.deathSource = source;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The fist is emptied and STATE is set straight to HOVER's value without resetting
        // stateTicks; the final taunt is forced.
        super.m_6667_(source);
        if (this.m_9236_() instanceof ServerLevel level) {
            dropHeld(level);
            this.f_19804_.m_135381_(STATE, 3);
            taunt("No... my powers... this isn't FAIR!", true);
            sound(SoundEvents.f_11738_, 3.0f, 0.5f);
        }
    }

    /**
     * Replaces the default death animation completely, so removal and loot happen only in this
     * method.
     */
    @Override
    protected void m_6153_() {
        this.f_20919_++;
        // Horizontal motion is damped and a small downward pull is added each tick.
        this.m_20256_(this.m_20184_().m_82542_(0.3, 1.0, 0.3).m_82520_(0, -0.08, 0));
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(new DustParticleOptions(
                new Vector3f(1.0f, 0.82f, 0.25f), 1.4f), this.m_20185_(), this.m_20227_(0.5), this.m_20189_(),
                6, 0.4, 0.8, 0.4, 0.05);
        level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20227_(0.6), this.m_20189_(), 2, 0.3, 0.5, 0.3, 0.12);
        // A groan every 20 ticks, rising in pitch: 0.625 at tick 20, 1.0 at tick 80.
        if (this.f_20919_ % 20 == 0) sound(SoundEvents.f_11739_, 2.0f, 0.5f + this.f_20919_ / 160f);
        // The removal check stops this block from running again once the entity is gone.
        if (this.f_20919_ >= DEATH_TICKS && !this.m_213877_()) {
            level.m_8767_(ParticleTypes.f_123747_, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123767_, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 80, 0.5, 1.0, 0.5, 0.6);
            sound(SoundEvents.f_12513_, 2.0f, 0.8f);
            // Loot drops here, with the source kept from the killing blow.
            if (this.deathSource != null) super.m_6668_(this.deathSource);
            reward(level);
            // Hal is left standing where the Titan fell
            Villager hal = EntityType.f_20492_.m_20615_(level);
            if (hal != null) {
                hal.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0.0f);
                hal.m_6593_(Component.m_237113_("Hal"));
                // Slowness at amplifier 2 for 200 ticks, plus a second effect for 200 ticks.
                hal.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 2));
                hal.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
                level.m_7967_(hal);
            }
            // Removal also clears every player from the boss bar.
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    // ── rewards ─────────────────────────────────────────────────────────────

    /** Players who damaged him and are still in this level within 160 blocks. */
    private void reward(ServerLevel level) {
        // Each player's UUID is looked up again on the server, so players who logged off get
        // nothing.
        for (UUID id : this.damageBy.keySet()) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
            // Players in another dimension or more than 160 blocks away are skipped.
            if (p == null || p.m_9236_() != level || p.m_20270_(this) > 160f) continue;
            Chronicle.award(p, "hero/tighten_up");
            Reputation.add(p, 250, "defeated Titan");
        }
    }

    // ── bossbar, banter, plumbing ───────────────────────────────────────────

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Players see the boss bar only while their client is tracking the entity.
        this.bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        // Stopping tracking removes the player from the bar.
        this.bossBar.m_6539_(player);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        super.m_142687_(reason);
        // The bar is cleared on any removal, not only on death.
        this.bossBar.m_7706_();
    }

    /**
     * Collects players in this level within range of the boss; on the client the list stays empty.
     */
    private List<ServerPlayer> nearby(double range) {
        List<ServerPlayer> out = new ArrayList<>();
        if (this.m_9236_() instanceof ServerLevel level)
            for (ServerPlayer p : level.m_6907_())
                if (p.m_20270_(this) < range) out.add(p);
        return out;
    }

    private void taunt(String line, boolean force) {
        // A forced taunt ignores the cooldown but still restarts it, which silences ordinary
        // taunts for the next 100 ticks.
        if (!force && this.tauntCooldown > 0) return;
        this.tauntCooldown = 100;
        Component msg = Component.m_237113_("<Tighten> ").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(line).m_130940_(ChatFormatting.GOLD));
        for (ServerPlayer p : nearby(96.0)) p.m_213846_(msg);
    }

    private void titleNearby(Component title, Component subtitle) {
        for (ServerPlayer p : nearby(96.0)) {
            // Title timing in ticks: 4 fade-in, 50 on screen and 16 fade-out. It is sent before
            // the text.
            p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(4, 50, 16));
            p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
            p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
        }
    }

    /**
     * Plays at the boss position in the hostile sound category, so every nearby player hears it.
     */
    private void sound(SoundEvent sound, float volume, float pitch) {
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                sound, SoundSource.HOSTILE, volume, pitch);
    }

    @Override
    protected @Nullable SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12323_;
    }

    @Override
    protected @Nullable SoundEvent m_5592_() {
        return SoundEvents.f_11895_;
    }

    @Override
    public float m_6100_() {
        return 0.7f;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only state and phase are saved; timers, the gauge, the aim and damage tallies are not.
        tag.m_128405_("TitanState", state());
        tag.m_128405_("TitanPhase", phase());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        int s = tag.m_128451_("TitanState");
        // never resume the intro or a move on reload — always back to hovering
        this.f_19804_.m_135381_(STATE, s <= ROAR ? HOVER : HOVER);
        // Phase is raised to at least 1, which also covers tags written without the key.
        this.f_19804_.m_135381_(PHASE, Math.max(1, tag.m_128451_("TitanPhase")));
        // A custom name is copied back onto the boss bar after loading.
        if (m_8077_()) this.bossBar.m_6456_(m_5446_());
    }

    @Override
    public void m_6593_(@Nullable Component name) {
        // Keeps the boss bar name the same as the entity's display name.
        super.m_6593_(name);
        this.bossBar.m_6456_(m_5446_());
    }

    /** Client: eases forward-flight pitch with horizontal speed and spawns state particles. */
    private void clientTick() {
        this.flyPitchO = this.flyPitch;
        // Horizontal distance moved since the previous tick.
        double h = Math.sqrt((this.m_20185_() - this.f_19854_) * (this.m_20185_() - this.f_19854_)
                + (this.m_20189_() - this.f_19856_) * (this.m_20189_() - this.f_19856_));
        int cur = state();
        // Only flying states tilt. Example: moving 0.5 blocks per tick gives (0.5 - 0.12) × 140 =
        // 53.2 degrees, and the clamp holds the tilt between 0 and 75.
        float want = (cur == HOVER || cur == DASH || cur == TANTRUM)
                ? (float) Mth.m_14008_((h - 0.12) * 140.0, 0.0, 75.0) : 0f;
        // Moves 20% of the way toward the wanted pitch each tick, which keeps the tilt from
        // snapping.
        this.flyPitch += (want - this.flyPitch) * 0.2f;
        if (cur == KO && this.f_19797_ % 4 == 0) {
            // stars spinning around the dazed head
            double a = this.f_19797_ * 0.3;
            // The head point sits 1.6 blocks in front of the body along its yaw, and 0.5 up.
            Vec3 head = m_20182_().m_82520_(-Mth.m_14031_(f_20883_ * 0.017453292F) * 1.6,
                    0.5, Mth.m_14089_(f_20883_ * 0.017453292F) * 1.6);
            for (int i = 0; i < 3; i++) {
                double ring = a + i * Math.PI * 2 / 3;
                m_9236_().m_7106_(new DustParticleOptions(
                        new Vector3f(0.95f, 0.6f, 0.25f), 1.0f),
                        head.f_82479_ + Math.cos(ring) * 0.6, head.f_82480_ + 0.4, head.f_82481_ + Math.sin(ring) * 0.6,
                        0, 0, 0);
            }
        }
        // jet trail while hovering or dashing fast
        if (h > 0.6 && (cur == HOVER || cur == DASH))
            m_9236_().m_7106_(ParticleTypes.f_123796_, m_20185_(), m_20227_(0.5), m_20189_(), 0, 0, 0);
        // Small particles at the eyes for the whole charge and firing time.
        if (cur == HEAT_CHARGE || cur == HEAT_FIRE) {
            Vec3 eye = eyes();
            m_9236_().m_7106_(ParticleTypes.f_175834_, eye.f_82479_, eye.f_82480_, eye.f_82481_, 0, 0.02, 0);
        }
    }
}
