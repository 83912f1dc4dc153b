/*
 * Defines a tiered, owner-bound pathfinding mob. Its tier ordinal, order, target-flag byte, wake
 * countdown, owner id, flying state, laser phase and beam end point live in synced entity data, so
 * both sides read the same values. A tier change pushes new attribute values and resizes the body.
 * The server tick runs a lie-still countdown first, then regeneration, cooldowns, target pruning
 * and, for flying tiers, hover movement and a charge-then-fire beam. AI goals, the ally check and
 * mayAttack share one rule set, so the owner and squad mates are refused as targets. Right-clicks
 * feed, open a client menu or cycle orders, and the save tag keeps the anchor, path and owner
 * name.
 */
package com.dravoro.metromanlives.reanimen;

import com.dravoro.metromanlives.client.ReanimenScreen;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The shared reanimen body. One entity type whose tiers ({@link Tier}) set stats, size and
 * abilities. Follows, guards or patrols for its owner; fights hostiles and whatever hurts its
 * owner, never the owner. Squads per owner are counted via {@link #countOwned}.
 */
public class ReanimenEntity extends PathfinderMob implements OwnableEntity {

    // ---- orders ------------------------------------------------------------------------------
    public static final int FOLLOW = 0;
    /**
     * The right-click handler cycles orders with (order + 1) % 3, so FOLLOW, GUARD and PATROL must
     * stay the contiguous values 0, 1 and 2.
     */
    public static final int GUARD = 1;
    public static final int PATROL = 2;

    // ---- target flags ------------------------------------------------------------------------
    public static final int F_HOSTILES = 1, F_ATTACKERS = 2, F_PLAYERS = 4, F_METRO_MAN = 8;

    /** Ticks a freshly reanimated reanimen lies dead before waking (periodic sounds meanwhile). */
    public static final int WAKE_TICKS = 80;
    /**
     * Heat-vision phase lengths in ticks: 12 of charging, then 30 of firing, both counted by
     * laserTicks in heatVision.
     */
    public static final int LASER_CHARGE = 12;
    public static final int LASER_FIRE = 30;
    static final double GUARD_RANGE = 16;
    /**
     * setPath keeps at most this many waypoints, so a 20-point list is cut to its first 16.
     */
    static final int MAX_PATH = 16;

    /**
     * The synced keys are TIER (a Tier ordinal), ORDER (an order constant), FLAGS (the target
     * bitmask), WAKE (remaining lie-still ticks), OWNER (the owner UUID), FLYING (hover state),
     * LASER (beam phase) and BEAM (beam end point). The client branch of the tick and the resize
     * hook read them.
     */
    private static final EntityDataAccessor<Integer> TIER = SynchedEntityData.m_135353_(ReanimenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ORDER = SynchedEntityData.m_135353_(ReanimenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Byte> FLAGS = SynchedEntityData.m_135353_(ReanimenEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> WAKE = SynchedEntityData.m_135353_(ReanimenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(ReanimenEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData.m_135353_(ReanimenEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> LASER = SynchedEntityData.m_135353_(ReanimenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> BEAM = SynchedEntityData.m_135353_(ReanimenEntity.class, EntityDataSerializers.f_268676_);

    /**
     * The owner display name is kept only in this field and the save tag, not in synced data.
     */
    private String ownerName = "";

    /**
     * The post is reset to the current block whenever the order is cycled or a path is set.
     */
    @Nullable BlockPos post; // where the order anchors: post (guard) / home (patrol)
    /**
     * Patrol waypoints, filled through setPath or the save tag; only setPath caps them at
     * MAX_PATH.
     */
    final List<BlockPos> path = new ArrayList<>();
    int pathIndex;
    int pathDir = 1; // +1 / -1 for ping-pong patrol

    /**
     * Server-side counters: laserTicks counts ticks within the current beam phase. Each cooldown
     * drops by one per tick while positive and gates the next beam, saw throw or airborne melee
     * hit.
     */
    private int laserTicks;
    private int laserCooldown;
    private int sawCooldown;
    private int flyAttackCooldown;
    /**
     * The beam aim snaps to the target during charging, then moves 12% of the remaining way per
     * tick while firing.
     */
    private Vec3 aim = Vec3.f_82478_;

    public float flyTiltO, flyTilt; // client-side tilt animation

    public ReanimenEntity(EntityType<? extends ReanimenEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21364_ = 0; // no experience on death
    }

    /**
     * Base attributes use the STANDARD tier's numbers. applyStats later overwrites the six
     * tier-driven ones. The 0.75 and 32 entries are left as set here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, Tier.STANDARD.health())
                .m_22268_(Attributes.f_22281_, Tier.STANDARD.damage())
                .m_22268_(Attributes.f_22285_, Tier.STANDARD.toughness())
                .m_22268_(Attributes.f_22279_, Tier.STANDARD.speed())
                .m_22268_(Attributes.f_22280_, 0.75)
                .m_22268_(Attributes.f_22278_, 0.3)
                .m_22268_(Attributes.f_22282_, 0.5)
                .m_22268_(Attributes.f_22277_, 32);
    }

    /**
     * Registers every synced key with its start value: tier ordinal 0, FOLLOW, hostiles plus
     * attackers (flag byte 3), no wake countdown, no owner, grounded, laser idle and a zero beam
     * end.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(TIER, 0);
        f_19804_.m_135372_(ORDER, FOLLOW);
        f_19804_.m_135372_(FLAGS, (byte) (F_HOSTILES | F_ATTACKERS));
        f_19804_.m_135372_(WAKE, 0);
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(FLYING, false);
        f_19804_.m_135372_(LASER, 0);
        f_19804_.m_135372_(BEAM, new Vector3f());
    }

    // ---- tier / stats ------------------------------------------------------------------------

    public Tier tier() {
        // Maps the stored ordinal back through Tier.of, so setTier and load only ever store
        // ordinals.
        return Tier.of(f_19804_.m_135370_(TIER));
    }

    /**
     * The ordinal is stored before applyStats so the stats read the new tier. m_21153_(m_21233_())
     * runs last, so it uses the values just applied rather than the old tier's.
     */
    public void setTier(Tier t) {
        f_19804_.m_135381_(TIER, t.ordinal());
        applyStats();
        m_21153_(m_21233_());
    }

    /**
     * Copies the tier's numbers onto six attributes. The two fraction-driven ones scale linearly:
     * fraction 0.5 gives 0.30 + 0.25 = 0.55 for the first (capped at 1.0) and 0.5 + 0.75 = 1.25
     * for the second. Used by setTier and by load.
     */
    private void applyStats() {
        Tier t = tier();
        m_21051_(Attributes.f_22276_).m_22100_(t.health());
        m_21051_(Attributes.f_22281_).m_22100_(t.damage());
        m_21051_(Attributes.f_22285_).m_22100_(t.toughness());
        m_21051_(Attributes.f_22279_).m_22100_(t.speed());
        m_21051_(Attributes.f_22278_).m_22100_(Math.min(1.0, 0.30 + 0.50 * t.fraction));
        m_21051_(Attributes.f_22282_).m_22100_(0.5 + 1.5 * t.fraction);
        m_6210_(); // refresh dimensions (scale)
    }

    /**
     * Runs on either side when synced data changes, so a client receiving a new TIER also
     * recomputes its size. Other keys go only to the superclass.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (TIER.equals(key)) m_6210_();
    }

    /**
     * Multiplies the base size for the pose by the tier's scale factor, so a scale of 2 doubles
     * it.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return super.m_6972_(pose).m_20388_(tier().scale);
    }

    /**
     * Rounds the tier's fractional armor value, so 4.5 becomes 5.
     */
    public int m_21230_() {
        return Math.round(tier().armor());
    }

    public int order() {
        return f_19804_.m_135370_(ORDER);
    }

    void setOrder(int o) {
        f_19804_.m_135381_(ORDER, o);
    }

    public int flags() {
        return f_19804_.m_135370_(FLAGS);
    }

    /**
     * Masks to the four defined flag bits (0x13 becomes 3) and clears the current target, so the
     * next search applies the new flags.
     */
    void setFlags(int f) {
        f_19804_.m_135381_(FLAGS, (byte) (f & 0xF));
        m_6710_(null);
    }

    public int wake() {
        return f_19804_.m_135370_(WAKE);
    }

    /**
     * The tick lowers this value by one per tick, and the entity counts as busy while it is above
     * zero.
     */
    void setWake(int ticks) {
        f_19804_.m_135381_(WAKE, ticks);
    }

    public boolean flying() {
        return f_19804_.m_135370_(FLYING);
    }

    public int laser() {
        return f_19804_.m_135370_(LASER); // 0 idle, 1 charging, 2 firing
    }

    /**
     * Widens the synced float vector to a Vec3. It is only written while firing, so at other times
     * it holds the last end point or the zero default.
     */
    public Vec3 beamEnd() {
        Vector3f v = f_19804_.m_135370_(BEAM);
        return new Vec3(v.x, v.y, v.z);
    }

    // ---- owner -------------------------------------------------------------------------------

    void setOwner(Player p) {
        // Stores the UUID in synced data and the profile name locally; every ownership check
        // compares UUIDs only.
        f_19804_.m_135381_(OWNER, Optional.of(p.m_20148_()));
        this.ownerName = p.m_36316_().getName();
    }

    @Nullable
    @Override
    public UUID m_21805_() {
        return f_19804_.m_135370_(OWNER).orElse(null);
    }

    /**
     * Returns false for null. Otherwise it compares UUIDs, so an unowned reanimen (null owner id)
     * matches no entity.
     */
    public boolean isOwnedBy(@Nullable Entity e) {
        return e != null && e.m_20148_().equals(m_21805_());
    }

    public String ownerName() {
        return ownerName;
    }

    @Override
    protected Component m_5677_() {
        // The display name comes from a per-tier translation key, so each tier needs its own
        // language entry.
        return Component.m_237115_("entity.metromanlives.reanimen." + tier().key());
    }

    // ---- immunities --------------------------------------------------------------------------

    @Override
    public boolean m_6785_(double distance) {
        return false; // reanimen never despawn
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false; // no fall damage
    }

    /** The owner and reanimen of the same owner count as allies. */
    @Override
    public boolean m_7307_(Entity e) {
        if (isOwnedBy(e)) return true;
        // A null owner id is ruled out first, so two unowned reanimen are not allies through this
        // check.
        if (e instanceof ReanimenEntity r && m_21805_() != null && m_21805_().equals(r.m_21805_())) return true;
        return super.m_7307_(e);
    }

    /**
     * Central target filter, where attacker means a creature that hurt the owner or that the owner
     * hit. Self, dead entities, allies and pets with this owner's UUID are rejected. A remaining
     * player is attackable when attacker and F_ATTACKERS are both set, when F_PLAYERS is set, or
     * when F_METRO_MAN is set and its m_19880_ collection contains "mm". For any other entity, an
     * attacker needs only F_ATTACKERS; a non-attacker must be an Enemy with F_HOSTILES set.
     */
    boolean mayAttack(LivingEntity e, boolean attacker) {
        if (e == this || !e.m_6084_() || m_7307_(e)) return false;
        if (e instanceof TamableAnimal pet && m_21805_() != null && m_21805_().equals(pet.m_21805_())) return false;
        LivingEntity owner = m_269323_();
        if (e instanceof Player p) {
            // Players in either of these two states, or allied with the owner, are rejected before
            // any flag is read.
            if (p.m_7500_() || p.m_5833_() || (owner != null && owner.m_7307_(p))) return false;
            int f = flags();
            if (attacker && (f & F_ATTACKERS) != 0) return true;
            if ((f & F_PLAYERS) != 0) return true;
            return (f & F_METRO_MAN) != 0 && p.m_19880_().contains("mm");
        }
        if (attacker) return (flags() & F_ATTACKERS) != 0;
        return e instanceof Enemy && (flags() & F_HOSTILES) != 0;
    }

    /**
     * This is the leash for targets. Outside GUARD and PATROL, a target must be within 28 blocks
     * of the owner (784 squared), or can be anywhere when there is no owner. A patrol with
     * waypoints accepts any distance. Otherwise the target must be within 20 blocks (400 squared)
     * of the anchor block's centre, or of the current block when no anchor is set.
     */
    private boolean inRange(LivingEntity e) {
        if (order() != GUARD && order() != PATROL) {
            LivingEntity owner = m_269323_();
            return owner == null || e.m_20280_(owner) <= 28 * 28;
        }
        BlockPos at = post != null ? post : m_20183_();
        double r = 20;
        if (order() == PATROL && !path.isEmpty()) return true;
        return e.m_20275_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5) <= r * r;
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Any assignment routed through this method turns the owner or an ally into null instead
        // of a target.
        if (target != null && (isOwnedBy(target) || m_7307_(target))) target = null;
        super.m_6710_(target);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // After a successful hit, plays a tier-dependent sound at pitch 0.7 to 0.9. Tiers other
        // than STANDARD also spread 8 particles at the target, and only on a server level.
        boolean hit = super.m_7327_(target);
        if (hit) {
            m_5496_(tier() == Tier.STANDARD ? SoundEvents.f_12600_ : SoundEvents.f_12057_,
                    0.8f, 0.7f + f_19796_.m_188501_() * 0.2f);
            if (tier() != Tier.STANDARD && m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(),
                        8, 0.3, 0.3, 0.3, 0.3);
            }
        }
        return hit;
    }

    /** Lying dead: only damage types in the tag harm a reanimating reanimen. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While the wake counter runs, a source outside the tag returns false without reaching the
        // superclass.
        if (wake() > 0 && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        return super.m_6469_(source, amount);
    }

    /**
     * True exactly during the lie-still phase; it gates every goal and target search below.
     */
    boolean busy() {
        return wake() > 0;
    }

    // ---- ai ----------------------------------------------------------------------------------

    @Override
    protected void m_8099_() {
        // Lower numbers win. The lie-still goal at priority 1 takes move, look and jump ahead of
        // the saw throw and melee goals. Melee is also held off while hovering or while a beam is
        // active, since the tick code handles fighting then.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new LieStillGoal());
        this.f_21345_.m_25352_(2, new SawThrowGoal());
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.2, true) {
            @Override
            public boolean m_8036_() {
                return !busy() && !flying() && laser() == 0 && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !busy() && !flying() && laser() == 0 && super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(4, new ReanimenGoals.Follow(this));
        this.f_21345_.m_25352_(4, new ReanimenGoals.Guard(this));
        this.f_21345_.m_25352_(4, new ReanimenGoals.Patrol(this));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));

        // Target order is owner defence first, then retaliation when not busy. Last comes the
        // nearest living entity that passes mayAttack as a non-attacker and inRange, with 10
        // passed as the goal's interval.
        this.f_21346_.m_25352_(1, new DefendOwnerGoal());
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                return !busy() && super.m_8036_();
            }
        });
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> !busy() && mayAttack(e, false) && inRange(e)));
    }

    /** Dead-lying reanimen do nothing. */
    private final class LieStillGoal extends Goal {
        LieStillGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP, Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            return busy();
        }

        /**
         * Stops navigation and sets the x and z of the m_20184_ motion to zero while keeping y, so
         * the body still falls or settles.
         */
        @Override
        public void m_8037_() {
            ReanimenEntity.this.m_21573_().m_26573_();
            ReanimenEntity.this.m_20334_(0, ReanimenEntity.this.m_20184_().f_82480_, 0);
        }
    }

    /** Engineer-only: throws a buzz-saw blade at its target every few seconds. */
    private final class SawThrowGoal extends Goal {
        SawThrowGoal() {
            this.m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Runs only for the ENGINEER tier, with the cooldown spent and a target that passes
            // m_142582_ at 4 to 20 blocks (squared 16 to 400).
            LivingEntity t = ReanimenEntity.this.m_5448_();
            if (tier() != Tier.ENGINEER || busy() || sawCooldown > 0 || t == null || !ReanimenEntity.this.m_142582_(t)) {
                return false;
            }
            double d = ReanimenEntity.this.m_20280_(t);
            return d > 16.0 && d < 400.0;
        }

        @Override
        public boolean m_8045_() {
            // It never continues, so each activation is one throw made entirely in the start
            // method.
            return false;
        }

        @Override
        public void m_8056_() {
            LivingEntity t = ReanimenEntity.this.m_5448_();
            if (t == null) return;
            ReanimenEntity.this.m_21563_().m_24960_(t, 30, 30);
            ReanimenEntity.this.m_6674_(ReanimenEntity.this.f_19796_.m_188499_() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
            // Launches from 62% of body height toward the target's m_146892_ point lowered by 0.4.
            // Damage is 0.4 times tier damage, so a tier damage of 10 gives 4. The next throw
            // waits 50 to 69 ticks.
            Vec3 from = ReanimenEntity.this.m_20182_().m_82520_(0, ReanimenEntity.this.m_20206_() * 0.62, 0);
            Vec3 dir = t.m_146892_().m_82520_(0, -0.4, 0).m_82546_(from);
            ReanimenSawEntity saw = new ReanimenSawEntity(ReanimenEntity.this.m_9236_(),
                    ReanimenEntity.this, from, dir, 0.4f * ReanimenEntity.this.tier().damage());
            ReanimenEntity.this.m_9236_().m_7967_(saw);
            ReanimenEntity.this.m_5496_(SoundEvents.f_12520_, 1.0f, 0.6f);
            ReanimenEntity.this.sawCooldown = 50 + ReanimenEntity.this.f_19796_.m_188503_(20);
        }
    }

    /** Targets whatever hurt the owner or whatever the owner attacked. */
    private final class DefendOwnerGoal extends TargetGoal {
        /**
         * found carries the choice from the start check to start. The two ints remember the
         * owner's last seen m_21213_ and m_21215_ values, so each event triggers at most once.
         */
        private LivingEntity found;
        private int lastHurtBy, lastHurt;

        DefendOwnerGoal() {
            super(ReanimenEntity.this, false);
            this.m_7021_(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity owner = m_269323_();
            // Disabled without an owner, while busy, or when F_ATTACKERS is clear. Whoever hurt
            // the owner is checked before whoever the owner hit, and each counts only if its value
            // changed and mayAttack accepts it as an attacker.
            if (owner == null || busy() || (flags() & F_ATTACKERS) == 0) return false;
            LivingEntity by = owner.m_21188_();
            if (by != null && owner.m_21213_() != lastHurtBy && mayAttack(by, true)) {
                found = by;
                lastHurtBy = owner.m_21213_();
                return true;
            }
            LivingEntity hit = owner.m_21214_();
            if (hit != null && owner.m_21215_() != lastHurt && mayAttack(hit, true)) {
                found = hit;
                lastHurt = owner.m_21215_();
                return true;
            }
            return false;
        }

        @Override
        public void m_8056_() {
            ReanimenEntity.this.m_6710_(found);
            super.m_8056_();
        }

        /**
         * Replaces the inherited suitability test with mayAttack in attacker mode and ignores the
         * conditions argument.
         */
        @Override
        protected boolean m_26150_(@Nullable LivingEntity e, TargetingConditions c) {
            return e != null && mayAttack(e, true);
        }
    }

    // ---- tick --------------------------------------------------------------------------------

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The client only animates here. Tilt eases 20% per tick toward min(80, sp × 140), so sp
        // 0.3 aims at 42. A mastermind with an active beam adds red dust at its m_146892_ point on
        // roughly one tick in three. The client then returns before any server logic runs.
        if (m_9236_().f_46443_) {
            flyTiltO = flyTilt;
            double sp = m_20184_().m_165924_();
            flyTilt = Mth.m_14179_(0.2f, flyTilt, flying() ? (float) Math.min(80, sp * 140) : 0f);
            // mastermind beam indicator
            if (tier() == Tier.MASTERMIND && laser() > 0 && f_19796_.m_188503_(3) == 0) {
                Vec3 eye = m_146892_();
                m_9236_().m_7106_(new DustParticleOptions(new Vector3f(1f, 0.1f, 0.05f), 0.7f), eye.f_82479_, eye.f_82480_, eye.f_82481_, 0, 0, 0);
            }
            return;
        }
        // wake-up lie-dead phase
        int w = wake();
        // Counting down from WAKE_TICKS = 80, the sound plays at 72, 63, … 9, eight times in all.
        // The rest of the tick is skipped until the count reaches zero.
        if (w > 0) {
            setWake(w - 1);
            if (w % 9 == 0)
                m_5496_(SoundEvents.f_12598_, 0.6f, 0.5f + f_19796_.m_188501_() * 0.3f);
            return;
        }
        Tier t = tier();
        // Spreads the tier's regen over 20 ticks, so regen 2 adds 0.1 per tick.
        if (t.regen > 0 && m_21223_() < m_21233_())
            m_5634_(t.regen / 20f);
        if (sawCooldown > 0) sawCooldown--;
        if (flyAttackCooldown > 0) flyAttackCooldown--;

        LivingEntity target = m_5448_();
        // Drops a dead or out-of-leash target, so the fly and beam code below see only a valid
        // target or null.
        if (target != null && (!target.m_6084_() || !inRange(target))) {
            m_6710_(null);
            target = null;
        }
        // Only flying tiers hover and fire beams. The server cast holds because the client branch
        // has already returned.
        if (t.flies) {
            fly(target);
            heatVision((ServerLevel) m_9236_(), target);
        }
    }

    /**
     * Picks a hover goal or none. A target is chased through the air when it is more than 2.5
     * blocks higher, airborne and more than 1.2 higher, a player with the m_150110_().f_35935_
     * flag, or when this entity is already flying and off the ground. The stop distance is both
     * widths plus 0.4, or 7 during a beam. With no target, in FOLLOW, and with the owner within 64
     * blocks, the owner is followed if it is a player with that flag or is airborne more than 3
     * above with f_19789_ below 1. The goal is then 2.5 blocks behind the owner's flattened
     * m_20154_ vector, 1 block up.
     */
    private void fly(@Nullable LivingEntity target) {
        LivingEntity owner = m_269323_();
        Vec3 goal = null;
        double stop = 1.5;
        if (target != null && (target.m_20186_() - m_20186_() > 2.5
                || (!target.m_20096_() && target.m_20186_() - m_20186_() > 1.2)
                || (target instanceof Player p && p.m_150110_().f_35935_)
                || (flying() && !m_20096_()))) {
            goal = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            stop = m_20205_() + target.m_20205_() + 0.4;
            if (laser() != 0) stop = 7;
        } else if (target == null && order() == FOLLOW && owner != null && owner.m_20280_(this) < 64 * 64
                && ((owner instanceof Player p && p.m_150110_().f_35935_)
                || (!owner.m_20096_() && owner.m_20186_() - m_20186_() > 3 && owner.f_19789_ < 1.0f))) {
            Vec3 back = owner.m_20154_().m_82542_(1, 0, 1);
            // A vector with no horizontal part has a squared length near zero. Normalising it
            // would divide by zero, so the offset falls back to zero.
            back = back.m_82556_() < 1.0e-4 ? Vec3.f_82478_ : back.m_82541_().m_82490_(-2.5);
            goal = owner.m_20182_().m_82549_(back).m_82520_(0, 1, 0);
            stop = 1.2;
        }
        // With no goal, clears FLYING and reverses the m_20242_(true) made at takeoff.
        if (goal == null) {
            if (flying()) {
                f_19804_.m_135381_(FLYING, false);
                m_20242_(false);
            }
            return;
        }
        if (!flying()) {
            f_19804_.m_135381_(FLYING, true);
            m_20242_(true);
            m_5496_(SoundEvents.f_11886_, 0.4f, 1.6f);
        }
        // Stops navigation so pathing does not fight the direct velocity steering.
        m_21573_().m_26573_();
        Vec3 to = goal.m_82546_(m_20182_());
        double d = to.m_82553_();
        double speed = m_21133_(Attributes.f_22280_);
        // The step is min(speed, (d − stop) × 0.25); speed is 0.75 from createAttributes, which
        // applyStats leaves alone. With d = 10 and stop = 2 the step is min(0.75, 2) = 0.75. With
        // d = 3 it is 0.25, so the entity slows on approach. Motion becomes 60% old plus 40%
        // desired.
        Vec3 want = d > stop ? to.m_82490_(Math.min(speed, (d - stop) * 0.25) / d) : Vec3.f_82478_;
        m_20256_(m_20184_().m_82490_(0.6).m_82549_(want.m_82490_(0.4)));
        if (d > 0.1) {
            // atan2(z, x) in degrees minus 90 gives the yaw toward the goal; the same yaw is
            // copied to two further rotation fields.
            float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * (180F / (float) Math.PI)) - 90f;
            m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
        if (target != null) {
            m_21563_().m_24960_(target, 30, 30);
            // Airborne melee stands in for the melee goal, which is off while flying. It hits when
            // the squared distance is at most reach² + 2, with reach equal to twice its own width
            // plus the target's width, then waits 20 ticks.
            double reach = m_20205_() * 2 + target.m_20205_();
            if (flyAttackCooldown <= 0 && m_20280_(target) <= reach * reach + 2) {
                m_6674_(InteractionHand.MAIN_HAND);
                m_7327_(target);
                flyAttackCooldown = 20;
            }
        }
    }

    /** Heat vision: a windup, then a ray damaging what stands along its path. */
    private void heatVision(ServerLevel level, @Nullable LivingEntity target) {
        // Only flying tiers call this method, so this cooldown advances only for them.
        if (laserCooldown > 0) laserCooldown--;
        int state = laser();
        if (state == 0) {
            // From idle, charging starts at a target 3 to 32 blocks away (squared 9 to 1024) that
            // passes m_142582_, aimed 0.6 below its m_146892_ point.
            if (target != null && laserCooldown <= 0 && m_20280_(target) > 9 && m_20280_(target) < 32 * 32
                    && m_142582_(target)) {
                f_19804_.m_135381_(LASER, 1);
                laserTicks = 0;
                aim = target.m_146892_().m_82520_(0, -0.6, 0);
            }
            return;
        }
        laserTicks++;
        if (target != null) m_21563_().m_24960_(target, 30, 30);
        // Losing the target while charging cancels with a 20-tick cooldown. A sound every 4 ticks
        // rises as 0.8 + ticks/12 (about 1.13 at 4 and 1.47 at 8), and firing begins at tick 12.
        if (state == 1) { // charging
            if (target == null) {
                stopLaser(20);
                return;
            }
            aim = target.m_146892_().m_82520_(0, -0.6, 0);
            if (laserTicks % 4 == 0)
                m_5496_(SoundEvents.f_11701_, 1f, 0.8f + laserTicks / 12f);
            if (laserTicks >= LASER_CHARGE) {
                f_19804_.m_135381_(LASER, 2);
                laserTicks = 0;
                m_5496_(SoundEvents.f_11705_, 2f, 0.5f);
            }
        } else { // firing — the beam follows the target slowly
            // While firing, the aim moves 12% of the remaining gap per tick, so a fast target can
            // outrun the beam.
            if (target != null)
                aim = aim.m_165921_(target.m_146892_().m_82520_(0, -0.4, 0), 0.12);
            Vec3 from = m_146892_();
            Vec3 dir = aim.m_82546_(from);
            // A near-zero direction falls back to m_20154_ instead of normalising a zero vector.
            dir = dir.m_82556_() < 1.0e-4 ? m_20154_() : dir.m_82541_();
            Vec3 far = from.m_82549_(dir.m_82490_(40));
            // The ray runs 40 blocks and ends at the first colliding block, ignoring fluids.
            BlockHitResult bh = level.m_45547_(new ClipContext(from, far, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            Vec3 end = bh.m_6662_() == HitResult.Type.MISS ? far : bh.m_82450_();
            // Candidates come from the beam's box grown by 0.6, and each is clipped precisely
            // against its own box grown by 0.3. Damage 5 and m_20254_(5) apply on ticks divisible
            // by 4 (4, 8, … 28), at most seven per firing phase. A closer hit shortens end, and
            // later entities in the loop are clipped against the shortened end.
            AABB box = new AABB(from, end).m_82400_(0.6);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box, e ->
                    e != this && e.m_6084_() && !m_7307_(e))) {
                Optional<Vec3> hit = e.m_20191_().m_82400_(0.3).m_82371_(from, end);
                if (hit.isPresent()) {
                    if (laserTicks % 4 == 0) {
                        e.m_6469_(m_269291_().m_269333_(this), 5f);
                        e.m_20254_(5);
                    }
                    if (hit.get().m_82557_(from) < end.m_82557_(from)) end = hit.get();
                }
            }
            // The final end point is synced, so beamEnd returns it on the client.
            f_19804_.m_135381_(BEAM, new Vector3f((float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_));
            level.m_8767_(ParticleTypes.f_123744_, end.f_82479_, end.f_82480_, end.f_82481_, 3, 0.15, 0.15, 0.15, 0.02);
            if (laserTicks % 6 == 0)
                m_5496_(SoundEvents.f_11874_, 1.2f, 0.6f);
            // After LASER_FIRE = 30 ticks, the beam rests for 70 to 99 ticks.
            if (laserTicks >= LASER_FIRE)
                stopLaser(70 + f_19796_.m_188503_(30));
        }
    }

    /**
     * Returns to idle; laserTicks is reset when the next charge starts.
     */
    private void stopLaser(int cooldown) {
        f_19804_.m_135381_(LASER, 0);
        this.laserCooldown = cooldown;
    }

    // ---- interaction -------------------------------------------------------------------------

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // Clicks with the controller item are passed on unhandled. Feeding is checked before
        // ownership, so anyone can heal a tier without regeneration.
        if (held.m_150930_(ModReanimen.CONTROLLER.get())) return InteractionResult.PASS;

        // feeding heals (only tiers without regeneration)
        if (held.m_150930_(Items.f_42583_) && tier().regen <= 0 && m_21223_() < m_21233_()) {
            if (!m_9236_().f_46443_) {
                // Heals 10 for STANDARD and 20 otherwise, consuming one item unless the
                // m_150110_().f_35937_ flag is set. Only the server applies it, and both sides
                // return the side-based result.
                m_5634_(tier() == Tier.STANDARD ? 10 : 20);
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
                m_5496_(SoundEvents.f_12609_, 1f, 0.6f + f_19796_.m_188501_() * 0.3f);
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20227_(0.6), m_20189_(), 6, 0.3, 0.4, 0.3, 0);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }

        // Owner only, and not while lying still. Sneaking opens the screen on the client.
        // Otherwise the server cycles FOLLOW → GUARD → PATROL → FOLLOW, re-anchors post at the
        // current block and restarts the path forward from index 0. It then sends a chat key that
        // separates a plain patrol from a waypoint patrol.
        if (isOwnedBy(player) && !busy()) {
            if (player.m_6144_()) { // sneak: open the controller menu
                if (m_9236_().f_46443_)
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ReanimenScreen.open(this));
                return InteractionResult.m_19078_(m_9236_().f_46443_);
            }
            if (!m_9236_().f_46443_) {
                int next = (order() + 1) % 3;
                setOrder(next);
                post = m_20183_();
                pathIndex = 0;
                pathDir = 1;
                m_21573_().m_26573_();
                String key = next == FOLLOW ? "follow" : next == GUARD ? "guard" : (path.isEmpty() ? "patrol" : "patrol_path");
                player.m_5661_(Component.m_237110_("reanimen.metromanlives.order." + key, m_5446_(), path.size())
                        .m_130940_(ChatFormatting.GREEN), true);
                m_5496_(SoundEvents.f_12615_, 0.8f, 0.6f);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    /**
     * Copies at most MAX_PATH points, restarts forward from index 0, anchors at the current block
     * and switches to PATROL.
     */
    void setPath(List<BlockPos> points) {
        path.clear();
        path.addAll(points.subList(0, Math.min(points.size(), MAX_PATH)));
        pathIndex = 0;
        pathDir = 1;
        post = m_20183_();
        setOrder(PATROL);
        m_21573_().m_26573_();
    }

    // ---- death -------------------------------------------------------------------------------

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hit) {
        super.m_7472_(source, looting, hit);
        // Drops the tier's part item by registry name, skipped when the lookup gives null or
        // f_41852_. It also drops 4 to 9 of the same item used for feeding.
        Item part = ForgeRegistries.ITEMS.getValue(new ResourceLocation(tier().drop));
        if (part != null && part != Items.f_41852_) m_19983_(new ItemStack(part));
        m_19983_(new ItemStack(Items.f_42583_, 4 + f_19796_.m_188503_(6)));
    }

    // ---- sounds ------------------------------------------------------------------------------

    @Override
    protected SoundEvent m_7515_() {
        // MASTERMIND returns null here.
        return tier() == Tier.MASTERMIND ? null : SoundEvents.f_12615_;
    }

    @Override
    public int m_8100_() {
        return 240;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return tier() == Tier.ENGINEER ? SoundEvents.f_12008_ : SoundEvents.f_12646_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12645_;
    }

    @Override
    public float m_6100_() {
        // Pitch is 0.55 + 0.025 × (number of tiers − ordinal), so each tier up lowers it by 0.025
        // and the highest ordinal gets 0.575.
        return 0.55f + 0.1f * (Tier.values().length - tier().ordinal()) / 4f; // lower pitch for higher tiers
    }

    // ---- persistence + helpers ---------------------------------------------------------------

    @Override
    protected float m_6431_(Pose pose, EntityDimensions size) {
        // The point returned here sits at 85% of the size's height, which already scales with the
        // tier.
        return size.f_20378_ * 0.85f;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Packs the post and each waypoint into longs. The owner UUID and post are written only
        // when present.
        super.m_7380_(tag);
        tag.m_128405_("Tier", tier().ordinal());
        tag.m_128405_("Order", order());
        tag.m_128344_("Targets", (byte) flags());
        if (m_21805_() != null) tag.m_128362_("Owner", m_21805_());
        tag.m_128359_("OwnerName", ownerName);
        if (post != null) tag.m_128356_("Post", post.m_121878_());
        long[] p = new long[path.size()];
        for (int i = 0; i < p.length; i++) p[i] = path.get(i).m_121878_();
        tag.m_128365_("Path", new LongArrayTag(p));
        tag.m_128405_("PathIndex", pathIndex);
        tag.m_128405_("PathDir", pathDir);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Sets TIER directly, then calls applyStats instead of setTier, so the m_21153_ refill in
        // setTier does not run on load.
        f_19804_.m_135381_(TIER, Tier.of(tag.m_128451_("Tier")).ordinal());
        applyStats();
        setOrder(tag.m_128451_("Order"));
        // Flags and owner are overwritten only when present, so a tag without them keeps the
        // synced defaults: hostiles and attackers, no owner.
        if (tag.m_128441_("Targets")) f_19804_.m_135381_(FLAGS, tag.m_128445_("Targets"));
        if (tag.m_128403_("Owner")) f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
        ownerName = tag.m_128461_("OwnerName");
        post = tag.m_128441_("Post") ? BlockPos.m_122022_(tag.m_128454_("Post")) : null;
        path.clear();
        if (tag.m_128425_("Path", 12)) { // 12: long array tag
            for (long l : tag.m_128467_("Path")) path.add(BlockPos.m_122022_(l));
        }
        pathIndex = tag.m_128451_("PathIndex");
        // A stored 0, which includes a missing key, becomes 1, so the patrol direction never loads
        // as zero.
        pathDir = tag.m_128451_("PathDir") == 0 ? 1 : tag.m_128451_("PathDir");
    }

    /** Number of living reanimen an owner has across all server levels. */
    public static int countOwned(ServerLevel any, UUID owner) {
        int n = 0;
        // Walks every level's full entity list, so the cost grows with all loaded entities; only
        // living ones are counted.
        for (ServerLevel l : any.m_7654_().m_129785_())
            for (Entity e : l.m_8583_())
                if (e instanceof ReanimenEntity r && r.m_6084_() && owner.equals(r.m_21805_())) n++;
        return n;
    }

    static void sparks(ServerLevel level, Vec3 at, int n) {
        // Spreads n particles around the point and plays one block-category sound there, with no
        // player excluded from hearing it.
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, n, 0.5, 0.3, 0.5, 0.2);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11739_, SoundSource.BLOCKS, 0.4f, 1.8f);
    }
}
