/*
 * A rideable walker mob that a player pilots. The server owns charge, oxygen, weapons, folding,
 * headlights and projectiles, and clients read synced entity data to drive animation, particles
 * and sounds. Each tick, m_8119_ counts down the punch and garage timers. It then runs the server
 * subsystems (folding, charge, weapons, lightning, headlights, oxygen, battle damage, moves) or
 * the client ones (deploy easing, oxygen effects, stride, flight pose, fold animation). Pilot
 * input arrives through public calls such as punch, selectWeapon, trigger, leap and
 * toggleHeadlights; trigger only stamps a short hold window, which tickWeapons reads to dispatch
 * the selected module's per-tick fire method. Charge is a double kept on the server, spent through
 * useCharge without dipping below POWER_FLOOR, and copied into DATA_CHARGE for clients; the mech
 * can pack into a folded block or a core item that carries health, charge, upgrades, damage bits
 * and owner.
 */
package com.dravoro.metromanlives.mech;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.client.CopperMechModel;
import com.dravoro.metromanlives.darts.CopperDartEntity;
import com.dravoro.metromanlives.darts.ModDarts;
import com.dravoro.metromanlives.dust.DustCloud;
import com.dravoro.metromanlives.dust.ModDust;
import com.dravoro.metromanlives.grenade.CopperGrenadeEntity;
import com.dravoro.metromanlives.grenade.ModGrenades;
import com.dravoro.metromanlives.grenade.Shrapnel;
import com.dravoro.metromanlives.impact.MeteorImpact;
import com.dravoro.metromanlives.safety.WorldSafety;
import com.dravoro.metromanlives.station.GarageAnim;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * State for every subsystem lives on this one instance. Fields whose comments say Server or Client
 * are only touched on that side, and the synced entity data below carries what both sides need.
 */
public class CopperMechEntity extends Mob {

    /** Per-tick turn rate, degrees. */
    static final float MAX_TURN = 9f;
    /** Seat height for the pilot. */
    static final double PILOT_HEIGHT = 1.17;
    /** Punch reach in blocks. */
    static final double PUNCH_REACH = 4.0;
    /** Reach for breaking blocks with a punch. */
    static final double PUNCH_BLOCK_REACH = 6.0;
    /** Hardest block a punch can break. */
    static final float PUNCH_MAX_HARDNESS = 10.0f;
    /** Sprint multiplier on the movement speed attribute. */
    static final float RUN_SPEED = 1.75f;
    /** Headlight beam pitch (inner/outer) and outer splay in degrees, and reach in blocks. */
    public static final float HEADLIGHT_INNER_DIP = 8f;
    public static final float HEADLIGHT_OUTER_DIP = 16f;
    public static final float HEADLIGHT_SPLAY = 14f;
    public static final double HEADLIGHT_REACH = 24.0;

    /** Slow-walk speed multiplier. */
    static final float SLOW_WALK_SPEED = 0.45f;
    /** Ticks between punches. */
    static final int PUNCH_COOLDOWN = 16;
    /** Ticks per punch swing animation. */
    public static final int PUNCH_TICKS = 14;
    /** Ticks from swing start to impact. */
    static final int PUNCH_HIT_TICK = 5;

    /** Per-tick turn rate while airborne. */
    static final float MAX_TURN_FLYING = 18f;
    /**
     * FLY_SPEED is the target speed in blocks per tick at full forward input. FLY_BOOST multiplies
     * it while running and also scales the speed share of flight drain in tickCharge, so a boosted
     * target is 2.7 × 1.6 = 4.32 before battle.flyFactor().
     */
    static final double FLY_SPEED = 2.7;
    static final double FLY_BOOST = 1.6;
    /** How fast velocity eases toward the target velocity each tick. */
    static final double FLY_RESPONSE = 0.15;
    /** Extra downward pull per tick in a long fall, and its cap. */
    static final double PLUMMET_PULL = 0.35;
    /**
     * Cap on downward velocity: a fall at -3 gains 0.35 a tick and stops accelerating at -9.5.
     */
    static final double PLUMMET_MAX = 9.5;

    /**
     * Synced entity data: the server writes these and clients read them, so anything an observer
     * must draw goes through here rather than through the plain fields. Each accessor gets its
     * default in m_8097_.
     */
    private static final EntityDataAccessor<Boolean> DATA_FLYING =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_CHARGE =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Countdown timers: tickFolding runs UNFOLD down from UNFOLD_TICKS and FOLD down from
     * FOLD_TICKS. Either one above 0 makes isFolding() true, which blocks boarding, weapon
     * selection and firing.
     */
    private static final EntityDataAccessor<Integer> DATA_UNFOLD =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    /**
     * A counter bumped by one per punch rather than a flag, so each swing is a new value that
     * m_7350_ sees on the client and uses to stamp punchStart.
     */
    private static final EntityDataAccessor<Integer> DATA_PUNCH =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_PUNCH_LEFT =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_FOLD =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Selected weapon slot, FISTS through POD.
     */
    private static final EntityDataAccessor<Integer> DATA_WEAPON =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_FIRING =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Duster tank level in units, 0..DUST_TANK; each spray tick spends one unit.
     */
    private static final EntityDataAccessor<Integer> DATA_DUST =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Dart magazine packed as count << 2 | tier; setDarts writes it and getDarts and getDartTier
     * read it.
     */
    private static final EntityDataAccessor<Integer> DATA_DARTS =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Entity id of the pod's lock target, or -1 for none.
     */
    private static final EntityDataAccessor<Integer> DATA_LOCK =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The loadout in MechUpgrades' packed int form; getUpgrades unpacks it on every call.
     */
    private static final EntityDataAccessor<Integer> DATA_UPGRADES =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Installed module per slot at four bits each: right arm in bits 0-3, left arm in 4-7, pod in
     * 8-11. updateArms builds it and armIn reads it.
     */
    private static final EntityDataAccessor<Integer> DATA_ARMS =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Hook state: 0 stowed, 1 flying, 2 embedded in a block, 3 in an entity. The next two
     * accessors hold the tip position and the hooked entity id (-1 for none).
     */
    private static final EntityDataAccessor<Integer> DATA_HOOK =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> DATA_HOOK_POS =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> DATA_HOOK_ENTITY =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_LIGHTS =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_GARAGE =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Garage servicing level stored as thousandths so it syncs as an int; serviceLevel divides it
     * back.
     */
    private static final EntityDataAccessor<Integer> DATA_SERVICE =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Client copy of airReserve. tickOxygen only writes it at multiples of 10 and at the two ends,
     * to limit traffic.
     */
    private static final EntityDataAccessor<Integer> DATA_AIR =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    /**
     * These five are package-visible, and within this class they are only given their defaults in
     * m_8097_.
     */
    static final EntityDataAccessor<Integer> DATA_BATTLE =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    static final EntityDataAccessor<Integer> DATA_REPAIR =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    static final EntityDataAccessor<Integer> DATA_SLAM =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    static final EntityDataAccessor<Integer> DATA_GRAB =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);
    static final EntityDataAccessor<Integer> DATA_GRIP_ANIM =
            SynchedEntityData.m_135353_(CopperMechEntity.class, EntityDataSerializers.f_135028_);

    /** Weapon slots. */
    public static final int FISTS = 0;
    public static final int RIGHT_ARM = 1;
    public static final int LEFT_ARM = 2;
    public static final int POD = 3;

    /** Entity event: recoil kick on the selected slot. */
    static final byte EVENT_RECOIL = 70;

    /** Ticks to stow or deploy a weapon. */
    public static final int DEPLOY_TICKS = 12;

    /**
     * Dust tank capacity in units; at DUST_UNITS per item it holds eight items' worth.
     */
    public static final int DUST_TANK = 800;
    /** Tank units per Copper Dust item. */
    static final int DUST_UNITS = 100;
    /**
     * Magazine size. setDarts clamps to it, and 8 << 2 = 32 stays well inside the packed int.
     */
    public static final int MAGAZINE = 8;
    static final int DART_COOLDOWN = 8;
    static final float DART_SPEED = 6.0f;
    /**
     * LAZER: the beam traces 48 blocks, deals 12 to an entity on each tick it is held, and costs
     * 10 charge per tick.
     */
    static final double LAZER_RANGE = 48.0;
    static final float LAZER_DAMAGE = 12.0f;
    static final int LAZER_COST = 10;
    /**
     * Pod lock search radius. LOCK_CONE and KEEP_CONE are the cosines of 12 and 25 degrees (about
     * 0.978 and 0.906), compared with the dot product of the look vector and the unit direction to
     * a target.
     */
    static final double LOCK_RANGE = 80.0;
    static final double LOCK_CONE = Math.cos(Math.toRadians(12.0));
    static final double KEEP_CONE = Math.cos(Math.toRadians(25.0));
    /**
     * Cannon: one shot per 30 ticks, costing 80 charge and one ingot. Slugs start at 3 blocks a
     * tick and lose 0.025 of vertical speed each tick.
     */
    static final int CANNON_COOLDOWN = 30;
    static final double CANNON_COST = 80.0;
    static final double SLUG_SPEED = 3.0;
    static final double SLUG_GRAVITY = 0.025;
    static final float SLUG_DAMAGE = 14.0f;
    /**
     * Grapple: the hook travels 3.5 blocks a tick and is released beyond 40 blocks from the hull
     * centre. Reeling costs 4 per tick, and a hooked entity is yanked for at most 12 ticks.
     */
    static final double HOOK_SPEED = 3.5;
    static final double HOOK_RANGE = 40.0;
    static final double REEL_SPEED = 1.2;
    static final double REEL_COST = 4.0;
    static final int YANK_TICKS = 12;
    /**
     * Tesla coil: one discharge every 8 ticks for 40 charge. The first target must lie within 16
     * blocks and each chained jump within 6.
     */
    static final int TESLA_RATE = 8;
    static final double TESLA_COST = 40.0;
    static final double TESLA_RANGE = 16.0;
    static final double TESLA_CHAIN = 6.0;
    static final float TESLA_DAMAGE = 7.0f;
    /**
     * Drill: the block trace reaches 7 blocks past the bit, it costs 3 per tick, and progress per
     * tick is 0.25 divided by the block's hardness.
     */
    static final double DRILL_REACH = 7.0;
    static final double DRILL_COST = 3.0;
    static final float DRILL_SPEED = 0.25f;
    /**
     * A shielded frontal hit lets through 1 - 0.85 = 15% of the damage.
     */
    static final float SHIELD_BLOCK = 0.85f;
    static final int BASH_COOLDOWN = 20;
    static final double BASH_COST = 30.0;
    /**
     * Mortar and smoke share cooldown[POD]. Smoke also needs four Copper Dust and puffs for 60
     * ticks.
     */
    static final int MORTAR_COOLDOWN = 25;
    static final double MORTAR_COST = 30.0;
    static final int SMOKE_COOLDOWN = 200;
    static final double SMOKE_COST = 60.0;
    static final int SMOKE_DUST = 4;
    static final int SMOKE_TICKS = 60;

    /** Unit for muzzle and barrel offsets. */
    static final double PX = 0.0415625;

    /**
     * Damage type keys, resolved through the level's registry in damage(). ENERGY_BEAM is matched
     * in m_6469_ so weak beams are dampened or deflected.
     */
    static final ResourceKey<DamageType> MECH_LAZER =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("metromanlives", "mech_lazer"));
    static final ResourceKey<DamageType> MECH_TESLA =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("metromanlives", "mech_tesla"));
    static final ResourceKey<DamageType> ENERGY_BEAM =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("palladium", "energy_beam"));
    /**
     * NBT keys shared by the entity tag and the core item tag, so a packed core can carry health,
     * charge and owner.
     */
    static final String TAG_HEALTH = "MechHealth";
    public static final String TAG_OWNER = "MechOwner";
    public static final float MAX_HEALTH = 500f;
    static final float PUNCH_DAMAGE = 32f;
    static final String TAG_CHARGE = "MechCharge";

    /** Leg length used for stride timing. */
    static final double LEG_LENGTH = 1.0390625;
    /**
     * Unfold and fold durations in ticks; tickFolding cues its sounds at fixed offsets inside
     * them.
     */
    public static final int UNFOLD_TICKS = 40;
    public static final int FOLD_TICKS = 30;

    /**
     * Starting charge and default synced value. The real cap is getMaxCharge(), taken from the
     * installed upgrades, and setCharge clamps to it.
     */
    public static final int MAX_CHARGE = 6000;
    /** Drain per tick while piloted. */
    static final double COST_SYSTEMS = 0.15;
    /** Extra drain per block travelled while walking. */
    static final double COST_WALK = 1.5;
    static final double COST_PUNCH = 25.0;
    /** Charge spent on a leap. */
    public static final int COST_LEAP = 120;
    static final double COST_DUST = 2.0;
    static final double COST_LOCK = 0.3;
    static final double COST_DART = 15.0;
    /** Charge reserve that spending never dips into. */
    static final double POWER_FLOOR = 1.0;
    /** Speed multiplier when powered down. */
    static final float POWERED_DOWN_SPEED = 0.35f;
    /** Flight drain per tick while hovering. */
    static final double COST_HOVER = 3.0;
    /** Flight drain per tick at full speed. */
    static final double COST_FLYING = 8.0;
    /** Charge per tick to scrub air underwater. */
    static final double COST_OXYGEN = 1.5;

    /** Shell oxygen reserve, ticks. */
    public static final int AIR_RESERVE = 600;
    /** Air restored per tick. */
    static final int AIR_REFILL = 10;

    /**
     * Ticks until punch() accepts another press. It is set to PUNCH_COOLDOWN even when the punch
     * is refused for charge or taken by a move.
     */
    private int punchCooldown;
    /** Server: ticks left on the garage hold; refreshed while parked. */
    private int garageHold;
    /** Shell battle damage. */
    public final BattleDamage battle = new BattleDamage(this);

    /** Special moves. */
    public final MechMoves moves = new MechMoves(this);

    /** Servicing-arm animation in the garage. */
    public float serviceAnim, serviceAnimO;
    /** Game time when the selected weapon has finished deploying. */
    private long weaponReadyAt;
    /** Game time until which the trigger counts as held. */
    private long triggerUntil;
    /**
     * dartCooldown spaces pod shots DART_COOLDOWN ticks apart. dartBarrel only grows, and its low
     * two bits pick one of four barrels.
     */
    private int dartCooldown;
    private int dartBarrel;

    /**
     * Ticks left before warnEmpty may show another message.
     */
    private int emptyWarn;

    /** Server-side cooldowns per weapon slot. */
    private final int[] cooldown = new int[4];

    /** Darts in flight still homing toward their locked mob. */
    private record Homing(CopperDartEntity dart, Entity target, long until) {
    }

    /**
     * Server-side list pruned in tickHoming; dartTick adds entries only for shots fired with a
     * lock.
     */
    private final List<Homing> homing = new ArrayList<>();

    /** A slug in flight: gravity each tick, dies to the first thing it meets. */
    private static final class Slug {
        /**
         * tickSlugs steps pos by vel each tick; life starts at 80 and the slug is dropped when it
         * reaches 0.
         */
        Vec3 pos, vel;
        int life = 80;
        final Player owner;

        Slug(Vec3 pos, Vec3 vel, Player owner) {
            this.pos = pos;
            this.vel = vel;
            this.owner = owner;
        }
    }

    /**
     * Slugs are plain data, not entities: they exist only in this list and move only while this
     * mech ticks.
     */
    private final List<Slug> slugs = new ArrayList<>();

    /**
     * Per-tick step of a flying hook, set when it is fired. In state 2 it is also used to probe
     * the block just past the tip.
     */
    private Vec3 hookVel = Vec3.f_82478_;
    /** Ticks left to reel in a hooked entity. */
    private int yankLeft;
    /** Server: the block being drilled, and its break progress. */
    private BlockPos drillPos;
    /**
     * Break progress from 0 toward 1 on drillPos; clearDrill resets it whenever the target block
     * changes.
     */
    private float drillProgress;

    /** Smoke cloud points, ticks left. */
    private final List<Vec3> smokePoints = new ArrayList<>();
    /**
     * tickSmoke counts smokeLeft down; smokePoints holds the six ring positions set by smokeTick.
     */
    private int smokeLeft;

    /** True while the primary trigger is held (driver input); only read client-side. */
    public boolean triggerHeld;

    /** Client: recoil kick and deploy progress per slot. */
    private final float[] recoil = new float[4];
    /**
     * The O arrays keep last tick's values so deploy() and recoil() can interpolate by partial
     * tick.
     */
    private final float[] recoilO = new float[4];
    private final float[] deploy = new float[4];
    private final float[] deployO = new float[4];
    /**
     * Which fist swings next. It flips after each punch that paid its charge and is saved as
     * LeftNext.
     */
    private boolean leftNext;
    /**
     * Server battery as a double, so fractional costs such as 0.15 per tick accumulate. Clients
     * only see the rounded DATA_CHARGE.
     */
    private double charge = MAX_CHARGE;
    /** Ticks of shell oxygen left. */
    private int airReserve = AIR_RESERVE;
    /** Position last charge tick, and horizontal distance moved since. */
    private Vec3 lastPos;
    /**
     * Horizontal blocks moved since the last tickCharge; set to 0 for jumps over 2 blocks.
     */
    private double lastMoved;
    @Nullable
    private UUID owner;
    /** Server-side delayed punch: ticks until the current swing lands. */
    private int punchHitIn;
    /**
     * The pilot whose swing is pending; landPunch uses their look vector when punchHitIn reaches
     * 0.
     */
    private Player puncher;
    /** Walk-animation phase, integrated from ground speed. */
    public float stridePos, stridePosO;
    /** Walk blend 0..1: ramps in with speed so stopping decelerates smoothly. */
    public float strideAmount, strideAmountO;
    /** Smoothed horizontal ground speed, blocks per tick. */
    private double groundSpeed;
    /** Vertical step smoothing offset, blocks. */
    public float stepOffset, stepOffsetO;
    /** Sprint input from the pilot. */
    public boolean running;
    /** Slow-walk input from the pilot. */
    public boolean slowWalk;
    /** Light blocks placed by the headlights. */
    private final List<BlockPos> lamps = new ArrayList<>();
    /** Run animation blend 0..1. */
    public float runAnim, runAnimO;
    /** Slow-walk animation blend 0..1. */
    public float calmAnim, calmAnimO;
    /** Flight up/down inputs from the pilot. */
    public boolean flyUp;
    public boolean flyDown;
    /**
     * Flight pose angles in degrees (lean as pitch, roll as bank), eased in flightPose; the O
     * copies are last tick's values.
     */
    public float flyLean, flyLeanO;
    public float flyRoll, flyRollO;
    /** Client: unfold animation 0 (folded) .. 1 (standing). */
    public float unfoldAnim = 1f;
    /**
     * Starts at 1 so a mech that spawns or loads standing is drawn unfolded at once.
     */
    public float unfoldAnimO = 1f;

    public CopperMechEntity(EntityType<? extends CopperMechEntity> type, Level level) {
        super(type, level);
        m_274367_(1.1f);
        m_21530_();
    }

    /**
     * Health and attack use MAX_HEALTH and PUNCH_DAMAGE so m_7378_ can raise older saves to them.
     * The 0.17 speed is the base that m_245547_ and the client animation thresholds scale.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, 0.17)
                .m_22268_(Attributes.f_22284_, 20.0)
                .m_22268_(Attributes.f_22285_, 8.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22281_, PUNCH_DAMAGE);
    }

    // riding

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Checks run in a fixed order: garage (message only), then occupied or folding (PASS),
        // then the 'mm' refusal, then sneak-packing, and only then boarding.
        if (inGarage()) {
            if (!m_9236_().f_46443_) {
                player.m_5661_(Component.m_237113_("It's in the garage. Sneak + right-click the garage to roll it out.")
                        .m_130938_(s -> s.m_178520_(0xFFC23A)), true);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        if (m_20160_() || isFolding()) {
            return InteractionResult.PASS;
        }
        // Entities tagged 'mm' are refused both here and in m_7310_, so neither path lets them
        // board.
        if (player.m_19880_().contains("mm")) {
            if (!m_9236_().f_46443_) {
                player.m_5661_(Component.m_237113_("The copper burns your hands. You can't get in.")
                        .m_130938_(s -> s.m_178520_(0xB87333)), true);
            }
            return InteractionResult.FAIL;
        }
        // Packing needs all three: sneaking, an empty stack in the hand used, and that hand being
        // the main hand. Any other combination boards instead.
        ItemStack held = player.m_21120_(hand);
        // Sneaking with an empty main hand packs the mech up; otherwise climb in.
        if (player.m_36341_() && held.m_41619_() && hand == InteractionHand.MAIN_HAND) {
            if (!m_9236_().f_46443_) {
                packUp(player);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        if (!m_9236_().f_46443_) {
            // Ownership is claimed by the first boarder and then kept; it travels with the core
            // item and the saved tag.
            if (owner == null) {
                owner = player.m_20148_();
            }
            // The pilot is turned to the mech's yaw at level pitch before mounting, so m_274498_
            // starts with no turn to make.
            player.m_146922_(m_146908_());
            player.m_146926_(0.0f);
            player.m_20329_(this);
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    /** Server: fold into a block where it fits, otherwise pack into the core item. */
    private void packUp(Player player) {
        // Flight is cleared and loaded ammo is refunded before either packing path, since asItem
        // records no ammo.
        setFlying(false);
        refundAmmo(player);
        // If the folded block fits, this only starts the FOLD countdown. The block is placed and
        // the entity removed later in tickFolding, when the countdown reaches 1, so the fold
        // animation plays first.
        if (FoldedMechBlock.placeFoldedFits(m_9236_(), m_20183_())) {
            f_19804_.m_135381_(DATA_FOLD, FOLD_TICKS);
            m_20256_(Vec3.f_82478_);
            return;
        }
        // The core goes into the player's inventory; if that insert fails, it is dropped at the
        // mech instead.
        if (!player.m_150109_().m_36054_(asItem())) {
            m_5552_(asItem(), 1.0f);
        }
        m_5496_(SoundEvents.f_12311_, 1.2f, 0.6f);
        m_146870_();
    }

    /** The core item this unit packs into: health, charge, upgrades, damage, owner and name follow. */
    private ItemStack asItem() {
        // Each call builds a fresh core stack from the current state; each caller uses the result
        // once, either inserting or dropping it.
        ItemStack core = new ItemStack(ModMech.MECH_CORE.get());
        core.m_41784_().m_128350_(TAG_HEALTH, m_21223_());
        core.m_41784_().m_128405_(TAG_CHARGE, getCharge());
        getUpgrades().save(core.m_41784_());
        core.m_41784_().m_128405_("MechDamage", battle.bits());
        if (owner != null) {
            core.m_41784_().m_128362_(TAG_OWNER, owner);
        }
        if (m_8077_()) {
            core.m_41714_(m_7770_());
        }
        return core;
    }

    /** The first player to board. */
    @Nullable
    public UUID getOwnerId() { return owner; }

    public void setOwnerId(@Nullable UUID id) { owner = id; }

    /** Start the unfold animation. */
    void startUnfold() {
        f_19804_.m_135381_(DATA_UNFOLD, UNFOLD_TICKS);
    }

    public boolean isFolding() {
        return f_19804_.m_135370_(DATA_UNFOLD) > 0 || f_19804_.m_135370_(DATA_FOLD) > 0;
    }

    /** Whether the service garage is holding the mech. */
    public boolean inGarage() {
        return f_19804_.m_135370_(DATA_GARAGE);
    }

    /** Server: hold the mech in the garage at the given pose; lapses unless refreshed. */
    public void garageHold(Vec3 pos, float yaw, float service) {
        // Entering the garage triggers once: flight is cleared and DATA_GARAGE set only on the
        // first call, and later calls just refresh the pose and timer.
        if (!inGarage()) {
            setFlying(false); // never park airborne
            f_19804_.m_135381_(DATA_GARAGE, true);
        }
        // A 40-tick lease: m_8119_ counts it down and calls garageRelease at 0, so the garage must
        // call again within 40 ticks to keep the mech.
        garageHold = 40;
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
        f_19789_ = 0f;
        m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0f);
        m_5618_(yaw);
        m_5616_(yaw);
        // Clamped to 0..1 and stored as thousandths: service 0.7 becomes 700, and serviceLevel()
        // reads back 0.7.
        f_19804_.m_135381_(DATA_SERVICE, Math.round(Mth.m_14036_(service, 0f, 1f) * 1000f));
    }

    /**
     * Repeated calls only zero the timer; the synced flags and the m_20242_ setting are reset only
     * while the mech is actually garaged.
     */
    public void garageRelease() {
        garageHold = 0;
        if (inGarage()) {
            f_19804_.m_135381_(DATA_GARAGE, false);
            f_19804_.m_135381_(DATA_SERVICE, 0);
            m_20242_(false);
        }
    }

    /** Servicing level 0..1; 0 outside the garage. */
    public float serviceLevel() {
        return f_19804_.m_135370_(DATA_SERVICE) / 1000f;
    }

    /**
     * Interpolates the client servicing-arm value between last and current tick, for rendering.
     */
    public float service(float partial) {
        return Mth.m_14179_(partial, serviceAnimO, serviceAnim);
    }

    /** Wider culling box while in the garage. */
    @Override
    public AABB m_6921_() {
        return inGarage() ? super.m_6921_().m_82377_(1.6, 1.0, 1.6) : super.m_6921_();
    }

    /** Server-side unfold/fold countdown with its sound cues and the final fold. */
    private void tickFolding() {
        int unfold = f_19804_.m_135370_(DATA_UNFOLD);
        if (unfold > 0) {
            f_19804_.m_135381_(DATA_UNFOLD, unfold - 1);
            // t counts the ticks elapsed, so with UNFOLD_TICKS 40 the cues fall at t = 1, 8, 14
            // and 26, and the last one when unfold is 1 (t = 39). On the first tick unfold is 40
            // and t is 0, so nothing plays.
            int t = UNFOLD_TICKS - unfold;
            if (t == 1) {
                m_5496_(ModSounds.MECH_HYDRAULIC.get(), 1.0f, 1.0f);
            } else if (t == 8) {
                m_5496_(SoundEvents.f_11679_, 1.2f, 0.7f);
            } else if (t == 14) {
                m_5496_(ModSounds.MECH_HYDRAULIC.get(), 1.0f, 0.8f);
                m_5496_(ModSounds.MECH_SERVO.get(), 1.0f, 0.9f);
            } else if (t == 26) {
                m_5496_(SoundEvents.f_12012_, 1.2f, 0.8f);
            } else if (unfold == 1) {
                m_5496_(SoundEvents.f_12010_, 1.6f, 0.5f);
                m_5496_(SoundEvents.f_11668_, 0.3f, 0.75f);
            }
        }
        // The fold runs down from FOLD_TICKS 30 with cues at 30, 22, 14 and 8. At 1 the block is
        // placed and the entity removed, so this countdown never finishes at 0.
        int fold = f_19804_.m_135370_(DATA_FOLD);
        if (fold > 0) {
            f_19804_.m_135381_(DATA_FOLD, fold - 1);
            // mirror of the unfold
            if (fold == FOLD_TICKS) {
                m_5496_(SoundEvents.f_12011_, 1.2f, 0.8f);
            } else if (fold == FOLD_TICKS - 8) {
                m_5496_(ModSounds.MECH_HYDRAULIC.get(), 1.0f, 0.8f);
            } else if (fold == FOLD_TICKS - 16) {
                m_5496_(SoundEvents.f_11679_, 1.2f, 0.7f);
            } else if (fold == FOLD_TICKS - 22) {
                m_5496_(ModSounds.MECH_HYDRAULIC.get(), 1.0f, 1.0f);
            }

            // placeFolded receives this entity. When it returns false, the core item from asItem
            // is dropped instead, and the entity is removed either way.
            if (fold == 1 && m_9236_() instanceof ServerLevel server) {
                // Drop the core item if the folded block can't be placed.
                if (!FoldedMechBlock.placeFolded(server, m_20183_(), this)) {
                    m_5552_(asItem(), 1.0f);
                }
                m_5496_(SoundEvents.f_12010_, 1.4f, 0.7f);
                m_146870_();
            }
        }
    }

    /** Client: fold/unfold animation progress, with sparks and smoke while it runs. */
    private void tickFoldAnim() {
        // The client keeps no progress of its own; it recomputes the pose from the synced counters
        // each tick. Unfold at 30 of 40 gives 1 - 30/40 = 0.25, fold at 15 of 30 gives 0.5, and
        // with neither running the pose is 1.
        unfoldAnimO = unfoldAnim;
        int unfold = f_19804_.m_135370_(DATA_UNFOLD);
        int fold = f_19804_.m_135370_(DATA_FOLD);
        float target = unfold > 0 ? 1.0f - unfold / (float) UNFOLD_TICKS
                : fold > 0 ? fold / (float) FOLD_TICKS : 1.0f;
        unfoldAnim = target;
        // While either counter runs, sparks appear on about half the ticks and smoke on about a
        // third, spread by jitter over the body's height.
        if (unfold > 0 || fold > 0) {
            if (f_19796_.m_188503_(2) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_175830_,
                        m_20185_() + jitter(0.7), m_20186_() + f_19796_.m_188500_() * 2.4,
                        m_20189_() + jitter(0.7), jitter(0.1), 0.05, jitter(0.1));
            }
            if (f_19796_.m_188503_(3) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123762_,
                        m_20185_() + jitter(0.6), m_20186_() + f_19796_.m_188500_() * 2.0,
                        m_20189_() + jitter(0.6), 0.0, 0.03, 0.0);
            }
        }
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // DATA_PUNCH only ever grows, so any change to a positive value marks a new swing, and the
        // client stores its own tick count as punchStart.
        if (key.equals(DATA_PUNCH) && m_9236_().f_46443_
                && f_19804_.m_135370_(DATA_PUNCH) > 0) {
            punchStart = f_19797_;
        }
        // Both 40 and 39 count as the start, so the pose also snaps to fully folded when the
        // client first sees the counter one tick after it was set.
        if (key.equals(DATA_UNFOLD) && m_9236_().f_46443_
                && f_19804_.m_135370_(DATA_UNFOLD) >= UNFOLD_TICKS - 1) {
            // restart the unfold animation from fully folded
            unfoldAnimO = 0f;
            unfoldAnim = 0f;
        }
        // moves is a final field initialised after the superclass constructor returns, so any data
        // callback that arrives during construction sees it null.
        if (moves != null) {
            moves.onDataChanged(key);
        }
    }

    // charge

    public int getCharge() {
        // The client only has the synced int. The server rounds its double, so 5999.6 reports as
        // 6000.
        return m_9236_().f_46443_ ? f_19804_.m_135370_(DATA_CHARGE)
                : (int) Math.round(charge);
    }

    public void setCharge(int value) {
        // Clamps to the capacity of the current upgrades, so callers that change upgrades must
        // write DATA_UPGRADES first, as setUpgrades and m_7378_ do.
        charge = Mth.m_14045_(value, 0, getMaxCharge());
        f_19804_.m_135381_(DATA_CHARGE, (int) Math.round(charge));
    }

    // upgrades: server-authoritative, clients read synced bits.

    public MechUpgrades getUpgrades() {
        // Unpacked from synced data on every call, so client and server read the same loadout with
        // no cached copy.
        return MechUpgrades.unpack(f_19804_.m_135370_(DATA_UPGRADES));
    }

    /** Server: apply a new loadout and resync; charge above the new capacity is lost. */
    public void setUpgrades(MechUpgrades upgrades) {
        f_19804_.m_135381_(DATA_UPGRADES, upgrades.pack());
        // The argument's capacity caps the stored charge, and setCharge clamps again against the
        // bits just written. Charge above a smaller new capacity is lost, not banked.
        setCharge((int) Math.round(Math.min(charge, upgrades.capacity())));
        updateArms(pilot());
        // If the selected slot lost its module, selection falls back to fists.
        if (armIn(getWeapon()) == FISTS) {
            f_19804_.m_135381_(DATA_WEAPON, FISTS);
        }
        // grounded if the flight module was removed mid-flight
        if (isFlying() && !hasModule(pilot(), MechUpgrades.FLIGHT)) {
            setFlying(false);
        }
    }

    public int getMaxCharge() {
        return getUpgrades().capacity();
    }

    /** Server: add charge; returns the amount actually added. */
    public int addCharge(int amount) {
        // Returns the real gain after clamping. With 5900 stored, capacity 6000 and an amount of
        // 1500, it adds and reports 100; negative amounts count as 0.
        int before = (int) Math.round(charge);
        setCharge(before + Math.max(0, amount));
        return (int) Math.round(charge) - before;
    }

    /** Server: spend from the core; refuses (returns false) if it can't pay. Creative pilots always pay. */
    boolean useCharge(Player pilot, double amount) {
        // The test is charge >= amount + POWER_FLOOR: with 26 stored, a 25-point punch leaves 1,
        // and with 25.9 it is refused and nothing is taken. Only the double changes here;
        // DATA_CHARGE catches up in tickCharge.
        if (pilot != null && pilot.m_150110_().f_35937_) {
            return true;
        }
        if (charge < amount + POWER_FLOOR) {
            return false;
        }
        charge -= amount;
        return true;
    }

    /** Nearly flat: walks at a fraction of its speed. */
    public boolean isPoweredDown() {
        // Compares the rounded value: on the server 1.4 rounds to 1 and counts as powered down,
        // while 1.5 rounds to 2 and does not.
        return getCharge() < 1.5;
    }

    /**
     * Module 0 always counts as present, and a creative pilot has every module.
     */
    public boolean hasModule(@Nullable Player pilot, int module) {
        return module == 0
                || getUpgrades().has(module)
                || (pilot != null && pilot.m_150110_().f_35937_);
    }

    /** Server: heal the hull by {@code amount}. */
    public void repair(float amount) {
        m_5634_(amount);
    }

    private void tickCharge() {
        // Net change per tick is gain minus cost, clamped to 0..capacity; gain starts at a passive
        // 1.
        double gain = 1.0; // slow passive recharge

        BlockPos pos = m_20183_();
        // Submerged is checked first, so no sky bonus applies underwater, and a gain of 0 stays 0
        // under the high-altitude multiplier below.
        if (submerged()) {
            // no charging underwater
            gain = 0.0;
        } else if (m_9236_().m_46461_()) {
            // daylight under open sky: the gain grows with altitude
            boolean toSky = pos.m_123342_() >= m_9236_().m_151558_()
                    || m_9236_().m_45527_(pos.m_7494_());
            // At or above the build height the sky test is skipped and the sky counts as open.
            if (toSky) {
                // altitude = clamp(1 + (y - 64)/64, 1, 8), and gain adds round(2 × altitude): y ≤
                // 64 gives 3, y = 128 gives 5, and y ≥ 512 gives 17.
                double altitude = Mth.m_14008_(1.0 + (m_20186_() - 64.0) / 64.0, 1.0, 8.0);
                gain += Math.round(2.0 * altitude);
            }
        }

        // very high up the gain is multiplied further
        if (m_20186_() >= 2500.0) {
            // From y 2500 the gain is doubled and scaled by y/2500, with y capped at 10000. A gain
            // of 17 becomes 34 at y 2500 and 136 at y 10000.
            gain = Math.round(gain * 2.0 * Math.min(m_20186_(), 10000.0) / 2500.0);
        }

        Vec3 now = m_20182_();
        // moved is the full 3D step and feeds flight cost; lastMoved is horizontal only and feeds
        // walking cost.
        double moved = lastPos == null ? 0 : now.m_82554_(lastPos);
        lastMoved = lastPos == null ? 0
                : Math.hypot(now.f_82479_ - lastPos.f_82479_, now.f_82481_ - lastPos.f_82481_);
        // ignore teleport-sized jumps
        if (lastMoved > 2.0) {
            lastMoved = 0;
        }
        lastPos = now;
        double cost = 0;
        // Piloted drain is 0.15 per tick, plus 1.5 per horizontal block while walking on the
        // ground: moving 0.2 blocks in a tick costs 0.15 + 0.3 = 0.45.
        if (m_20160_()) {
            cost += COST_SYSTEMS;
            // walking drains extra per block covered
            if (!isFlying() && m_20096_() && lastMoved > 0.01) {
                cost += COST_WALK * lastMoved;
            }
        }
        if (isFlying()) {
            // hover cost plus a share that scales with speed
            double full = FLY_SPEED * 1.6;
            // Flight replaces the cost above rather than adding to it. full is 2.7 × 1.6 = 4.32;
            // covering 2.16 blocks gives 3 + 5 × 0.5 × 1.6 = 7 per tick, and covering 4.32 or more
            // gives 3 + 5 × 1.6 = 11.
            cost = COST_HOVER + (COST_FLYING - COST_HOVER) * Math.min(1.0, moved / full) * FLY_BOOST;
        }

        charge = Mth.m_14008_(charge + gain - cost, 0.0, getMaxCharge());

        // an empty battery grounds the mech
        if (charge <= 0 && isFlying()) {
            setFlying(false);
        }

        // Charge syncs every fifth tick to limit traffic, and immediately at 0 so clients see the
        // empty battery at once.
        if (f_19797_ % 5 == 0 || charge <= 0) {
            f_19804_.m_135381_(DATA_CHARGE, (int) Math.round(charge));
        }
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // One pilot; no seat while folding or in the garage.
        if (!m_20197_().isEmpty() || isFolding() || inGarage()) {
            return false;
        }
        // Only players may pilot, and 'mm'-tagged players are turned away, matching m_6071_.
        if (!(passenger instanceof Player) || passenger.m_19880_().contains("mm")) {
            return false;
        }
        return true;
    }

    /**
     * The pilot counts as the controlling passenger only when it is a Player; pilot() wraps the
     * same check.
     */
    @Override
    public LivingEntity m_6688_() {
        return m_146895_() instanceof Player p ? p : null;
    }

    /** Seat height for the pilot. */
    @Override
    public double m_6048_() {
        return PILOT_HEIGHT;
    }

    /** Never despawns. */
    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    /** Not pickable on the client that is piloting it. */
    @Override
    public boolean m_6087_() {
        return super.m_6087_() && (!m_9236_().f_46443_ || !m_6109_());
    }

    /** Can't be pushed. */
    @Override
    public boolean m_6094_() {
        return false;
    }

    // riding

    @Override
    protected void m_274498_(Player pilot, Vec3 input) {
        // After the superclass handling, each ridden tick turns the body, then applies flight or
        // the plummet pull, then the grapple winch.
        super.m_274498_(pilot, input);

        // turn toward the pilot's look, rate-limited
        float turn = isFlying() ? MAX_TURN_FLYING : MAX_TURN;
        // The body turns toward the pilot's yaw by at most 9 degrees a tick, or 18 in flight: with
        // the body at 80 and the pilot at 100, it reaches 89 walking or 98 flying. Head and body
        // yaw are set to match.
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(pilot.m_146908_() - m_146908_()), -turn, turn);
        m_19915_(yaw, 0.0f);
        f_20885_ = yaw;
        f_20883_ = yaw;

        if (isFlying()) {
            fly(pilot, yaw);
        } else {
            plummet();
        }
        // reel runs in both modes, so the winch also pulls while flying.
        reel();
    }

    /** Long fast falls accelerate under the mech's own weight. */
    private void plummet() {
        Vec3 v = m_20184_();
        // Only a real fall accelerates: airborne, not in water or lava, already falling faster
        // than 0.3 a tick, and with at least 10 blocks of fall distance.
        if (m_20096_() || m_20069_() || m_20077_() || v.f_82480_ > -0.3 || f_19789_ < 10f) {
            return; // grounded, in water or lava, or not a real fall
        }
        // Each tick trims horizontal speed by 4% and adds 0.35 downward: -3.0 becomes -3.35, and
        // the speed stops growing at -9.5.
        m_20334_(v.f_82479_ * 0.96, Math.max(-PLUMMET_MAX, v.f_82480_ - PLUMMET_PULL), v.f_82481_ * 0.96);
    }

    /** Grapple winch: pull toward an embedded hook while the trigger is held. */
    private void reel() {
        // Pulls only while the hook is embedded (state 2) and the trigger is held. The client
        // reads its own triggerHeld; the server reads the trigger window.
        if (getHookState() != 2 || !(m_9236_().f_46443_ ? triggerHeld : m_9236_().m_46467_() <= triggerUntil)) {
            return;
        }
        // Distance is measured from the hull's mid-height, and within 2.5 blocks the winch stops
        // pulling.
        Vec3 to = hookPos(1f).m_82546_(m_20182_().m_82520_(0, m_20206_() * 0.5, 0));
        double d = to.m_82553_();
        if (d < 2.5) {
            return;
        }
        // The desired speed is the lesser of REEL_SPEED and 30% of the distance: 3 blocks away
        // gives 0.9, and 10 blocks away gives 1.2.
        Vec3 want = to.m_82490_(Math.min(REEL_SPEED, d * 0.3) / d);
        Vec3 v = m_20184_();
        // Drag and gravity are undone the same way as in fly(), and then 35% of the gap to the
        // desired velocity is closed each tick. Fall distance is cleared, so reeling never counts
        // as falling.
        v = new Vec3(v.f_82479_ / 0.91, v.f_82480_ / 0.98 + 0.08, v.f_82481_ / 0.91);
        m_20256_(v.m_82549_(want.m_82546_(v).m_82490_(0.35)));
        f_19789_ = 0f;
    }

    /** Flight: velocity eases toward the pilot's look, strafe and up/down input. */
    private void fly(Player pilot, float yaw) {
        float rad = yaw * ((float) Math.PI / 180f);
        // battle.flyFactor() scales the speed after the running boost.
        double speed = FLY_SPEED * (running ? FLY_BOOST : 1.0) * battle.flyFactor();
        Vec3 look = Vec3.m_82498_(pilot.m_146909_(), yaw);
        // left is the flat unit vector 90 degrees from the body's facing, used for strafing.
        Vec3 left = new Vec3(Mth.m_14089_(rad), 0, Mth.m_14031_(rad));
        double vert = (flyUp ? 1 : 0) - (flyDown ? 1 : 0);
        // Forward input scales the full look vector, so pitching the view climbs or dives; strafe
        // and vertical use 60%. Full forward plus up without running targets 2.7 along the look
        // plus 1.62 upward.
        Vec3 target = look.m_82490_(pilot.f_20902_ * speed)
                .m_82549_(left.m_82490_(pilot.f_20900_ * speed * 0.6))
                .m_82520_(0, vert * speed * 0.6, 0);

        // undo drag and gravity before easing toward the target
        Vec3 v = m_20184_();
        // Dividing by 0.91 and 0.98 and adding 0.08 cancels the drag and gravity, so FLY_RESPONSE
        // alone sets the easing: 15% of the gap per tick.
        v = new Vec3(v.f_82479_ / 0.91, v.f_82480_ / 0.98 + 0.08, v.f_82481_ / 0.91);
        m_20256_(v.m_82549_(target.m_82546_(v).m_82490_(FLY_RESPONSE)));
        f_19789_ = 0f;
    }

    @Override
    protected Vec3 m_274312_(Player pilot, Vec3 input) {
        // In flight no walking input is passed on, because fly() sets the velocity itself.
        if (isFlying()) {
            return Vec3.f_82478_; // all motion driven directly in fly()
        }
        // WASD straight into the legs; backpedal is slower
        float forward = pilot.f_20902_;
        // Backward input is scaled to 40%, and strafe always is: full back gives -0.4, while full
        // forward stays 1.
        if (forward < 0.0f) {
            forward *= 0.4f;
        }
        return new Vec3(pilot.f_20900_ * 0.4f, 0, forward);
    }

    @Override
    protected float m_274460_() {
        return m_6688_() instanceof Player ? m_6113_() * 0.12f : 0.02f;
    }

    // synced state

    @Override
    protected void m_8097_() {
        // Runs inside the superclass constructor, before this class's field initialisers, so it
        // only registers defaults and touches no instance fields.
        super.m_8097_();
        f_19804_.m_135372_(DATA_FLYING, false);
        f_19804_.m_135372_(DATA_CHARGE, MAX_CHARGE);
        f_19804_.m_135372_(DATA_UNFOLD, 0);
        f_19804_.m_135372_(DATA_FOLD, 0);
        f_19804_.m_135372_(DATA_PUNCH, 0);
        f_19804_.m_135372_(DATA_PUNCH_LEFT, false);
        f_19804_.m_135372_(DATA_WEAPON, FISTS);
        f_19804_.m_135372_(DATA_FIRING, false);
        f_19804_.m_135372_(DATA_DUST, 0);
        f_19804_.m_135372_(DATA_DARTS, 0);
        // -1 here marks no lock, no hooked entity and no grab or repair target; lockTarget treats
        // any negative id as none.
        f_19804_.m_135372_(DATA_LOCK, -1);
        // A fresh mech starts with the BASE loadout, whereas m_7378_ falls back to LEGACY when a
        // save has no upgrade data.
        f_19804_.m_135372_(DATA_UPGRADES, MechUpgrades.BASE.pack());
        f_19804_.m_135372_(DATA_ARMS, 0);
        f_19804_.m_135372_(DATA_HOOK, 0);
        f_19804_.m_135372_(DATA_HOOK_POS, new Vector3f());
        f_19804_.m_135372_(DATA_HOOK_ENTITY, -1);
        f_19804_.m_135372_(DATA_LIGHTS, false);
        f_19804_.m_135372_(DATA_GARAGE, false);
        f_19804_.m_135372_(DATA_SERVICE, 0);
        f_19804_.m_135372_(DATA_AIR, AIR_RESERVE);
        f_19804_.m_135372_(DATA_BATTLE, 0);
        f_19804_.m_135372_(DATA_REPAIR, -1);
        f_19804_.m_135372_(DATA_SLAM, 0);
        f_19804_.m_135372_(DATA_GRAB, -1);
        f_19804_.m_135372_(DATA_GRIP_ANIM, 0);
    }

    // air status

    public boolean isFlying() {
        return f_19804_.m_135370_(DATA_FLYING);
    }

    public void setFlying(boolean on) {
        f_19804_.m_135381_(DATA_FLYING, on);
    }

    /** Ridden speed: slower when powered down or slow-walking, faster when running. */
    @Override
    protected float m_245547_(Player pilot) {
        // Order matters: powered down wins unless the pilot is creative, then slow-walk (ignored
        // while running), then running. With the 0.17 base that gives 0.0595, 0.0765, 0.2975 or
        // 0.17.
        float speed = (float) m_21133_(Attributes.f_22279_);
        if (isPoweredDown() && !pilot.m_150110_().f_35937_) {
            return speed * POWERED_DOWN_SPEED;
        }
        if (slowWalk && !running) {
            return speed * SLOW_WALK_SPEED;
        }
        return running ? speed * RUN_SPEED : speed;
    }

    // amphibious

    /** The mech itself never drowns. */
    @Override
    public boolean m_6040_() {
        return true;
    }

    /** Underwater: judged by the pilot's eyes, or the mech's own when empty. */
    public boolean submerged() {
        // With a pilot aboard only the pilot's eyes decide, not the hull.
        return m_146895_() instanceof Player pilot
                ? pilot.m_204029_(FluidTags.f_13131_) : m_204029_(FluidTags.f_13131_);
    }

    /** Oxygen left in the shell reserve, ticks (client-synced). */
    public int airReserve() {
        return m_9236_().f_46443_
                ? (int) f_19804_.m_135370_(DATA_AIR) : airReserve;
    }

    /** Submerged and powered: the air scrubber is running. */
    public boolean scrubbing() {
        return submerged() && !isPoweredDown();
    }

    /** Server: the reserve refills in air or while powered underwater, otherwise drains. */
    private void tickOxygen() {
        // before lets the sync at the end fire only on an actual change.
        int before = airReserve;
        Player pilot = m_146895_() instanceof Player p ? p : null;
        boolean under = pilot != null && pilot.m_204029_(FluidTags.f_13131_);
        // Three cases: with the pilot's eyes out of water the reserve refills 10 a tick;
        // underwater with power and 1.5 charge paid it also refills; otherwise it drains 1 a tick.
        // A full reserve lasts 600 unpowered ticks and refills from empty in 60.
        if (!under) {
            airReserve = Math.min(AIR_RESERVE, airReserve + AIR_REFILL);
        } else if (!isPoweredDown()
                && useCharge(pilot, COST_OXYGEN)) {
            airReserve = Math.min(AIR_RESERVE, airReserve + AIR_REFILL);
            // When scrubbing leaves charge below 1.5, DATA_CHARGE is pushed at once so clients see
            // the power-down without waiting for the five-tick sync.
            if (charge < COST_OXYGEN) {
                f_19804_.m_135381_(DATA_CHARGE, (int) Math.round(charge));
            }
        } else {
            airReserve = Math.max(0, airReserve - 1);
            // The reserve equals 599 only on the first draining tick after being full, so the
            // sound plays once as draining starts.
            if (airReserve == AIR_RESERVE - 1) {
                m_5496_(SoundEvents.f_11738_, 0.8f, 0.6f);
            }
        }
        // the pilot's own air follows the shell's reserve
        if (under && airReserve > 0) {
            // The pilot's own air is scaled by the reserve fraction and never set below 1: with
            // the pilot's m_6062_() at 300 and the reserve at 150, it becomes 75. At a reserve of
            // 0 the pilot's air is no longer overwritten.
            pilot.m_20301_(Math.max(1, Math.round(
                    pilot.m_6062_() * airReserve / (float) AIR_RESERVE)));
        }
        // Synced only on change and at multiples of 10 or at 0 and 600, so clients see the reserve
        // in steps of 10.
        if (airReserve != before
                && (airReserve % 10 == 0 || airReserve == AIR_RESERVE || airReserve == 0)) {
            f_19804_.m_135381_(DATA_AIR, airReserve);
        }
    }

    /** Client: scrubber bubbles and low-air beeps while submerged. */
    private void oxygenFx() {
        // Effects only with a player aboard, matching where tickOxygen does work.
        if (!(m_146895_() instanceof Player)) {
            return;
        }
        if (submerged()) {
            // bubbles from the vents, more while scrubbing
            boolean scrub = !isPoweredDown();
            // While scrubbing, three bubbles rise every third tick; unpowered, one rises every
            // ninth tick.
            if (f_19797_ % (scrub ? 3 : 9) == 0) {
                float side = f_19796_.m_188499_() ? 1f : -1f;
                // The vent offset (±4, -34, 11) goes through GarageAnim.toWorld with the body yaw;
                // the side is picked at random for each puff.
                Vec3 vent = GarageAnim.toWorld(m_20182_(), f_20883_,
                        new Vector3f(side * 4f, -34f, 11f));
                for (int i = 0; i < (scrub ? 3 : 1); i++) {
                    m_9236_().m_7106_(ParticleTypes.f_123795_,
                            vent.f_82479_ + (f_19796_.m_188500_() - 0.5) * 0.15,
                            vent.f_82480_,
                            vent.f_82481_ + (f_19796_.m_188500_() - 0.5) * 0.15,
                            0.0, 0.08 + f_19796_.m_188500_() * 0.05, 0.0);
                }
            }
            // low-reserve warning in the pilot's own ears
            if (!scrub && m_6109_()) {
                // Only the pilot's own client beeps, and only when unpowered. The interval
                // shortens as air runs out: every 40 ticks above 200, every 20 from 1 to 200,
                // every 10 at 0, with a lower pitch at 0.
                int air = f_19804_.m_135370_(DATA_AIR);
                int every = air > 200 ? 40 : air > 0 ? 20 : 10;
                if (f_19797_ % every == 0) {
                    m_9236_().m_7785_(m_20185_(), m_20188_(), m_20189_(),
                            ModSounds.MECH_HUD_BEEP.get(), SoundSource.PLAYERS,
                            0.6f, air > 0 ? 1.2f : 0.7f, false);
                }
            }
        }
    }

    // headlights

    /** Lamps shine only while switched on, piloted, unfolded and powered. */
    public boolean headlightsOn() {
        // All four conditions must hold, so the DATA_LIGHTS switch can stay on while the lamps go
        // dark on dismount, folding or a flat battery, and they return once the conditions hold
        // again.
        return f_19804_.m_135370_(DATA_LIGHTS) && m_20160_() && !isFolding() && !isPoweredDown();
    }

    /** Pilot toggles the lamps. */
    public void toggleHeadlights(Player pilot) {
        // Toggling only flips the synced flag; the light blocks appear or vanish on the next
        // tickHeadlights pass.
        boolean on = !f_19804_.m_135370_(DATA_LIGHTS);
        f_19804_.m_135381_(DATA_LIGHTS, on);
        m_9236_().m_6263_(null, m_20185_(), m_20186_() + 2, m_20189_(),
                on ? SoundEvents.f_12012_ : SoundEvents.f_12011_,
                SoundSource.PLAYERS, 0.7f, on ? 1.6f : 1.3f);
        // The second sound has volume 0 when switching off, so it is only heard when switching on.
        m_9236_().m_6263_(null, m_20185_(), m_20186_() + 2, m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, on ? 0.25f : 0.0f, 2f);
        pilot.m_5661_(Component.m_237113_(on ? "Headlights on" : "Headlights off")
                .m_130938_(st -> st.m_178520_(0xFFC23D)), true);
    }

    /**
     * Server: trace the four beams and place light blocks along them in air or
     * water, removing lamps the beams no longer reach.
     */
    private void tickHeadlights() {
        // Runs every third tick, and each pass rebuilds the wanted set from scratch, so turning,
        // moving or losing power moves the light blocks within three ticks.
        if (f_19797_ % 3 != 0 || !(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        List<BlockPos> want = new ArrayList<>();
        Player pilot = pilot();
        if (pilot != null && headlightsOn()) {
            Vec3 f = facing(1f);
            float rad = f_20883_ * ((float) Math.PI / 180f);
            // right is the flat vector 90 degrees from facing; the beams are offset along it.
            Vec3 right = new Vec3(-Mth.m_14089_(rad), 0, -Mth.m_14031_(rad));
            for (int beam = 0; beam < 4; beam++) {
                // Beams 0 and 1 are the outer pair: dip 16, splayed ±14 degrees, starting 1.75 up
                // and 0.5 to the side, reach 16.8. Beams 2 and 3 are the inner pair: dip 8,
                // straight ahead, starting 2.05 up and 0.2 to the side, reach 24.
                boolean outer = beam < 2;
                double side = beam % 2 == 0 ? 1 : -1;
                Vec3 dir = Vec3.m_82498_(outer ? HEADLIGHT_OUTER_DIP : HEADLIGHT_INNER_DIP,
                        f_20883_ + (outer ? (float) side * HEADLIGHT_SPLAY : 0));
                Vec3 from = m_20182_().m_82520_(0, outer ? 1.75 : 2.05, 0).m_82549_(f.m_82490_(0.8))
                        .m_82549_(right.m_82490_(side * (outer ? 0.5 : 0.2)));
                double reach = HEADLIGHT_REACH * (outer ? 0.7 : 1.0);
                Vec3 end = from.m_82549_(dir.m_82490_(reach));
                BlockHitResult hit = level.m_45547_(new ClipContext(
                        from, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                // len is how far the beam gets before a collider: the full reach on a miss,
                // otherwise the hit distance.
                double len = hit.m_6662_() == HitResult.Type.MISS ? reach
                        : hit.m_82450_().m_82554_(from);
                // Markers sit every 5 blocks from 4, each clamped to at most len - 0.6 and at
                // least 0.5. With len 10 they fall at 4 and 9, with len 3 the single marker sits
                // at 2.4, and an outer miss (16.8) gives 4, 9, 14 and 16.2.
                for (double dist = 4; dist < len + 2.5; dist += 5) {
                    // keep markers just short of the surface the beam hits
                    Vec3 at = from.m_82549_(dir.m_82490_(Math.max(0.5, Math.min(dist, len - 0.6))));
                    BlockPos pos = BlockPos.m_274446_(at);
                    // The beams overlap near the body, so duplicate positions are dropped.
                    if (!want.contains(pos)) {
                        want.add(pos);
                    }
                }
            }
        }

        // retire lamps the beams left: back to water or air
        Iterator<BlockPos> it = lamps.iterator();
        // Removal runs before placement, so a block that leaves the beams is restored in the same
        // pass.
        while (it.hasNext()) {
            BlockPos pos = it.next();
            if (!want.contains(pos)) {
                BlockState st = level.m_8055_(pos);
                // A position is restored only if it still holds a light block, so anything placed
                // there since is left alone. The property set at placement records whether it was
                // water, which picks water or air.
                if (st.m_60713_(Blocks.f_152480_)) {
                    level.m_7731_(pos, st.m_61143_(LightBlock.f_153658_)
                            ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
                }
                // The entry is forgotten even when the block was no longer a light.
                it.remove();
            }
        }
        // place lamps; never touch a block that isn't air or water source
        for (BlockPos pos : want) {
            // Positions already lit, and positions that fail the level's m_46749_ check, are
            // skipped.
            if (lamps.contains(pos) || !level.m_46749_(pos)) {
                continue;
            }
            BlockState st = level.m_8055_(pos);
            // Water counts only when it is a source, so flowing water is never replaced.
            boolean water = st.m_60713_(Blocks.f_49990_) && st.m_60819_().m_76170_();
            if (!st.m_60795_() && !water) {
                continue;
            }
            // The light records whether it replaced water, so retirement can put the water back.
            level.m_7731_(pos, Blocks.f_152480_.m_49966_()
                    .m_61124_(LightBlock.f_153657_, 15)
                    .m_61124_(LightBlock.f_153658_, water), 3);
            lamps.add(pos);
        }
    }

    /** Server: release anything held and clear placed lamps on removal. */
    @Override
    public void m_142467_(Entity.RemovalReason reason) {
        // Server only: held entities are let go and lamps are restored before the superclass
        // removal runs.
        if (m_9236_() instanceof ServerLevel) {
            moves.release(moves.held(), false);
            // The list is copied and cleared before restoring, so lamps are forgotten even at
            // positions that fail the m_46749_ check and are skipped.
            List<BlockPos> keep = new ArrayList<>(lamps);
            lamps.clear();
            for (BlockPos pos : keep) {
                if (!m_9236_().m_46749_(pos)) {
                    continue;
                }
                BlockState st = m_9236_().m_8055_(pos);
                if (st.m_60713_(Blocks.f_152480_)) {
                    m_9236_().m_7731_(pos, st.m_61143_(LightBlock.f_153658_)
                            ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        super.m_142467_(reason);
    }

    // leap

    /** Leap forward along the body's facing; only a short hop when backing up. */
    public void leap(Player pilot) {
        // Launches along the body's yaw, not the pilot's look: without backward input it gives
        // 1.56 forward and 1.08 up, and while backing up only 0.18 forward.
        float rad = m_146908_() * ((float) Math.PI / 180f);
        double fwd = pilot.f_20902_ < 0f ? 0.18 : 1.56;
        m_20334_(-Mth.m_14031_(rad) * fwd, 1.08, Mth.m_14089_(rad) * fwd);
        f_19812_ = true;
    }

    /** Small upward hop, keeping horizontal motion. */
    public void hop() {
        // Keeps horizontal velocity and sets vertical speed to 0.68, lower than leap's 1.08.
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_, 0.68, v.f_82481_);
        f_19812_ = true;
    }

    /** Hop sounds, and dust at the feet on the server. */
    public void hopFx() {
        m_5496_(SoundEvents.f_12312_, 0.8f, 0.6f);
        m_5496_(SoundEvents.f_12010_, 1.0f, 0.7f);
        if (m_9236_() instanceof ServerLevel level) {
            for (Vec3 foot : feet()) {
                level.m_8767_(ParticleTypes.f_123759_, foot.f_82479_, foot.f_82480_,
                        foot.f_82481_, 4, 0.2, 0.02, 0.2, 0.02);
            }
        }
    }

    /** Leap charge spend, sounds, and flames at the feet on the server. */
    public void leapFx() {
        // Spends up to COST_LEAP, but never more than the charge above the floor: with 50 stored
        // it spends 49 and leaves 1. Neither this method nor leap() refuses for low charge.
        useCharge(pilot(), Math.min(COST_LEAP, Math.max(0, charge - POWER_FLOOR)));
        m_5496_(SoundEvents.f_12312_, 1.0f, 0.5f);
        m_5496_(SoundEvents.f_11874_, 1.0f, 0.6f);
        if (m_9236_() instanceof ServerLevel level) {
            for (Vec3 foot : feet()) {
                level.m_8767_(ParticleTypes.f_123744_, foot.f_82479_, foot.f_82480_,
                        foot.f_82481_, 14, 0.15, 0.05, 0.15, 0.08);
                level.m_8767_(ParticleTypes.f_123755_, foot.f_82479_, foot.f_82480_,
                        foot.f_82481_, 4, 0.2, 0.05, 0.2, 0.03);
            }
        }
    }

    // tick

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (punchCooldown > 0) {
            punchCooldown--;
        }
        // The delayed impact: punch() sets punchHitIn to 5, and on the tick it reaches 0 the hit
        // lands with the stored pilot, who is then cleared.
        if (punchHitIn > 0 && --punchHitIn == 0 && puncher != null) {
            landPunch(puncher);
            puncher = null;
        }

        if (m_146895_() instanceof Player pilot && !m_9236_().f_46443_) {
            pilot.m_20095_();
        }

        // release the garage hold once it lapses
        if (!m_9236_().f_46443_ && garageHold > 0 && --garageHold == 0) {
            // The hold lapses 40 ticks after the last garageHold call; the decrement and the
            // release happen on the same tick.
            garageRelease();
        }
        // Servicing arms ease toward the synced DATA_SERVICE level.
        if (m_9236_().f_46443_) {
            // Client servicing arms close half the gap to the synced level each tick: heading from
            // 0 to 1 they read 0.5, 0.75, 0.875.
            serviceAnimO = serviceAnim;
            serviceAnim += (f_19804_.m_135370_(DATA_SERVICE) / 1000f - serviceAnim) * 0.5f;
        }

        if (!m_9236_().f_46443_) {
            tickFolding();
            tickCharge();
            tickWeapons();
            tickLightning();
            tickHeadlights();
            tickOxygen();
            battle.tickServer();
            moves.tickServer();
        } else {
            // Client side: deploy and recoil easing, oxygen effects and battle effects; move input
            // runs only on the pilot's own client.
            tickDeploy();
            oxygenFx();
            battle.tickClient();
            if (m_6109_()) {
                moves.tickClientPilot();
            }
        }

        // flight ends without a living pilot aboard
        if (!m_9236_().f_46443_ && isFlying()) {
            // Flight needs a rider and a living mech, and while flying the fall distance is held
            // at 0 so it never builds up.
            if (!m_20160_() || !m_6084_()) {
                setFlying(false);
            } else {
                f_19789_ = 0f;
            }
        }
        if (m_9236_().f_46443_ && isFlying()) {
            thrustFx();
        }
        // unpiloted mechs fall heavily too
        if (!m_9236_().f_46443_ && !m_20160_()) {
            // Unridden mechs get the plummet pull here; ridden ones get it from m_274498_.
            plummet();
        }
        if (m_9236_().f_46443_ && !isFlying()) {
            fallTrail();
        }

        if (m_9236_().f_46443_) {
            // tickStride reads runAnim and calmAnim from the previous tick, before the updates
            // below.
            tickFoldAnim();
            tickStride();
            flightPose();
            if (!m_20160_()) {
                running = false;
            }
            // run pose when sprinting or moving fast
            boolean fast = running || groundSpeed > m_21133_(Attributes.f_22279_) * 1.9;
            // The run blend eases 15% a tick toward 1 when sprinting, or when ground speed exceeds
            // 1.9 times the speed attribute (0.323 with the 0.17 base), and only above 0.05.
            runAnimO = runAnim;
            runAnim += ((fast && groundSpeed > 0.05 ? 1f : 0f) - runAnim) * 0.15f;
            // Slow walking for the seated pilot; others judge by how
            // slowly the body actually moves, so remote walkers blend too.
            boolean calm = m_6109_() ? (slowWalk && !running)
                    : groundSpeed > 0.02 && groundSpeed < m_21133_(Attributes.f_22279_) * 1.2;
            // Remote observers treat ground speed between 0.02 and 1.2 times the attribute (0.204
            // with the base) as slow walking. The blend eases 10% a tick and is forced toward 0 in
            // flight.
            calmAnimO = calmAnim;
            calmAnim += ((calm && !isFlying() ? 1f : 0f) - calmAnim) * 0.1f;
        }
    }

    /**
     * Client walk cycle: smoothed ground speed drives the swing, and the blend
     * fades it out over a few ticks so stopping decelerates.
     */
    private void tickStride() {
        // h is this tick's horizontal move. Above 1.2 it is treated as a teleport, and the
        // previous smoothed speed is reused.
        double h = Math.hypot(m_20185_() - f_19854_, m_20189_() - f_19856_);
        if (h > 1.2) {
            h = groundSpeed; // teleport, not a leg stretch
        }
        // Capped at 0.5, and zeroed in flight, in a fall of more than 1.5 blocks or in the garage,
        // so the legs stop swinging in those states.
        h = Math.min(h, 0.5);
        if (isFlying() || (!m_20096_() && f_19789_ > 1.5f) || inGarage()) {
            h = 0;
        }
        // The smoothed speed closes 30% of the gap each tick.
        groundSpeed += (h - groundSpeed) * 0.3;
        strideAmountO = strideAmount;
        stridePosO = stridePos;
        // Blend target is groundSpeed × 4, raised by slow-walk and capped at 1: at 0.17 with calm
        // 0 it is 0.68, and with calm 1 it is 1.36, capped to 1. The blend eases 35% a tick toward
        // it.
        float target = (float) Math.min(groundSpeed * 4.0 / (1.0 - 0.5 * calmAnim), 1.0);
        strideAmount += (target - strideAmount) * 0.35f;
        // advance the phase by this tick's stride length
        double step = 2.0 * LEG_LENGTH
                * Mth.m_14031_(CopperMechModel.legSwing(runAnim, calmAnim))
                * (1.0 + 0.25 * runAnim) * (1.0 + 0.45 * calmAnim);
        // The phase advances by groundSpeed × π over step, which depends on LEG_LENGTH and the
        // swing from CopperMechModel.legSwing. step is floored at 0.3 so a tiny swing cannot make
        // the phase race.
        stridePos += (float) (groundSpeed * Math.PI / Math.max(0.3, step));
        // step-smoothing: absorb climb/descent over a few ticks
        stepOffsetO = stepOffset;
        double dy = m_20186_() - f_19855_;
        // A step up of 0.15 to 1.3 blocks on the ground is absorbed by lowering the offset by the
        // rise, in the O copy too. A 0.5 step gives -0.5, then -0.275, -0.151 and so on, snapping
        // to 0 below 0.01.
        if (!isFlying() && m_20096_() && dy > 0.15 && dy < 1.3) {
            stepOffset -= (float) dy;
            stepOffsetO = stepOffset;
        }
        stepOffset *= 0.55f;
        if (Math.abs(stepOffset) < 0.01f) {
            stepOffset = 0;
        }
    }

    /** Client: tick the current punch swing started. */
    private int punchStart = -1000;

    /** Punch swing progress 0..1; 1 when not swinging. */
    public float punchProgress(float partial) {
        // Progress counts from punchStart, set in m_7350_: 7 ticks in at partial 0 gives 0.5.
        // Outside 0..1, including before any punch (punchStart -1000), it reads 1.
        float t = (f_19797_ - punchStart + partial) / (float) PUNCH_TICKS;
        return t >= 0f && t < 1f ? t : 1f;
    }

    /** Which fist is mid-swing; flips every punch so they alternate. */
    public boolean punchLeft() {
        return f_19804_.m_135370_(DATA_PUNCH_LEFT);
    }

    /**
     * Client: lean (pitch) and bank (roll) from motion while flying, eased so
     * turns and dives ramp in rather than snapping.
     */
    private void flightPose() {
        flyLeanO = flyLean;
        flyRollO = flyRoll;
        float lean = 0f;
        float roll = 0f;
        if (isFlying()) {
            double dx = m_20185_() - f_19854_;
            double dz = m_20189_() - f_19856_;
            double dy = m_20186_() - f_19855_;
            // Per-tick deltas drive the pose: lean = clamp(horizontal × 55 - dy × 25, -10, 70), so
            // 1 block a tick level gives 55, and diving 1 a tick adds 25, capped at 70.
            double horiz = Math.hypot(dx, dz);
            // Nose down moving fast and in a dive.
            lean = (float) Mth.m_14008_(horiz * 55.0 - dy * 25.0, -10.0, 70.0);
            // Bank from sideways drift plus the turn rate.
            float rad = f_20883_ * ((float) Math.PI / 180f);
            // sideways is drift along the body's right vector, and roll = clamp(-(yawRate × 2.5 +
            // sideways × 35), ±45), so a 9-degree turn alone banks -22.5.
            double sideways = dx * -Mth.m_14089_(rad) + dz * -Mth.m_14031_(rad);
            float yawRate = Mth.m_14177_(f_20883_ - f_20884_);
            roll = (float) Mth.m_14008_(-(yawRate * 2.5 + sideways * 35.0), -45.0, 45.0);
        }
        // Both angles ease 15% a tick; outside flight they ease back toward 0.
        flyLean += (lean - flyLean) * 0.15f;
        flyRoll += (roll - flyRoll) * 0.15f;
    }

    /** Client: thruster flames at the feet, exhaust and thruster sound while flying. */
    private void thrustFx() {
        Vec3 f = forward();
        // exhaust vent behind the back
        Vec3 vent = m_20182_().m_82520_(0, 1.9, 0).m_82546_(f.m_82490_(1.1));
        // Each foot emits three flames every tick and smoke on even ticks.
        for (Vec3 foot : feet()) {
            for (int i = 0; i < 3; i++) {
                m_9236_().m_7106_(ParticleTypes.f_123744_,
                        foot.f_82479_ + jitter(0.1), foot.f_82480_,
                        foot.f_82481_ + jitter(0.1),
                        jitter(0.03), -0.28 + jitter(0.05), jitter(0.03));
            }
            if (f_19797_ % 2 == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123755_,
                        foot.f_82479_, foot.f_82480_ - 0.2, foot.f_82481_,
                        jitter(0.02), -0.12, jitter(0.02));
            }
        }
        if (f_19797_ % 2 == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123762_,
                    vent.f_82479_, vent.f_82480_, vent.f_82481_,
                    -f.f_82479_ * 0.08, 0.02, -f.f_82481_ * 0.08);
        }
        // The thruster sound restarts every 10 ticks with a slight random pitch.
        if (f_19797_ % 10 == 0) {
            m_9236_().m_7785_(m_20185_(), m_20186_(), m_20189_(),
                    ModSounds.MECH_THRUSTER.get(), SoundSource.PLAYERS,
                    0.9f, 0.9f + f_19796_.m_188501_() * 0.2f, false);
        }
    }

    /** The mech's forward vector (flat). */
    private Vec3 forward() {
        float rad = f_20883_ * ((float) Math.PI / 180f);
        return new Vec3(-Mth.m_14031_(rad), 0, Mth.m_14089_(rad));
    }

    /** World positions of the two feet, just above the ground. */
    private Vec3[] feet() {
        Vec3 f = forward();
        // The feet sit 0.25 to either side of the root along the right vector, 0.05 up.
        Vec3 right = new Vec3(-f.f_82481_, 0, f.f_82479_);
        Vec3 root0 = m_20182_();
        return new Vec3[]{
                root0.m_82549_(right.m_82490_(0.25)).m_82520_(0, 0.05, 0),
                root0.m_82549_(right.m_82490_(-0.25)).m_82520_(0, 0.05, 0),
        };
    }

    /** Client: particle trail during a long fast fall. */
    private void fallTrail() {
        if (f_19789_ < 10f) {
            return; // only real falls
        }
        double speed = -m_20184_().f_82480_;
        // A fall counts as fast at 2.5 blocks a tick, by velocity or by actual position change;
        // the larger of the two decides the flames above 6.
        if (speed < 2.5 && -(m_20186_() - f_19855_) < 2.5) {
            return;
        }
        speed = Math.max(speed, f_19855_ - m_20186_());
        for (int i = 0; i < 4; i++) {
            m_9236_().m_7106_(ParticleTypes.f_123796_,
                    m_20185_() + jitter(0.8), m_20186_() + f_19796_.m_188500_() * 2.8,
                    m_20189_() + jitter(0.8), 0.0, 0.6, 0.0);
        }
        // flames too when falling very fast
        if (speed > 6) {
            for (int i = 0; i < 6; i++) {
                m_9236_().m_7106_(ParticleTypes.f_123744_,
                        m_20185_() + jitter(0.9), m_20186_() - 0.2 + f_19796_.m_188500_() * 0.8,
                        m_20189_() + jitter(0.9), 0.0, 0.8, 0.0);
            }
        }
    }

    private double jitter(double r) {
        // Uniform in [-r, r).
        return (f_19796_.m_188500_() - 0.5) * 2.0 * r;
    }

    // punching

    /** Start a punch: spend the charge and swing. Actual impact is delayed to the swing. */
    public void punch(Player pilot) {
        // Server only, and the cooldown is checked first, so presses within 16 ticks of the last
        // punch do nothing.
        if (punchCooldown > 0 || !(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // a special move may take the punch
        if (moves.onPunch(pilot)) {
            // A move that takes the punch still starts the full cooldown but spends no COST_PUNCH.
            punchCooldown = PUNCH_COOLDOWN;
            return;
        }
        if (!useCharge(pilot, COST_PUNCH)) {
            pilot.m_5661_(Component.m_237113_("Power too low to punch")
                    .m_130938_(s -> s.m_178520_(0xFF5A3D)), true);
            // A refused punch also starts the cooldown, which also limits how often the message
            // shows.
            punchCooldown = PUNCH_COOLDOWN;
            return;
        }
        punchCooldown = PUNCH_COOLDOWN;
        // DATA_PUNCH_LEFT carries this swing's side, and leftNext is then flipped so the next
        // punch uses the other fist.
        f_19804_.m_135381_(DATA_PUNCH_LEFT, leftNext);
        f_19804_.m_135381_(DATA_PUNCH, f_19804_.m_135370_(DATA_PUNCH) + 1);
        leftNext = !leftNext;
        // Impact is delayed PUNCH_HIT_TICK ticks into the 14-tick swing; m_8119_ calls landPunch
        // when the delay reaches 0.
        punchHitIn = PUNCH_HIT_TICK;
        puncher = pilot;
        level.m_6263_(null, m_20185_(), m_20186_() + 2.0f, m_20189_(),
                SoundEvents.f_12311_, SoundSource.PLAYERS, 0.6f, 1.4f);
    }

    /** The impact frame: hit up to three entities in front, with the mech's attack damage. */
    private void landPunch(Player pilot) {
        // Skipped if the mech died between the swing and the impact.
        if (!(m_9236_() instanceof ServerLevel level) || !m_6084_()) {
            return;
        }
        Vec3 from = m_20182_().m_82520_(0, 1.8, 0);
        Vec3 look = pilot.m_20154_();
        float damage = (float) m_21133_(Attributes.f_22281_);
        // Candidates come from the hitbox grown 4 sideways and 2 vertically. Each must then be
        // within PUNCH_REACH of the chest point 1.8 up, less half its width, and within the cone
        // dot ≥ 0.55, about 57 degrees off the pilot's look.
        AABB area = m_20191_().m_82377_(4.0, 2.0, 4.0);
        int hits = 0;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, area, e -> e != this && e != pilot && e.m_6084_() && !e.m_5833_())) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(from);
            double dist = to.m_82553_() - e.m_20205_() * 0.5;
            if (dist > PUNCH_REACH || to.m_82541_().m_82526_(look) < 0.55) {
                continue;
            }
            // Knockback and sparks follow only a hit that took. At most three entities take
            // damage, and rejected candidates do not count toward the three.
            if (e.m_6469_(m_269291_().m_269075_(pilot), damage)) {
                e.m_147240_(1.8, -look.f_82479_, -look.f_82481_);
                Vec3 c = e.m_20191_().m_82399_();
                level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 12, 0.3, 0.3, 0.3, 0.4);
                hits++;
            }
            if (hits >= 3) {
                break;
            }
        }
        // Nothing hit: try the block in front instead.
        boolean smashed = hits == 0 && punchBlock(level, pilot);
        // Heavy impact sounds play for any entity hit or smashed block, and a lighter sound for a
        // miss.
        if (hits > 0 || smashed) {
            level.m_6263_(null, m_20185_(), m_20186_() + 2.0f, m_20189_(),
                    SoundEvents.f_12057_, SoundSource.PLAYERS, 1.4f, 0.7f);
            level.m_6263_(null, m_20185_(), m_20186_() + 2.0f, m_20189_(),
                    SoundEvents.f_12600_, SoundSource.PLAYERS, 0.8f, 0.6f);
        } else {
            level.m_6263_(null, m_20185_(), m_20186_() + 2.0f, m_20189_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 0.5f);
        }
    }

    /** Fist block breaking along the pilot's look, up to PUNCH_BLOCK_REACH blocks. */
    private boolean punchBlock(ServerLevel level, Player pilot) {
        if (!pilot.m_36326_()) {
            return false;
        }
        Vec3 eye = pilot.m_146892_();
        Vec3 look = pilot.m_20154_();
        // Traces outline shapes from the pilot's eye, not the mech, for 6 blocks along the look,
        // ignoring fluids.
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, eye.m_82549_(look.m_82490_(PUNCH_BLOCK_REACH)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, pilot));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            return false;
        }
        BlockPos pos = hit.m_82425_();
        // The second block is tried only when the first actually broke.
        if (!smashBlock(level, pilot, pos, hit.m_82450_())) {
            return false;
        }
        // a soft block (hardness up to 1) right behind goes too
        BlockPos behind = pos.m_121945_(hit.m_82434_().m_122424_());
        // behind is the next block along the punch, opposite the face that was hit: punching a
        // block's north face reaches the block to its south.
        BlockState first = level.m_8055_(behind);
        float h = first.m_60800_(level, behind);
        // Negative hardness is excluded along with anything above 1.
        if (h >= 0f && h <= 1f) {
            smashBlock(level, pilot, behind, Vec3.m_82512_(behind));
        }
        knockAround(level, hit.m_82450_());
        return true;
    }

    private boolean smashBlock(ServerLevel level, Player pilot, BlockPos pos, Vec3 at) {
        BlockState state = level.m_8055_(pos);
        float hardness = state.m_60800_(level, pos);
        // Refuses air, negative hardness, hardness above 10, positions failing the pilot's
        // m_142265_ check, and worlds where WorldSafety forbids mech breaking. A refused solid
        // block still sparks and plays its hit sound.
        if (state.m_60795_() || hardness < 0 || hardness > PUNCH_MAX_HARDNESS
                || !pilot.m_142265_(level, pos)
                || !WorldSafety.mechBreaksBlocks(level)) {
            if (!state.m_60795_()) {
                level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.2, 0.2, 0.2, 0.3);
                level.m_5594_(null, pos, state.m_60827_().m_56778_(), SoundSource.BLOCKS, 1.2f, 0.5f);
            }
            return false;
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.35, 0.35, 0.35, 0.25);
        drillOut(level, pilot, pos, state);
        // Success is judged by whether the block state changed, since drillOut returns nothing and
        // can be stopped by the break event.
        return level.m_8055_(pos) != state;
    }

    /** Impact dust and sounds where the punch broke through. */
    private void knockAround(ServerLevel level, Vec3 at) {
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.3, 0.3, 0.3, 0.05);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 0.5f, 0.6f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.35f, 1.5f);
    }

    // weapons

    public int getWeapon() {
        return f_19804_.m_135370_(DATA_WEAPON);
    }

    /** The module type installed in a slot; 0 for none. */
    public int armIn(int slot) {
        // Four bits per slot: with v = 595 (3 | 5 << 4 | 2 << 8), the right arm is 3, the left 5
        // and the pod 2. FISTS and any other slot give 0.
        int v = f_19804_.m_135370_(DATA_ARMS);
        return switch (slot) {
            case RIGHT_ARM -> v & 0xF;
            case LEFT_ARM -> (v >> 4) & 0xF;
            case POD -> (v >> 8) & 0xF;
            default -> FISTS;
        };
    }

    /** Whether the selected slot is an arm holding the given module. */
    public boolean armOut(int arm) {
        int w = getWeapon();
        return (w == RIGHT_ARM || w == LEFT_ARM) && armIn(w) == arm;
    }

    /** Display name of a slot's module. */
    public String slotName(int slot) {
        if (slot == FISTS) {
            return "Fists";
        }
        // Indexes the name tables by module number; the pod and the arms have separate tables.
        return slot == POD ? MechUpgrades.POD_NAMES[armIn(POD)]
                : MechUpgrades.ARM_NAMES[armIn(slot)];
    }

    /**
     * Resync the arm bits from the upgrades; creative pilots get a default
     * module in every empty slot.
     */
    private void updateArms(@Nullable Player pilot) {
        MechUpgrades u = getUpgrades();
        int right = u.rightArm, left = u.leftArm, pod = u.pod;
        // Creative pilots get modules 1, 2 and 1 in empty slots. These defaults disappear the next
        // time updateArms runs with a non-creative pilot.
        if (pilot != null && pilot.m_150110_().f_35937_) {
            right = right == 0 ? 1 : right;
            left = left == 0 ? 2 : left;
            pod = pod == 0 ? 1 : pod;
        }
        int v = right | (left << 4) | (pod << 8);
        // Written only on change, so calling it every tick marks nothing dirty.
        if (f_19804_.m_135370_(DATA_ARMS) != v) {
            f_19804_.m_135381_(DATA_ARMS, v);
        }
    }

    public boolean isFiring() {
        return f_19804_.m_135370_(DATA_FIRING);
    }

    private void setFiring(boolean on) {
        if (f_19804_.m_135370_(DATA_FIRING) != on) {
            f_19804_.m_135381_(DATA_FIRING, on);
        }
    }

    // duster ammo

    public int getDust() {
        return f_19804_.m_135370_(DATA_DUST);
    }

    /** Loaded dart count. */
    public int getDarts() {
        return f_19804_.m_135370_(DATA_DARTS) >> 2;
    }

    /** Loaded dart tier, 0..3. */
    public int getDartTier() {
        return f_19804_.m_135370_(DATA_DARTS) & 0x3;
    }

    private void setDarts(int count, int tier) {
        // The count is clamped to 0..8 and the tier to 0..3, so stored data can't overflow the
        // packing.
        f_19804_.m_135381_(DATA_DARTS, (Mth.m_14045_(count, 0, MAGAZINE) << 2)
                | Mth.m_14045_(tier, 0, ModDarts.DAMPENER));
    }

    // lock & homing

    /** The entity the pod is locked onto, or null. */
    public Entity lockTarget() {
        int id = f_19804_.m_135370_(DATA_LOCK);
        return id < 0 ? null : m_9236_().m_6815_(id);
    }

    private void setLock(int id) {
        if (f_19804_.m_135370_(DATA_LOCK) != id) {
            f_19804_.m_135381_(DATA_LOCK, id);
        }
    }

    private Player pilot() {
        return m_6688_() instanceof Player p ? p : null;
    }

    // selecting, triggering, recoil

    /**
     * Select a slot. Stowing the old weapon and deploying the new one each
     * take DEPLOY_TICKS before the trigger works.
     */
    public void selectWeapon(Player pilot, int weapon) {
        // Ignored for out-of-range slots, the current slot, mid-fold, or a slot with no module.
        int prev = getWeapon();
        if (weapon < FISTS || weapon > POD || weapon == prev
                || isFolding() || (weapon != FISTS && armIn(weapon) == FISTS)) {
            return;
        }
        // The ready time adds 12 ticks to stow an armed slot and 12 to deploy a new one: fists to
        // arm takes 12, arm to arm 24, arm to fists 12.
        weaponReadyAt = m_9236_().m_46467_()
                + (prev != FISTS ? DEPLOY_TICKS : 0)
                + (weapon != FISTS ? DEPLOY_TICKS : 0);
        f_19804_.m_135381_(DATA_WEAPON, weapon);
        // Switching cancels anything in progress: the beam flag, the lock, the hook and drill
        // progress.
        setFiring(false);
        setLock(-1);
        releaseHook();
        clearDrill();
        String side = weapon == RIGHT_ARM ? " (right arm)"
                : weapon == LEFT_ARM ? " (left arm)"
                : weapon == POD ? " (shoulder)" : "";
        pilot.m_5661_(Component.m_237113_(weapon == FISTS ? "Weapons stowed" : slotName(weapon) + side)
                .m_130938_(s -> s.m_178520_(0xFFC23D)), true);
        m_5496_(SoundEvents.f_11679_, 1f, weapon == FISTS ? 0.7f : 1.1f);
    }

    /** Momentary trigger pulse: the primary fires while the key repeats. */
    public void trigger() {
        // Firing holds for 3 ticks past the last pulse, since tickWeapons counts the trigger as
        // held while game time ≤ triggerUntil. A key that repeats at least every three ticks fires
        // continuously.
        triggerUntil = m_9236_().m_46467_() + 3L;
    }

    /** Deploy progress 0..1 of a slot. */
    public float deploy(int slot, float partial) {
        return Mth.m_14179_(partial, deployO[slot], deploy[slot]);
    }

    /** Recoil kick 0..1 of a slot. */
    public float recoil(int slot, float partial) {
        return Mth.m_14179_(partial, recoilO[slot], recoil[slot]);
    }

    private void tickDeploy() {
        int w = getWeapon();
        // only one accessory out at a time: the others step back first
        boolean othersIn = true;
        // A slot may start deploying only once every other slot's deploy value has reached exactly
        // 0.
        for (int i = RIGHT_ARM; i <= POD; i++) {
            if (i != w && deploy[i] > 0) othersIn = false;
        }
        for (int i = RIGHT_ARM; i <= POD; i++) {
            deployO[i] = deploy[i];
            // Deploy moves 1/12 a tick, so a full deploy or stow takes DEPLOY_TICKS; recoil falls
            // 0.2 a tick, so a kick fades in 5.
            deploy[i] = Mth.m_14121_(deploy[i],
                    i == w && othersIn ? 1f : 0f, 1f / DEPLOY_TICKS);
            recoilO[i] = recoil[i];
            recoil[i] = Math.max(0f, recoil[i] - 0.2f);
        }
    }

    @Override
    public void m_7822_(byte id) {
        // Recoil arrives as an entity event from kick() and kicks whichever slot this client has
        // selected at that moment.
        if (id == EVENT_RECOIL) {
            int w = getWeapon();
            // Both copies are set so interpolation starts at 1 instead of easing up from the old
            // value.
            recoilO[w] = recoil[w] = 1f;
        } else {
            super.m_7822_(id);
        }
    }

    /** Server: recoil kick on the selected slot for everyone watching. */
    private void kick() {
        m_9236_().m_7605_(this, EVENT_RECOIL);
    }

    // aim

    /** Body facing as a flat unit vector, interpolated. */
    private Vec3 facing(float partial) {
        float rad = Mth.m_14189_(partial, f_20884_, f_20883_) * ((float) Math.PI / 180f);
        return new Vec3(-Mth.m_14031_(rad), 0, Mth.m_14089_(rad));
    }

    /** World-space position of a shoulder/pod mount for this partial tick. */
    public Vec3 mount(int slot, float partial) {
        Vec3 f = facing(partial);
        // right is facing turned 90 degrees: facing (0, 0, 1) gives right (-1, 0, 0).
        Vec3 right = new Vec3(-f.f_82481_, 0, f.f_82479_);
        Vec3 base = m_20318_(partial);
        // The arms sit 2.16 up and 0.71 to either side. The pod (any other slot) sits 2.78 up,
        // 0.46 to the right and 0.39 back.
        return switch (slot) {
            case RIGHT_ARM -> base.m_82520_(0, 2.16125, 0).m_82549_(right.m_82490_(0.7065625));
            case LEFT_ARM -> base.m_82520_(0, 2.16125, 0).m_82549_(right.m_82490_(-0.7065625));
            default -> base.m_82520_(0, 2.7846875, 0).m_82549_(right.m_82490_(0.4571875))
                    .m_82549_(f.m_82490_(-0.39484375000000005));
        };
    }

    /** Muzzle position of a slot's weapon aimed at the target; barrel length depends on the module. */
    public Vec3 muzzle(int slot, Vec3 target, float partial) {
        Vec3 m = mount(slot, partial);
        Vec3 d = target.m_82546_(m).m_82541_();
        // up is world up with its component along d removed, so the offset below stays
        // perpendicular to the barrel. Aiming straight up or down it is near zero and is dropped.
        Vec3 up = new Vec3(0, 1, 0).m_82546_(d.m_82490_(d.f_82480_));
        up = up.m_82556_() < 1e-4 ? Vec3.f_82478_ : up.m_82541_();
        // The pod muzzle is a fixed 0.29 out along the aim and 0.05 up from its mount.
        if (slot == POD) {
            return m.m_82549_(d.m_82490_(0.2909375))
                    .m_82549_(up.m_82490_(0.051953125));
        }
        // Barrel length in PX units by module: 32 by default makes 1.33 blocks; 37 (the drill)
        // makes 1.54.
        double reach = switch (armIn(slot)) {
            case MechUpgrades.ARM_CANNON -> 35;
            case MechUpgrades.ARM_DRILL -> 37;
            case MechUpgrades.ARM_SHIELD -> 30;
            default -> 32;
        };
        // Arm muzzles are the barrel length out along the aim, plus 0.29 perpendicular-up: the
        // cannon's is 35 × PX ≈ 1.45 and the shield's 30 × PX ≈ 1.25.
        return m.m_82549_(d.m_82490_(reach * PX))
                .m_82549_(up.m_82490_(0.2909375));
    }

    /** Where the pilot's crosshair lands: the eye ray against blocks and entities out to 64 blocks. */
    public Vec3 aimPoint(Player pilot, float partial) {
        Vec3 eye = pilot.m_20299_(partial);
        Vec3 end = eye.m_82549_(pilot.m_20252_(partial).m_82490_(64.0));
        BlockHitResult block = m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, pilot));
        // A block hit shortens the ray, so the entity search below cannot find anything behind a
        // wall.
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
        }
        // The search box is the segment's box grown by 1, excluding the mech, the pilot and
        // spectators. A hit returns the entity's box centre rather than the surface point.
        EntityHitResult hit = ProjectileUtil.m_37304_(m_9236_(), pilot, eye, end,
                new AABB(eye, end).m_82400_(1.0), e -> e != this && e != pilot
                        && !e.m_5833_() && e.m_6087_());
        return hit != null ? hit.m_82443_().m_20191_().m_82399_() : end;
    }

    /** A slot's aim point: the locked target for the pod, otherwise the crosshair point. */
    public Vec3 aimTarget(int slot, Player pilot, float partial) {
        // Only the pod uses the lock, aiming at the target's interpolated position half its height
        // up.
        Entity lock = slot == POD ? lockTarget() : null;
        if (lock != null) {
            return lock.m_20318_(partial).m_82520_(0, lock.m_20206_() * 0.5, 0);
        }
        return aimPoint(pilot, partial);
    }

    /** A slot's aim as clamped (pitch, yaw) in radians relative to the body. */
    public float[] aimAngles(int slot, float partial) {
        // With no pilot the aim is neutral (0, 0).
        Player pilot = pilot();
        if (pilot == null) {
            return new float[]{0f, 0f};
        }
        Vec3 d = aimTarget(slot, pilot, partial).m_82546_(mount(slot, partial));
        Vec3 f = facing(partial);
        Vec3 right = new Vec3(-f.f_82481_, 0, f.f_82479_);
        // d is split into right, forward and vertical parts relative to the body. Pitch is clamped
        // to ±1.2 radians and yaw to ±0.7, and forward is floored at 0.05 so a target behind the
        // mech swings the weapon fully to one side.
        double dr = d.m_82526_(right);
        double df = d.m_82526_(f);
        double h = Math.sqrt(dr * dr + df * df);
        float pitch = (float) Mth.m_14008_(Math.atan2(-d.f_82480_, h), -1.2, 1.2);
        float yaw = (float) Mth.m_14008_(Math.atan2(dr, Math.max(df, 0.05)), -0.7, 0.7);
        return new float[]{pitch, yaw};
    }

    /** Lazer trace: muzzle out to LAZER_RANGE blocks, first thing hit. */
    public record LazerHit(Vec3 from, Vec3 to, Entity entity, BlockHitResult block) {}

    public LazerHit lazerLine(Player pilot, float partial) {
        // The beam comes from the left arm only when it is selected; any other selection uses the
        // right arm.
        int slot = getWeapon() == LEFT_ARM ? LEFT_ARM : RIGHT_ARM;
        // the beam goes where the crosshair reads
        Vec3 target = aimPoint(pilot, partial);
        Vec3 from = muzzle(slot, target, partial);
        // The beam runs from the muzzle through the crosshair point for the full range, not just
        // up to that point.
        Vec3 dir = target.m_82546_(from).m_82541_();
        Vec3 to = from.m_82549_(dir.m_82490_(LAZER_RANGE));
        BlockHitResult block = m_9236_().m_45547_(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A block hit ends the beam there, and the entity search covers only the muzzle to that
        // point. The nearest entity wins, and the block is reported only when there is no entity.
        if (block.m_6662_() == HitResult.Type.MISS) {
            block = null;
        } else {
            to = block.m_82450_();
        }
        EntityOnLine e = entityOnLine(from, to, pilot, 0.3);
        if (e != null) {
            return new LazerHit(from, e.at(), e.entity(), null);
        }
        return new LazerHit(from, to, null, block);
    }

    /** Nearest pickable, non-projectile entity along a segment, its box grown by {@code grow}. */
    private record EntityOnLine(Entity entity, Vec3 at) {
    }

    /**
     * Candidates exclude skip, spectators, projectiles and unpickable entities. Each box is grown
     * by grow and clipped against the segment, and the clip point nearest to from, by squared
     * distance, wins.
     */
    private EntityOnLine entityOnLine(Vec3 from, Vec3 to, @Nullable Entity skip, double grow) {
        Entity hitEntity = null;
        Vec3 at = null;
        double best = Double.MAX_VALUE;
        for (Entity e : m_9236_().m_6249_(this, new AABB(from, to).m_82400_(1.0),
                e -> e != skip && !e.m_5833_() && e.m_6087_() && !(e instanceof Projectile))) {
            Optional<Vec3> clip = e.m_20191_().m_82400_(grow).m_82371_(from, to);
            if (clip.isPresent() && clip.get().m_82557_(from) < best) {
                best = clip.get().m_82557_(from);
                hitEntity = e;
                at = clip.get();
            }
        }
        return hitEntity == null ? null : new EntityOnLine(hitEntity, at);
    }

    // server tick: weapons, lock, darts

    private void tickWeapons() {
        // Homing, slugs and smoke advance before the pilot check, so shots already fired keep
        // moving after the pilot leaves.
        Player pilot = pilot();
        tickHoming();
        tickSlugs();
        tickSmoke();
        // no pilot, folding or dead: stow everything
        if (pilot == null || isFolding() || !m_6084_()) {
            if (getWeapon() != FISTS) {
                f_19804_.m_135381_(DATA_WEAPON, FISTS);
            }
            setFiring(false);
            setLock(-1);
            releaseHook();
            clearDrill();
            return;
        }

        // Arms are rebuilt each tick from the upgrades and the pilot's mode, and the selection
        // falls back to fists if its slot is now empty.
        updateArms(pilot);
        if (getWeapon() != FISTS && armIn(getWeapon()) == FISTS) {
            f_19804_.m_135381_(DATA_WEAPON, FISTS);
        }
        long now = m_9236_().m_46467_();
        // Ammo reloads from the inventory every 10 ticks.
        if (f_19797_ % 10 == 0) {
            reloadAmmo(pilot);
        }

        // Weapon cooldowns tick down only here, so they pause whenever no one pilots.
        if (dartCooldown > 0) dartCooldown--;
        for (int i = 0; i < cooldown.length; i++) {
            if (cooldown[i] > 0) cooldown[i]--;
        }
        if (emptyWarn > 0) emptyWarn--;

        int w = getWeapon();
        int type = armIn(w);
        // The deployed cue plays on the one tick when game time equals weaponReadyAt.
        if (w != FISTS && now == weaponReadyAt) {
            m_5496_(SoundEvents.f_12312_, 0.7f, 1.6f); // weapon deployed
        }
        // the trigger only works once the weapon has deployed
        boolean ready = w != FISTS && now >= weaponReadyAt;
        // Firing needs a weapon out, deployment finished and the trigger window open.
        boolean held = ready && now <= triggerUntil;
        boolean firing = false;
        // Dispatch is by slot, then module type. Each fire method returns whether it fired this
        // tick, and an unknown type fires nothing.
        if (held && w == POD) {
            firing = switch (type) {
                case MechUpgrades.POD_DARTS -> dartTick(pilot);
                case MechUpgrades.POD_MORTAR -> mortarTick(pilot);
                case MechUpgrades.POD_SMOKE -> smokeTick(pilot);
                default -> false;
            };
        } else if (held) {
            firing = switch (type) {
                case MechUpgrades.ARM_DUSTER -> sprayTick(pilot, w);
                case MechUpgrades.ARM_LAZER -> lazerTick(pilot);
                case MechUpgrades.ARM_CANNON -> cannonTick(pilot, w);
                case MechUpgrades.ARM_GRAPPLE -> grappleTick(pilot, w);
                case MechUpgrades.ARM_TESLA -> teslaTick(pilot, w);
                case MechUpgrades.ARM_DRILL -> drillTick(pilot, w);
                case MechUpgrades.ARM_SHIELD -> bashTick(pilot);
                default -> false;
            };
        }
        // drilling stops unless the drill arm is firing
        boolean arm = w == RIGHT_ARM || w == LEFT_ARM;
        if (!held || !arm || type != MechUpgrades.ARM_DRILL) {
            clearDrill();
        }
        // lazer charge-up sound as it starts firing
        if (firing && arm && type == MechUpgrades.ARM_LAZER && !isFiring()) {
            m_5496_(ModSounds.MECH_LAZER_CHARGE.get(), 1.2f, 1.0f);
        }
        // Only the continuous beam modules set the synced firing flag; the one-shot weapons leave
        // it false.
        boolean beam = arm && (type == MechUpgrades.ARM_DUSTER || type == MechUpgrades.ARM_LAZER
                || type == MechUpgrades.ARM_DRILL || type == MechUpgrades.ARM_TESLA);
        setFiring(firing && beam);

        // the dart pod keeps a target lock while deployed and powered
        if (w == POD && type == MechUpgrades.POD_DARTS && ready && useCharge(pilot, COST_LOCK)) {
            // While the dart pod is deployed, the lock costs 0.3 a tick, trigger or not, and
            // rescans every other tick. If it cannot be paid, or another weapon is out, the lock
            // is dropped.
            if (f_19797_ % 2 == 0) {
                updateLock(pilot);
            }
        } else {
            setLock(-1);
        }
        // The hook advances every tick while the grapple is ready, held or not; any other
        // selection releases it.
        if (ready && arm && type == MechUpgrades.ARM_GRAPPLE) {
            tickHook(pilot, w, held);
        } else {
            releaseHook();
        }
    }

    /** At most one "empty" warning a second, however often the trigger is pressed. */
    private void warnEmpty(Player pilot, String message) {
        // A 20-tick gate, so a refused weapon on a repeating trigger shows its message once a
        // second.
        if (emptyWarn > 0) {
            return;
        }
        emptyWarn = 20;
        pilot.m_5661_(Component.m_237113_(message).m_130938_(s -> s.m_178520_(0xFF5A3D)), true);
        m_5496_(SoundEvents.f_11797_, 0.6f, 1.4f);
    }

    /**
     * Same test as useCharge but spends nothing, for checks that must pass before items are
     * consumed.
     */
    private boolean hasCharge(Player pilot, double amount) {
        return pilot.m_150110_().f_35937_ || charge >= amount + POWER_FLOOR;
    }

    /** Duster: 2 charge and one unit of dust per tick. */
    private boolean sprayTick(Player pilot, int slot) {
        boolean creative = pilot.m_150110_().f_35937_;
        int dust = getDust();
        // Order: tank, then charge, then take one unit, so a refused charge costs no dust.
        if (dust <= 0 && !creative) {
            warnEmpty(pilot, "Duster tank empty: carry Copper Dust to refill it");
            return false;
        }
        if (!useCharge(pilot, COST_DUST)) {
            warnEmpty(pilot, "Power too low for the duster");
            return false;
        }
        if (!creative) {
            f_19804_.m_135381_(DATA_DUST, dust - 1);
        }
        Vec3 target = aimPoint(pilot, 1.0f);
        Vec3 m = muzzle(slot, target, 1f);
        Vec3 dir = target.m_82546_(m).m_82541_();
        // The spray starts 0.3 past the muzzle along the aim.
        DustCloud.sprayFrom((ServerLevel) m_9236_(), m.m_82549_(dir.m_82490_(0.3)), dir);
        if (f_19797_ % 3 == 0) {
            m_9236_().m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_,
                    SoundEvents.f_11937_, SoundSource.PLAYERS, 0.35f, 1.6f);
        }
        return true;
    }

    /**
     * Looks up the type in the level's damage-type registry and attaches this mech and the pilot
     * to the source.
     */
    private DamageSource damage(ResourceKey<DamageType> type, Player pilot) {
        return new DamageSource(m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(type), this, pilot);
    }

    /** Lazer: 10 charge per tick, instant hit, sets targets alight. */
    private boolean lazerTick(Player pilot) {
        // Charge is paid first, so a beam that hits nothing still costs 10.
        if (!useCharge(pilot, LAZER_COST)) {
            warnEmpty(pilot, "Not enough charge for the LAZER");
            return false;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        LazerHit hit = lazerLine(pilot, 1f);
        // An entity takes LAZER_DAMAGE on each tick it stays in the beam and is set alight. A
        // block is set on fire only every sixth tick, in the cell beside the hit face, after the
        // permission checks.
        if (hit.entity() != null) {
            hit.entity().m_6469_(damage(MECH_LAZER, pilot), LAZER_DAMAGE);
            hit.entity().m_20254_(4);
        } else if (hit.block() != null && f_19797_ % 6 == 0) {
            // now and then, light a fire on the hit face
            Direction side = hit.block().m_82434_();
            BlockPos firePos = hit.block().m_82425_().m_121945_(side);
            if (pilot.m_36326_() && pilot.m_142265_(level, firePos)
                    && WorldSafety.mechBreaksBlocks(level)
                    && BaseFireBlock.m_49255_(level, firePos, side)) {
                level.m_46597_(firePos, BaseFireBlock.m_49245_(level, firePos));
            }
        }
        Vec3 e = hit.to();
        level.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.15f, 0.1f), 1.6f),
                e.f_82479_, e.f_82480_, e.f_82481_, 4, 0.15, 0.15, 0.15, 0.0);
        level.m_8767_(ParticleTypes.f_123762_, e.f_82479_, e.f_82480_, e.f_82481_,
                2, 0.1, 0.1, 0.1, 0.02);
        if (f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123756_, e.f_82479_, e.f_82480_, e.f_82481_,
                    1, 0.05, 0.05, 0.05, 0.0);
        }
        if (f_19797_ % 5 == 0) {
            level.m_6263_(null, m_20185_(), m_20186_() + 2, m_20189_(),
                    SoundEvents.f_11737_, SoundSource.PLAYERS, 1.4f, 1.7f);
        }
        return true;
    }

    // cannon

    private boolean cannonTick(Player pilot, int slot) {
        // Order matters: cooldown, then charge through hasCharge, then take an ingot, and only
        // then spend, so a low battery never consumes an ingot.
        if (cooldown[slot] > 0) {
            return false;
        }
        boolean creative = pilot.m_150110_().f_35937_;
        if (!hasCharge(pilot, CANNON_COST)) {
            warnEmpty(pilot, "Power too low for the cannon");
            return false;
        }
        if (!creative && !takeItem(pilot, Items.f_151052_)) {
            warnEmpty(pilot, "Cannon empty: carry copper ingots to load it");
            return false;
        }
        // This cannot be refused, because hasCharge passed just above with the same test.
        useCharge(pilot, CANNON_COST);
        cooldown[slot] = CANNON_COOLDOWN;
        Vec3 target = aimPoint(pilot, 1f);
        Vec3 m = muzzle(slot, target, 1f);
        Vec3 dir = target.m_82546_(m).m_82541_();
        // The slug starts at the muzzle, moving 3 blocks a tick toward the crosshair.
        slugs.add(new Slug(m, dir.m_82490_(SLUG_SPEED), pilot));
        ServerLevel level = (ServerLevel) m_9236_();
        level.m_8767_(ParticleTypes.f_123755_, m.f_82479_, m.f_82480_, m.f_82481_,
                6, 0.1, 0.1, 0.1, 0.05);
        level.m_8767_(ParticleTypes.f_123744_, m.f_82479_, m.f_82480_, m.f_82481_,
                8, 0.08, 0.08, 0.08, 0.06);
        level.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7f, 1.7f);
        level.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_,
                SoundEvents.f_11668_, SoundSource.PLAYERS, 0.35f, 0.6f);
        kick();
        return true;
    }

    /** Server: move the slugs one step, hitting entities or blocks, with gravity. */
    private void tickSlugs() {
        // Each slug is swept one segment per tick: blocks are traced first, then entities only up
        // to the block hit, so walls stop shots.
        if (slugs.isEmpty() || !(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ItemParticleOption trail = new ItemParticleOption(ParticleTypes.f_123752_,
                new ItemStack(Items.f_151000_));
        Iterator<Slug> it = slugs.iterator();
        while (it.hasNext()) {
            Slug s = it.next();
            Vec3 next = s.pos.m_82549_(s.vel);
            BlockHitResult block = level.m_45547_(new ClipContext(s.pos, next,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            Vec3 end = block.m_6662_() == HitResult.Type.MISS ? next : block.m_82450_();
            EntityOnLine hit = entityOnLine(s.pos, end, s.owner, 0.4);
            // An entity hit deals SLUG_DAMAGE, pushes the target with 40% of the slug's horizontal
            // velocity and 0.3 up, doses 'mm'-tagged players through MechAura, then bursts and
            // removes the slug.
            if (hit != null) {
                Entity e = hit.entity();
                e.m_6469_(m_269291_().m_269299_(this, s.owner), SLUG_DAMAGE);
                e.m_5997_(s.vel.f_82479_ * 0.4, 0.3, s.vel.f_82481_ * 0.4);
                if (e instanceof ServerPlayer p && p.m_19880_().contains("mm")) {
                    MechAura.punchDose(p);
                }
                slugBurst(level, hit.at(), s.owner);
                it.remove();
                continue;
            }
            if (block.m_6662_() != HitResult.Type.MISS) {
                // The burst sits 0.3 back along the flight line, in front of the face rather than
                // inside the block.
                slugBurst(level, end.m_82546_(s.vel.m_82541_().m_82490_(0.3)), s.owner);
                it.remove();
                continue;
            }
            // A slug expires after 80 steps, or when its next position fails the m_46749_ check.
            // At 3 a tick that allows up to 240 blocks of path, with vertical speed reaching -2 by
            // the end.
            if (--s.life <= 0 || !level.m_46749_(BlockPos.m_274446_(next))) {
                it.remove();
                continue;
            }
            level.m_8767_(trail, next.f_82479_, next.f_82480_, next.f_82481_,
                    2, 0.05, 0.05, 0.05, 0.02);
            level.m_8767_(ParticleTypes.f_123762_, next.f_82479_, next.f_82480_, next.f_82481_,
                    1, 0.02, 0.02, 0.02, 0.0);
            // Gravity is applied after the move, so the first step is straight.
            s.pos = next;
            s.vel = s.vel.m_82520_(0, -SLUG_GRAVITY, 0);
        }
    }

    /** Slug impact: a small explosion that breaks nothing, and shrapnel. */
    private void slugBurst(ServerLevel level, Vec3 p, Player owner) {
        // The explosion uses ExplosionInteraction.NONE at power 1.5, and Shrapnel.blast follows at
        // the same point, credited to the owner.
        level.m_254849_(this, p.f_82479_, p.f_82480_, p.f_82481_, 1.5f,
                Level.ExplosionInteraction.NONE);
        Shrapnel.blast(level, p, 30, 7.0, owner);
    }

    // grapple

    /** Hook state on the wire: 0 stowed, 1 flying, 2 embedded, 3 in a mob. */
    public int getHookState() {
        return f_19804_.m_135370_(DATA_HOOK);
    }

    /** Where the hook tip is this partial tick (entity-anchored while yanking). */
    public Vec3 hookPos(float partial) {
        // In state 3 the tip follows the hooked entity at 60% of its height. If that entity is not
        // found on this side, the stored position is used.
        if (getHookState() == 3) {
            Entity e = m_9236_().m_6815_(f_19804_.m_135370_(DATA_HOOK_ENTITY));
            if (e != null) {
                return e.m_20318_(partial).m_82520_(0, e.m_20206_() * 0.6, 0);
            }
        }
        Vector3f v = f_19804_.m_135370_(DATA_HOOK_POS);
        return new Vec3(v.x(), v.y(), v.z());
    }

    /**
     * All three hook fields are written together on every change.
     */
    private void setHook(int state, Vec3 pos, int entity) {
        f_19804_.m_135381_(DATA_HOOK, state);
        f_19804_.m_135381_(DATA_HOOK_POS, new Vector3f((float) pos.f_82479_,
                (float) pos.f_82480_, (float) pos.f_82481_));
        f_19804_.m_135381_(DATA_HOOK_ENTITY, entity);
    }

    /**
     * Acts only when a hook is out, so the many unconditional callers don't repeat the sound.
     */
    private void releaseHook() {
        if (getHookState() != 0) {
            setHook(0, Vec3.f_82478_, -1);
            yankLeft = 0;
            m_5496_(SoundEvents.f_11794_, 0.6f, 1.4f);
        }
    }

    /** Grapple: fire the hook if it's stowed and off cooldown. */
    private boolean grappleTick(Player pilot, int slot) {
        // While the hook is out or the slot is cooling down, this reports firing and does nothing,
        // since tickHook drives the hook.
        if (getHookState() != 0 || cooldown[slot] > 0) {
            return true;
        }
        // Each shot costs 20 charge.
        if (!useCharge(pilot, 20.0)) {
            warnEmpty(pilot, "Power too low for the grapple");
            return false;
        }
        Vec3 target = aimPoint(pilot, 1f);
        Vec3 m = muzzle(slot, target, 1f);
        // The hook flies 3.5 a tick from the muzzle toward the crosshair, and a 10-tick cooldown
        // follows.
        hookVel = target.m_82546_(m).m_82541_().m_82490_(HOOK_SPEED);
        setHook(1, m, -1);
        cooldown[slot] = 10;
        m_9236_().m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_,
                SoundEvents.f_11847_, SoundSource.PLAYERS, 1f, 0.6f);
        m_9236_().m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_,
                SoundEvents.f_11745_, SoundSource.PLAYERS, 1f, 0.8f);
        kick();
        return true;
    }

    private void tickHook(Player pilot, int slot, boolean held) {
        int state = getHookState();
        if (state == 0) {
            return;
        }
        Vec3 pos = hookPos(1f);
        // Range and reel distances are measured from the hull centre at half height.
        Vec3 centre = m_20182_().m_82520_(0, m_20206_() * 0.5, 0);
        if (state == 1) {
            // State 1 moves one step per tick. Entities are checked along the segment up to any
            // block hit, so a mob in front of a wall is hooked first.
            Vec3 next = pos.m_82549_(hookVel);
            // blocks first: the tip embeds where the ray stops
            BlockHitResult block = m_9236_().m_45547_(new ClipContext(
                    pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            Vec3 end = block.m_6662_() == HitResult.Type.MISS ? next : block.m_82450_();
            EntityOnLine hit = entityOnLine(pos, end, pilot, 0.3);
            if (hit != null) {
                Entity e = hit.entity();
                // Hooking an entity starts a 12-tick yank and deals 4 damage credited to the
                // pilot.
                setHook(3, hit.at(), e.m_19879_());
                yankLeft = YANK_TICKS;
                e.m_6469_(m_269291_().m_269075_(pilot), 4f);
                if (e instanceof ServerPlayer p && p.m_19880_().contains("mm")) {
                    MechAura.punchDose(p);
                }
                m_9236_().m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_,
                        SoundEvents.f_11744_, SoundSource.PLAYERS, 1.2f, 0.7f);
            } else if (block.m_6662_() != HitResult.Type.MISS) {
                // Hitting a block embeds the tip at the hit point, in state 2.
                setHook(2, end, -1);
                BlockState bs = m_9236_().m_8055_(block.m_82425_());
                ((ServerLevel) m_9236_()).m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, bs),
                        end.f_82479_, end.f_82480_, end.f_82481_, 12, 0.1, 0.1, 0.1, 0.1);
                m_9236_().m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_,
                        SoundEvents.f_11669_, SoundSource.PLAYERS, 0.5f, 1.6f);
            } else if (next.m_82554_(centre) > HOOK_RANGE) {
                releaseHook(); // out of range
            } else {
                // Still in flight, so only the advanced position is stored.
                setHook(1, next, -1);
            }
            return;
        }
        // State 2 releases when the trigger is let go, when the hull is within 2.5 blocks, or when
        // both the tip's block and the block 0.2 further along the hook's flight are air.
        if (state == 2) {
            // winch: hold the trigger to reel in
            if (!held || centre.m_82554_(pos) < 2.5
                    || (m_9236_().m_8055_(BlockPos.m_274446_(pos)).m_60795_()
                    && m_9236_().m_8055_(BlockPos.m_274446_(pos.m_82546_(hookVel.m_82541_().m_82490_(-0.2)))).m_60795_())) {
                // released, reeled in, or the anchor block is gone
                releaseHook();
            } else if (!useCharge(pilot, REEL_COST)) {
                // A winch that cannot be paid releases at once.
                warnEmpty(pilot, "Power too low for the winch");
                releaseHook();
            } else {
                // While reeling, fall distance is cleared; the pull itself is applied in reel()
                // during the ridden tick.
                f_19789_ = 0f;
                if (f_19797_ % 4 == 0) {
                    m_5496_(SoundEvents.f_11746_, 0.8f, 0.6f);
                }
            }
            return;
        }
        // state 3: hooked entity, yank it in front of the mech
        Entity e = m_9236_().m_6815_(f_19804_.m_135370_(DATA_HOOK_ENTITY));
        // yankLeft is tested and then decremented, so the yank runs at most 12 ticks.
        if (e == null || !e.m_6084_() || yankLeft-- <= 0) {
            releaseHook();
            return;
        }
        // The target spot is 2.5 blocks in front of the hull centre; within 1.5 of it the yank
        // ends.
        Vec3 pull = centre.m_82549_(facing(1f).m_82490_(2.5)).m_82546_(e.m_20182_());
        if (pull.m_82553_() < 1.5) {
            releaseHook(); // arrived
            return;
        }
        // Pull speed is 35% of the remaining distance, capped at 1.6, plus 0.1 up: 4 blocks away
        // gives 1.4. The flag set below pushes the new velocity to clients.
        e.m_20256_(pull.m_82541_().m_82490_(Math.min(1.6, pull.m_82553_() * 0.35))
                .m_82520_(0, 0.1, 0));
        e.f_19864_ = true;
        e.f_19789_ = 0f;
        if (f_19797_ % 3 == 0) {
            m_5496_(SoundEvents.f_11746_, 0.8f, 0.8f);
        }
    }

    // tesla coil

    private boolean teslaTick(Player pilot, int slot) {
        // Between discharges (7 of every 8 ticks) it only reports whether a discharge could be
        // paid, which keeps the firing flag steady while held.
        if (f_19797_ % TESLA_RATE != 0) {
            return hasCharge(pilot, TESLA_COST);
        }
        if (!useCharge(pilot, TESLA_COST)) {
            warnEmpty(pilot, "Power too low for the coil");
            return false;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        Vec3 target = aimPoint(pilot, 1f);
        Vec3 from = muzzle(slot, target, 1f);
        // The first target is chosen from the pilot's eye and look: within 16 blocks, within 15
        // degrees, visible to the pilot, with the lowest (1 - dot) × distance. A target at dot
        // 0.99 and 10 blocks scores 0.1, and one at dot 0.98 and 4 blocks scores 0.08 and wins.
        Vec3 eye = pilot.m_146892_();
        Vec3 look = pilot.m_20252_(1f);
        LivingEntity cur = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                m_20191_().m_82400_(TESLA_RANGE),
                e -> e != this && e != pilot && e.m_6084_() && !e.m_5833_())) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(eye);
            double dist = to.m_82553_();
            double dot = to.m_82490_(1 / dist).m_82526_(look);
            if (dist <= TESLA_RANGE && dot > Math.cos(Math.toRadians(15)) && pilot.m_142582_(e)
                    && (1 - dot) * dist < best) {
                best = (1 - dot) * dist;
                cur = e;
            }
        }
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                SoundEvents.f_12089_, SoundSource.PLAYERS, 0.6f, 1.7f);
        // With no target the arc reaches toward the crosshair for at most 8 blocks, and the charge
        // is still spent.
        if (cur == null) {
            // no target: the bolt reaches toward the crosshair
            Vec3 end = from.m_82549_(target.m_82546_(from).m_82541_()
                    .m_82490_(Math.min(TESLA_RANGE * 0.5, target.m_82554_(from))));
            arc(level, from, end);
            return true;
        }
        List<LivingEntity> hit = new ArrayList<>();
        // The chain hits up to 4 victims. Each arc runs from the previous victim's centre to the
        // next, chosen as the nearest living entity not yet hit within 6 blocks.
        while (cur != null && hit.size() < 4) {
            Vec3 to = cur.m_20191_().m_82399_();
            arc(level, from, to);
            zap(cur, pilot);
            hit.add(cur);
            from = to;
            LivingEntity next = null;
            double nearest = TESLA_CHAIN;
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    cur.m_20191_().m_82400_(TESLA_CHAIN),
                    e -> e != this && e != pilot && e.m_6084_() && !e.m_5833_() && !hit.contains(e))) {
                double d = e.m_20191_().m_82399_().m_82554_(to);
                if (d < nearest) {
                    nearest = d;
                    next = e;
                }
            }
            cur = next;
        }
        return true;
    }

    private void zap(LivingEntity e, Player pilot) {
        // Damage is 7, or 10.5 when e.m_20071_() holds. The target also gets a 40-tick effect at
        // amplifier 2, and its velocity is cut to 10%.
        float amount = TESLA_DAMAGE * (e.m_20071_() ? 1.5f : 1.0f);
        e.m_6469_(damage(MECH_TESLA, pilot), amount);
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
        e.m_20256_(e.m_20184_().m_82490_(0.1));
        e.f_19864_ = true;
        Vec3 c = e.m_20191_().m_82399_();
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175830_,
                c.f_82479_, c.f_82480_, c.f_82481_, 14, 0.3, 0.4, 0.3, 0.3);
    }

    /** A jagged lightning line between two points, particles along the way. */
    private void arc(ServerLevel level, Vec3 a, Vec3 b) {
        double len = a.m_82554_(b);
        // About one particle per 0.3 blocks, with at least 2 segments: a 3-block arc uses 10. The
        // random offset scales with sin(πt), peaking at ±0.175 mid-arc and zero at both ends.
        int n = Math.max(2, (int) Math.ceil(len / 0.3));
        for (int i = 0; i <= n; i++) {
            double t = i / (double) n;
            double j = Math.sin(Math.PI * t) * 0.35; // jag pinned at the ends
            Vec3 p = a.m_165921_(b, t).m_82520_(
                    (f_19796_.m_188500_() - 0.5) * j,
                    (f_19796_.m_188500_() - 0.5) * j,
                    (f_19796_.m_188500_() - 0.5) * j);
            level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_,
                    1, 0.0, 0.0, 0.0, 0.0);
            if (i % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    // drill

    /** Drill: 3 charge per tick, grinds through the looked-at block over time. */
    private boolean drillTick(Player pilot, int slot) {
        // Charge is paid first; without it nothing spins.
        if (!useCharge(pilot, DRILL_COST)) {
            warnEmpty(pilot, "Power too low for the drill");
            return false;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        // the spinning bit hurts anyone in it
        Vec3 bit = muzzle(slot, aimPoint(pilot, 1f), 1f);
        // Every fifth tick, any living entity within 1.3 of the bit takes 5.
        if (f_19797_ % 5 == 0) {
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(bit, bit).m_82400_(1.3),
                    e -> e != this && e != pilot && e.m_6084_())) {
                e.m_6469_(m_269291_().m_269075_(pilot), 5f);
                level.m_8767_(ParticleTypes.f_123797_, bit.f_82479_, bit.f_82480_, bit.f_82481_,
                        6, 0.2, 0.2, 0.2, 0.2);
            }
        }
        // trace the look line out past the bit
        Vec3 eye = pilot.m_146892_();
        // The look trace runs from the pilot's eye for the eye-to-bit distance plus 7, so
        // DRILL_REACH counts from the bit.
        Vec3 reach = eye.m_82549_(pilot.m_20252_(1f).m_82490_(
                eye.m_82554_(bit) + DRILL_REACH));
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, reach, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, pilot));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            clearDrill();
            return true; // spinning on air
        }
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        float hardness = state.m_60800_(level, pos);
        Vec3 at = hit.m_82450_();
        // A refused block clears progress every tick, so moving onto a breakable block starts from
        // 0.
        if (hardness < 0 || !pilot.m_36326_()
                || !pilot.m_142265_(level, pos) || !WorldSafety.mechBreaksBlocks(level)) {
            // unbreakable or not allowed: the bit skids off with sparks
            clearDrill();
            if (f_19797_ % 4 == 0) {
                level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
                        3, 0.1, 0.1, 0.1, 0.1);
            }
            return true;
        }
        // Changing the target resets progress and clears the old crack overlay.
        if (!pos.equals(drillPos)) {
            clearDrill();
            drillPos = pos;
        }
        // progress per tick falls with hardness
        drillProgress += hardness <= 0f ? 1f : DRILL_SPEED / hardness;
        // Progress adds 0.25 ÷ hardness a tick, or 1 at hardness 0: hardness 2.5 gives 0.1 a tick,
        // about 10 ticks to break.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.15, 0.15, 0.15, 0.1);
        if (f_19797_ % 4 == 0) {
            level.m_5594_(null, pos, state.m_60827_().m_56778_(), SoundSource.BLOCKS, 1.0f, 0.7f);
            level.m_6263_(null, bit.f_82479_, bit.f_82480_, bit.f_82481_,
                    SoundEvents.f_11998_, SoundSource.PLAYERS, 0.4f, 1.6f);
        }
        if (drillProgress >= 1f) {
            drillOut(level, pilot, pos, state);
            clearDrill();
        } else {
            // Crack stage is progress × 10 under this entity's id; clearDrill sends -1 for the
            // same id and position.
            level.m_6801_(m_19879_(), pos, (int) (drillProgress * 10));
        }
        return true;
    }

    /** Break the block after the break event allows it; drops with a tool stand-in unless creative. */
    private void drillOut(ServerLevel level, Player pilot, BlockPos pos, BlockState state) {
        if (pilot instanceof ServerPlayer sp
                && ForgeHooks.onBlockBreakEvent(
                level, sp.f_8941_.m_9290_(), sp, pos) == -1) {
            return; // cancelled by the break event
        }
        // The block entity is read before the block is removed, so it can be passed to the drop
        // call.
        BlockEntity be = level.m_7702_(pos);
        // Drops spawn only if the removal succeeded and the pilot is not creative, using a fixed
        // tool stack.
        if (level.m_46953_(pos, false, pilot) && !pilot.m_150110_().f_35937_) {
            Block.m_49881_(
                    state, level, pos, be, pilot, new ItemStack(Items.f_42395_));
        }
    }

    private void clearDrill() {
        if (drillPos != null) {
            m_9236_().m_6801_(m_19879_(), drillPos, -1);
            drillPos = null;
        }
        drillProgress = 0f;
    }

    // shield block

    /** The shield blocks while its arm is selected and deployed. */
    public boolean shieldUp() {
        // The shield blocks only once deployment finishes, the same readiness the trigger needs.
        return armOut(MechUpgrades.ARM_SHIELD) && m_9236_().m_46467_() >= weaponReadyAt;
    }

    /** Whether the damage comes from in front of the hull. */
    private boolean fromFront(DamageSource source) {
        // Damage without a source position is never treated as frontal.
        Vec3 p = source.m_7270_();
        if (p == null) {
            return false;
        }
        Vec3 to = p.m_82546_(m_20182_());
        Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
        // The flat direction to the source must be within about 69.5 degrees of facing (dot >
        // 0.35); a source straight above or below has no flat direction and fails.
        return flat.m_82556_() > 1e-4 && flat.m_82541_().m_82526_(facing(1f)) > 0.35;
    }

    /** Shield bash: knock back and hurt everything close in front. */
    private boolean bashTick(Player pilot) {
        // Uses the selected slot's cooldown, giving 20 ticks between bashes.
        int slot = getWeapon();
        if (cooldown[slot] > 0) {
            return false;
        }
        if (!useCharge(pilot, BASH_COST)) {
            warnEmpty(pilot, "Power too low to bash");
            return false;
        }
        cooldown[slot] = BASH_COOLDOWN;
        Vec3 f = facing(1f);
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82400_(3.5),
                e -> e != this && e != pilot && e.m_6084_() && !e.m_5833_())) {
            // The front test uses the entity's position relative to the mech's root, with dot ≥
            // 0.3 (about 72.5 degrees).
            Vec3 to = e.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            if (flat.m_82556_() < 1e-4 || flat.m_82541_().m_82526_(f) < 0.3) {
                continue; // not in front
            }
            // Each target takes 6, is knocked back 2.5 and lifted 0.4; the flag pushes the new
            // velocity to clients.
            e.m_6469_(m_269291_().m_269075_(pilot), 6f);
            e.m_147240_(2.5, -f.f_82479_, -f.f_82481_);
            e.m_20256_(e.m_20184_().m_82520_(0, 0.4, 0));
            e.f_19864_ = true;
            if (e instanceof ServerPlayer p && p.m_19880_().contains("mm")) {
                MechAura.punchDose(p);
            }
        }
        m_5496_(SoundEvents.f_12346_, 1.4f, 0.6f);
        m_5496_(SoundEvents.f_12057_, 1.0f, 0.7f);
        kick();
        return true;
    }

    // shoulder pod: darts, mortar, smoke

    /** Dart launcher: fires at the locked target (homing) or the crosshair. */
    private boolean dartTick(Player pilot) {
        if (dartCooldown > 0) {
            return false;
        }
        boolean creative = pilot.m_150110_().f_35937_;
        int count = getDarts();
        int tier = getDartTier();
        // Order: cooldown, magazine, then charge; the dart is deducted only after the charge is
        // paid.
        if (count <= 0 && !creative) {
            warnEmpty(pilot, "Launcher empty: carry copper darts to reload it");
            return false;
        }
        if (!useCharge(pilot, COST_DART)) {
            warnEmpty(pilot, "Power too low for the launcher");
            return false;
        }
        dartCooldown = DART_COOLDOWN;

        // A locked shot aims at the lead point from the pod mount and flies with no spread; an
        // unlocked shot aims at the crosshair with spread 0.4.
        Entity target = lockTarget();
        // lead a locked target
        Vec3 aim = target != null ? lead(target, mount(POD, 1f)) : aimPoint(pilot, 1f);
        Vec3 m = muzzle(POD, aim, 1f);
        // cycle through the pod's 2x2 barrels
        Vec3 f = facing(1f);
        Vec3 right = new Vec3(-f.f_82481_, 0, f.f_82479_);
        // Barrels cycle through the counter's low two bits: bit 0 picks the side (-1.75 or +1.75
        // PX along right) and bit 1 the height (+1.5 or -1.5 PX), so four shots use all four
        // barrels.
        int b = dartBarrel++ & 3;
        m = m.m_82549_(right.m_82490_((((b & 1) == 0 ? -1.75 : 1.75) * PX)))
                .m_82520_(0, (((b & 2) == 0 ? 1.5 : -1.5) * PX), 0);
        // Direction runs from the shifted barrel to the aim point, so the barrels converge on it.
        Vec3 dir = aim.m_82546_(m);
        CopperDartEntity dart = new CopperDartEntity(m_9236_(),
                m.f_82479_, m.f_82480_, m.f_82481_, tier);
        dart.m_5602_(pilot);
        // Pickup is restricted to creative players when the shot took no dart from the magazine.
        dart.f_36705_ = creative ? AbstractArrow.Pickup.CREATIVE_ONLY : AbstractArrow.Pickup.ALLOWED;
        dart.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, DART_SPEED, target != null ? 0f : 0.4f);
        m_9236_().m_7967_(dart);
        // Homing lasts 100 ticks of game time.
        if (target != null) {
            homing.add(new Homing(dart, target, m_9236_().m_46467_() + 100L));
        }
        if (!creative) {
            setDarts(count - 1, tier);
        }
        m_9236_().m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_,
                SoundEvents.f_11847_, SoundSource.PLAYERS, 0.8f, 1.5f);
        m_9236_().m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_,
                SoundEvents.f_11932_, SoundSource.PLAYERS, 0.5f, 1.4f);
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123762_, m.f_82479_, m.f_82480_, m.f_82481_,
                4, 0.05, 0.05, 0.05, 0.02);
        return true;
    }

    /** Mortar: lob a grenade from the inventory toward the crosshair. */
    private boolean mortarTick(Player pilot) {
        if (cooldown[POD] > 0) {
            return false;
        }
        boolean creative = pilot.m_150110_().f_35937_;
        Inventory inv = pilot.m_150109_();
        int found = -1;
        // Takes the first grenade stack of either kind in slot order; that stack decides whether
        // the shot is gas.
        for (int i = 0; i < inv.m_6643_() && found < 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(ModGrenades.GRENADE.get()) || s.m_150930_(ModGrenades.GAS_GRENADE.get())) {
                found = i;
            }
        }
        if (found < 0 && !creative) {
            warnEmpty(pilot, "Mortar empty: carry copper grenades to load it");
            return false;
        }
        if (!useCharge(pilot, MORTAR_COST)) {
            warnEmpty(pilot, "Power too low for the mortar");
            return false;
        }
        // A creative pilot with no grenade fires a plain one.
        boolean gas = found >= 0 && inv.m_8020_(found).m_150930_(ModGrenades.GAS_GRENADE.get());
        if (!creative) {
            inv.m_8020_(found).m_41774_(1);
        }
        cooldown[POD] = MORTAR_COOLDOWN;

        Vec3 target = aimPoint(pilot, 1f);
        Vec3 m = muzzle(POD, target, 1f);
        Vec3 d = target.m_82546_(m);
        // The lob raises vertical aim by a quarter of the flat distance, at speed clamp(0.6 +
        // 0.045 × flat, 0.8, 2.2). At 20 blocks that is 5 up at 1.5; at 40, 10 up at 2.2 (2.4
        // capped); up close the 0.8 floor applies.
        double flat = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        CopperGrenadeEntity grenade = new CopperGrenadeEntity(m_9236_(),
                m.f_82479_, m.f_82480_, m.f_82481_, gas);
        grenade.m_5602_(pilot);
        // aim higher and throw harder with range
        grenade.m_6686_(d.f_82479_, d.f_82480_ + flat * 0.25, d.f_82481_,
                (float) Mth.m_14008_(0.6 + flat * 0.045, 0.8, 2.2), 1f);
        m_9236_().m_7967_(grenade);
        m_9236_().m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_,
                SoundEvents.f_11928_, SoundSource.PLAYERS, 1f, 0.6f);
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123755_, m.f_82479_, m.f_82480_, m.f_82481_,
                5, 0.1, 0.1, 0.1, 0.03);
        kick();
        return true;
    }

    /** Smoke: six cloud points in a ring around the mech, puffing for SMOKE_TICKS. */
    private boolean smokeTick(Player pilot) {
        if (cooldown[POD] > 0) {
            return false;
        }
        boolean creative = pilot.m_150110_().f_35937_;
        // All four dust are counted first, so a partial supply takes nothing; creative needs none.
        if (!creative && countItem(pilot, ModDust.COPPER_DUST.get()) < SMOKE_DUST) {
            warnEmpty(pilot, "Smoke launcher needs " + SMOKE_DUST + " Copper Dust");
            return false;
        }
        if (!useCharge(pilot, SMOKE_COST)) {
            warnEmpty(pilot, "Power too low for the smoke launcher");
            return false;
        }
        // Each removal takes one item from the first matching stack, so the four can come from
        // several stacks.
        for (int i = 0; i < SMOKE_DUST; i++) {
            if (!creative) {
                takeItem(pilot, ModDust.COPPER_DUST.get());
            }
        }
        cooldown[POD] = SMOKE_COOLDOWN;
        smokeLeft = SMOKE_TICKS;
        smokePoints.clear();
        ServerLevel level = (ServerLevel) m_9236_();
        // The launch point is the pod muzzle aimed 4 ahead and 3 up, used only for the particle
        // arcs.
        Vec3 m = muzzle(POD, m_20182_().m_82549_(facing(1f).m_82490_(4)).m_82520_(0, 3, 0), 1f);
        // Six points 60 degrees apart starting at the body's yaw, 3.5 blocks out and 1 up.
        for (int i = 0; i < 6; i++) {
            double a = (f_20883_ + i * 60) * ((float) Math.PI / 180f);
            Vec3 p = m_20182_().m_82520_(-Math.sin(a) * 3.5, 1, Math.cos(a) * 3.5);
            smokePoints.add(p);
            // Each arc samples 6 points with a sine bump of up to 1.2 blocks, highest in the
            // middle.
            for (int k = 1; k <= 6; k++) { // arc of particles from the pod to each point
                Vec3 q = m.m_165921_(p, k / 6.0).m_82520_(0, Math.sin(Math.PI * k / 6.0) * 1.2, 0);
                level.m_8767_(ParticleTypes.f_123759_, q.f_82479_, q.f_82480_, q.f_82481_,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        level.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_,
                SoundEvents.f_11932_, SoundSource.PLAYERS, 1.2f, 0.7f);
        level.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_,
                SoundEvents.f_11937_, SoundSource.PLAYERS, 1f, 0.5f);
        kick();
        return true;
    }

    private void tickSmoke() {
        if (smokeLeft <= 0 || !(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        smokeLeft--;
        for (Vec3 p : smokePoints) {
            DustCloud.burst(level, p, 2, 0.22);
        }
        // Counting down from 60, the hiss plays at 40, 20 and 0.
        if (smokeLeft % 20 == 0) {
            m_5496_(SoundEvents.f_11937_, 0.7f, 0.5f);
        }
    }

    private static int countItem(Player pilot, Item item) {
        int n = 0;
        Inventory inv = pilot.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(item)) {
                n += inv.m_8020_(i).m_41613_();
            }
        }
        return n;
    }

    /**
     * Takes one item from the first matching stack only, and returns false if there is none.
     */
    private static boolean takeItem(Player pilot, Item item) {
        Inventory inv = pilot.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(item)) {
                inv.m_8020_(i).m_41774_(1);
                return true;
            }
        }
        return false;
    }

    /** Rough intercept: the target's centre, led by its velocity over the estimated flight time. */
    private static Vec3 lead(Entity target, Vec3 from) {
        // Velocity is the position change since last tick. Flight time is distance ÷ DART_SPEED,
        // capped at 20 ticks: at 30 blocks it is 5 ticks, so a target moving 0.2 a tick is led by
        // 1 block.
        Vec3 c = target.m_20191_().m_82399_();
        Vec3 vel = new Vec3(target.m_20185_() - target.f_19854_,
                target.m_20186_() - target.f_19855_,
                target.m_20189_() - target.f_19856_);
        double t = Math.min(20.0, c.m_82554_(from) / DART_SPEED);
        return c.m_82549_(vel.m_82490_(t));
    }

    /** Steer each homing dart toward its target's lead point until it expires or slows. */
    private void tickHoming() {
        Iterator<Homing> it = homing.iterator();
        while (it.hasNext()) {
            Homing h = it.next();
            CopperDartEntity d = h.dart();
            Entity t = h.target();
            // An entry is dropped once the dart or target is removed, the target dies or changes
            // level, or the 100 ticks run out; the dart then flies on unsteered.
            if (d.m_213877_() || t.m_213877_() || !t.m_6084_()
                    || t.m_9236_() != m_9236_() || m_9236_().m_46467_() > h.until()
                    || d.m_20184_().m_82556_() < 1) {
                it.remove();
                continue;
            }
            Vec3 v = d.m_20184_();
            // Speed is kept at DART_SPEED or higher, and each tick the heading turns 45% of the
            // way toward the lead direction.
            double speed = Math.max(v.m_82553_(), DART_SPEED);
            Vec3 want = lead(t, d.m_20182_()).m_82546_(d.m_20182_()).m_82541_();
            Vec3 steered = v.m_82541_().m_165921_(want, 0.45).m_82541_().m_82490_(speed);
            d.m_20256_(steered);
            d.f_19864_ = true; // sync the new velocity
        }
    }

    /** Pick, or keep, a lock target in the pilot's look cone. */
    private void updateLock(Player pilot) {
        Vec3 eye = pilot.m_146892_();
        Vec3 look = pilot.m_20252_(1f);
        Entity current = lockTarget();
        // a wider keep-cone so the lock doesn't flicker between targets
        if (current instanceof LivingEntity && current.m_6084_()
                && lockScore(pilot, current, eye, look, KEEP_CONE) < Double.MAX_VALUE) {
            // The current target is kept while it is living and still scores inside the wider
            // 25-degree cone, so the lock holds as the view drifts.
            return;
        }
        Entity best = null;
        double bestScore = Double.MAX_VALUE;
        // Otherwise the lowest score within 80 blocks wins, using the tighter 12-degree cone, and
        // if none qualifies the lock is cleared.
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82400_(LOCK_RANGE),
                e -> e != this && e != pilot && e.m_6084_() && !e.m_5833_())) {
            double score = lockScore(pilot, e, eye, look, LOCK_CONE);
            if (score < bestScore) {
                best = e;
                bestScore = score;
            }
        }
        setLock(best == null ? -1 : best.m_19879_());
    }

    /** Smaller is a better lock: angular distance, biased toward "mm"-tagged entities and players. */
    private static double lockScore(Player pilot, Entity e, Vec3 eye, Vec3 look, double cone) {
        Vec3 to = e.m_20191_().m_82399_().m_82546_(eye);
        double dist = to.m_82553_();
        // Targets outside 2..80 blocks, outside the cone or not visible to the pilot score
        // MAX_VALUE, meaning unusable.
        if (dist > LOCK_RANGE || dist < 2) {
            return Double.MAX_VALUE;
        }
        double dot = to.m_82490_(1 / dist).m_82526_(look);
        if (dot < cone || !pilot.m_142582_(e)) {
            return Double.MAX_VALUE;
        }
        // Inside the 12-degree cone, 1 - dot is at most about 0.022, so the -1 for an 'mm' tag and
        // the -0.5 for a player always outweigh the angle term. Any in-cone player beats any
        // untagged mob.
        return (1 - dot) - (e.m_19880_().contains("mm") ? 1 : 0) - (e instanceof Player ? 0.5 : 0);
    }

    // ammo

    /** Whether either arm has the given module. */
    private boolean carries(int arm) {
        return armIn(RIGHT_ARM) == arm || armIn(LEFT_ARM) == arm;
    }

    /** Top up the dust tank and darts from the inventory. */
    private void reloadAmmo(Player pilot) {
        Inventory inv = pilot.m_150109_();
        boolean creative = pilot.m_150110_().f_35937_;
        // Dust tops up only when an arm carries the duster, and creative fills the tank outright.
        if (carries(MechUpgrades.ARM_DUSTER)) {
            int dust = creative ? DUST_TANK : getDust();
            // Only whole items are taken: take = min(stack, room ÷ 100). At 350 units the room is
            // 450, four items go in and the tank reads 750; the loop stops once less than 100
            // units of room remain.
            for (int i = 0; i < inv.m_6643_() && !creative && dust + DUST_UNITS <= DUST_TANK; i++) {
                ItemStack s = inv.m_8020_(i);
                if (s.m_150930_(ModDust.COPPER_DUST.get())) {
                    int take = Math.min(s.m_41613_(), (DUST_TANK - dust) / DUST_UNITS);
                    s.m_41774_(take);
                    dust += take * DUST_UNITS;
                }
            }
            // Written and sounded only on change.
            if (dust != getDust()) {
                if (!creative) {
                    m_5496_(SoundEvents.f_11770_, 0.8f, 0.7f);
                }
                f_19804_.m_135381_(DATA_DUST, dust);
            }
        }
        int count = getDarts();
        int tier = getDartTier();
        // Darts load only with the dart pod fitted and the magazine short.
        if (count < MAGAZINE && armIn(POD) == MechUpgrades.POD_DARTS) {
            // an empty pod switches to the best tier carried
            if (count == 0) {
                // An empty pod adopts the highest tier anywhere in the inventory, while a
                // part-loaded pod keeps its tier, so tiers never mix in the magazine.
                int best = -1;
                for (int i = 0; i < inv.m_6643_(); i++) {
                    best = Math.max(best, ModDarts.tierOf(inv.m_8020_(i)));
                }
                if (best >= 0) {
                    tier = best;
                }
            }
            // Only stacks of the chosen tier load, up to MAGAZINE; creative counts as full.
            int loaded = creative ? MAGAZINE : count;
            for (int i = 0; i < inv.m_6643_() && loaded < MAGAZINE; i++) {
                ItemStack s = inv.m_8020_(i);
                if (ModDarts.tierOf(s) == tier) {
                    int take = Math.min(MAGAZINE - loaded, s.m_41613_());
                    s.m_41774_(take);
                    loaded += take;
                }
            }
            if (loaded != count) {
                setDarts(loaded, tier);
                if (!creative) {
                    m_5496_(SoundEvents.f_11841_, 0.8f, 1.2f);
                }
            }
        }
    }

    /** Loaded ammo as item stacks (partial dust units are lost); empties the mech. */
    private List<ItemStack> ammoStacks() {
        List<ItemStack> out = new ArrayList<>();
        // Integer division drops partial items: 750 units return 7 dust and 50 are lost. Darts
        // return at their tier, both are then zeroed, and a second call returns nothing.
        int dust = getDust() / DUST_UNITS;
        if (dust > 0) {
            out.add(new ItemStack(ModDust.COPPER_DUST.get(), dust));
        }
        if (getDarts() > 0) {
            out.add(new ItemStack(ModDarts.dartItem(getDartTier()), getDarts()));
        }
        f_19804_.m_135381_(DATA_DUST, 0);
        setDarts(0, 0);
        return out;
    }

    private void refundAmmo(Player player) {
        List<ItemStack> stacks = ammoStacks();
        // The mech is emptied even for creative players, who get nothing back.
        if (player.m_150110_().f_35937_) {
            return;
        }
        // Stacks that don't fit into the inventory are dropped at the mech.
        for (ItemStack s : stacks) {
            if (!player.m_150109_().m_36054_(s)) {
                m_19983_(s);
            }
        }
    }

    // sounds

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // servo step with a little pitch variation
        m_5496_(SoundEvents.f_12010_, 0.9f, 0.6f);
        m_5496_(ModSounds.MECH_SERVO.get(), 0.7f, 0.9f + f_19796_.m_188501_() * 0.2f);
    }

    /** Step sound spacing. */
    @Override
    protected float m_6059_() {
        return f_19788_ + 1.4f;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12059_;
    }

    @Override
    public float m_6100_() {
        return 0.6f;
    }

    // damage & death

    /**
     * The shield blocks frontal hits, deflecting projectiles and weak energy
     * beams; weak palladium energy beams mostly glance off the hull as well.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources of type DamageTypes.f_268450_ are rejected before the shield and any scaling.
        if (source.m_276093_(DamageTypes.f_268450_)) {
            return false;
        }
        // The shield acts server-side on frontal hits while deployed, except for type f_268724_.
        // Projectiles and energy beams under 40 are deflected entirely, and anything else is cut
        // to 15%, so 20 becomes 3.
        if (!m_9236_().f_46443_ && shieldUp() && fromFront(source)
                && !source.m_276093_(DamageTypes.f_268724_)) {
            Vec3 c = m_20191_().m_82399_().m_82549_(facing(1f).m_82490_(1.2));
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175830_,
                    c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 6, 0.3, 0.4, 0.3, 0.2);
            m_5496_(SoundEvents.f_12346_, 1f, 0.8f + f_19796_.m_188501_() * 0.2f);
            if (source.m_7640_() instanceof Projectile
                    || (source.m_276093_(ENERGY_BEAM) && amount < 40.0f)) {
                return false; // deflected
            }
            amount *= 1f - SHIELD_BLOCK; // the shield takes most of the blow
        }
        // Energy beams under 40 that get past the shield check take a tenth: 30 becomes 3.
        if (source.m_276093_(ENERGY_BEAM) && amount < 40.0f) {
            // weak energy beams do a tenth
            amount *= 0.10f;
            if (m_9236_() instanceof ServerLevel level && f_19797_ % 4 == 0) {
                Vec3 c = m_20191_().m_82399_();
                level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_ + 0.4, c.f_82481_, 6, 0.4, 0.5, 0.4, 0.2);
                m_5496_(SoundEvents.f_11744_, 0.8f, 1.6f);
            }
        }
        // battle.hurtFactor() scales whatever is left, last of all.
        amount *= battle.hurtFactor();
        // The stage is compared before and after, so the crack cue fires only when a hit crosses a
        // stage boundary.
        int cracksBefore = crackiness();
        boolean hit = super.m_6469_(source, amount);
        // crack sound and copper shards when a damage stage is crossed
        if (hit && !m_9236_().f_46443_ && m_6084_() && crackiness() > cracksBefore) {
            m_5496_(SoundEvents.f_12058_, 1.0f, 0.7f);
            Vec3 c = m_20191_().m_82399_();
            ((ServerLevel) m_9236_()).m_8767_(new ItemParticleOption(ParticleTypes.f_123752_,
                    new ItemStack(Items.f_151052_)), c.f_82479_, c.f_82480_, c.f_82481_,
                    14, 0.5, 0.8, 0.5, 0.1);
        }
        if (hit && !m_9236_().f_46443_ && m_6084_()) {
            battle.afterHurt();
        }
        return hit;
    }

    /** Damage stage from the remaining health fraction. */
    public int crackiness() {
        // Stage comes from health as a fraction of max: 250 of 500 passes 0.5 to
        // BattleDamage.stage.
        return BattleDamage.stage(m_21223_() / m_21233_());
    }

    // lightning

    /** Server: in rain under open sky, lightning may strike the mech, more likely higher up. */
    private void tickLightning() {
        // Checked once every 20 ticks, only while raining, and only if rain reaches the block at
        // the top of the hitbox.
        if (f_19797_ % 20 != 0 || !m_9236_().m_46471_() || !(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BlockPos top = BlockPos.m_274561_(m_20185_(), m_20191_().f_82292_, m_20189_());
        if (!level.m_46758_(top)) {
            return; // only where it's raining on the mech
        }
        // height = clamp((y - 50) / 14, 1, 10), and chance = height / 120 × (1 in a thunderstorm,
        // else 0.2) × (1.5 when flying). At y 190 in a storm that is 1/12 per check, or 1/8
        // flying; at y 64 in plain rain it is 1/600.
        double height = Mth.m_14008_((m_20186_() - 50.0) / 14.0, 1.0, 10.0);
        // much likelier in a thunderstorm, and while flying
        double chance = (height / 120.0) * (level.m_46470_() ? 1.0 : 0.2)
                * (isFlying() ? 1.5 : 1.0);
        if (f_19796_.m_188500_() < chance) {
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                // The bolt spawns at the top of the hitbox, on the mech.
                bolt.m_6027_(m_20185_(), m_20191_().f_82292_, m_20189_());
                level.m_7967_(bolt);
            }
        }
    }

    /** A lightning strike charges a quarter of the battery. */
    @Override
    public void m_8038_(ServerLevel level, LightningBolt bolt) {
        // A quarter of capacity, limited to the room left: with capacity 6000 and 5000 stored,
        // only 1000 goes in and the message reads 17%.
        int got = addCharge(getMaxCharge() / 4);
        Vec3 c = m_20191_().m_82399_();
        level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_,
                60, 0.6, 1.2, 0.6, 0.6);
        m_5496_(SoundEvents.f_11739_, 1.5f, 1.4f);
        if (pilot() != null) {
            pilot().m_5661_(Component.m_237113_("Lightning strike! Battery +"
                            + Math.round(100f * got / getMaxCharge()) + "%")
                    .m_130938_(st -> st.m_178520_(0x9FD8FF)), true);
        }
    }

    // falling

    /** Falls of 50+ blocks make a meteor impact; very long ones also damage the hull. */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Falls of 50 or more take the meteor path and return true; shorter falls get landing
        // effects only and return false.
        if (distance >= 50f && m_9236_() instanceof ServerLevel) {
            MeteorImpact.mechImpact(this, m_146895_(), distance);
            // hull damage from 500 blocks, up to half the max health at 10000
            double frac = Math.min(1.0f, (distance - 500f) / (10000f - 500f));
            // frac = min(1, (d - 500) / 9500): below 500 it is negative and skipped, and a
            // 5250-block fall gives 0.5, dealing 0.25 × max health, or 125 at 500.
            if (frac > 0) {
                m_6469_(m_269291_().m_268989_(),
                        (float) (frac * 0.5 * m_21233_()));
            }
            return true;
        }
        // Landing over 2.5 blocks: min(80, 20 + 4d) dust particles and volume clamp(0.25 + 0.02d,
        // 0.25, 0.6), so a 10-block fall gives 60 particles at 0.45.
        if (distance > 2.5f && m_9236_() instanceof ServerLevel level) {
            // landing dust and heavy thuds
            BlockState ground = level.m_8055_(m_20097_());
            if (!ground.m_60795_()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        m_20185_(), m_20186_() + 0.1, m_20189_(),
                        (int) Math.min(80f, 20f + distance * 4f), 0.9, 0.1, 0.9, 0.15);
            }
            float v = Mth.m_14036_(0.25f + distance * 0.02f, 0.25f, 0.6f);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12010_,
                    SoundSource.PLAYERS, v, 0.45f);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12202_,
                    SoundSource.PLAYERS, v * 0.8f, 0.6f);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.MECH_HYDRAULIC.get(),
                    SoundSource.PLAYERS, v * 0.35f, 0.75f);
        }
        // no vanilla fall damage
        return false;
    }

    @Override
    protected int m_5639_(float distance, float multiplier) {
        return Mth.m_14167_((distance - 8.0f) * multiplier * 0.5f);
    }

    /** Drops scrap and the loaded ammo. */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        m_19983_(new ItemStack(Items.f_151000_, 3));
        m_19983_(new ItemStack(Items.f_42416_, 4));
        // loaded ammo scatters with the wreck
        for (ItemStack s : ammoStacks()) {
            m_19983_(s);
        }
    }

    // persistence

    @Override
    public void m_7380_(CompoundTag tag) {
        // Besides the plain fields, the synced-only values (lights, dust, darts) are read back
        // from entity data, and charge is rounded to an int.
        super.m_7380_(tag);
        tag.m_128379_("LeftNext", leftNext);
        tag.m_128379_("Headlights", f_19804_.m_135370_(DATA_LIGHTS));
        tag.m_128405_(TAG_CHARGE, (int) Math.round(charge));
        tag.m_128405_("AirReserve", airReserve);
        getUpgrades().save(tag);
        tag.m_128405_("DustTank", getDust());
        tag.m_128405_("Darts", getDarts());
        tag.m_128405_("DartTier", getDartTier());
        battle.save(tag);
        if (owner != null) {
            tag.m_128362_(TAG_OWNER, owner);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Raise older saves to the current max health, keeping the health fraction.
        AttributeInstance maxHp = m_21051_(Attributes.f_22276_);
        // Older saves with a lower max keep their health fraction: 150 of 300 is 0.5, which
        // becomes 250 of 500, never below 1.
        if (maxHp != null && maxHp.m_22115_() < MAX_HEALTH) {
            float share = m_21223_() / Math.max(1.0f, (float) maxHp.m_22115_());
            maxHp.m_22100_(MAX_HEALTH);
            m_21153_(Math.max(1.0f, share * MAX_HEALTH));
        }
        // Raise older saves to the current punch damage.
        AttributeInstance punch = m_21051_(Attributes.f_22281_);
        if (punch != null && punch.m_22115_() < PUNCH_DAMAGE) {
            punch.m_22100_(PUNCH_DAMAGE);
        }
        owner = tag.m_128403_(TAG_OWNER) ? tag.m_128342_(TAG_OWNER) : null;
        leftNext = tag.m_128471_("LeftNext");
        m_20242_(false); // never load still held by a garage
        f_19804_.m_135381_(DATA_LIGHTS, tag.m_128471_("Headlights"));
        // missing upgrade data falls back to the legacy loadout
        f_19804_.m_135381_(DATA_UPGRADES,
                MechUpgrades.load(tag, MechUpgrades.LEGACY).pack());
        // Upgrades are restored before charge because setCharge clamps to their capacity. A
        // missing charge key leaves the starting MAX_CHARGE.
        if (tag.m_128441_(TAG_CHARGE)) {
            setCharge(tag.m_128451_(TAG_CHARGE));
        }
        // Dust and air are clamped to their ranges, and a missing air key means a full reserve.
        // DATA_AIR is set directly so clients see the loaded value.
        f_19804_.m_135381_(DATA_DUST, Mth.m_14045_(tag.m_128451_("DustTank"), 0, DUST_TANK));
        airReserve = tag.m_128441_("AirReserve")
                ? Mth.m_14045_(tag.m_128451_("AirReserve"), 0, AIR_RESERVE) : AIR_RESERVE;
        f_19804_.m_135381_(DATA_AIR, airReserve);
        setDarts(tag.m_128451_("Darts"), tag.m_128451_("DartTier"));
        battle.load(tag);
    }
}
