package com.dravoro.metromanlives.megamind;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Megamind's Invisible Car: a rideable car with 40 HP (W/S drive, A/D steer).
 * Invisible by default; it only renders fully when it has just taken damage or
 * is wet. Park it with the car keys; sneak + right-click it with an empty hand
 * to take it back as keys.
 */
public class InvisibleCarEntity extends Mob {

    /**
     * NBT key shared with the keys item: the car writes its health under it when turned back into
     * keys, and the item reads it back when parking.
     */
    static final String TAG_HEALTH = "CarHealth";

    /** Ticks the body stays visible after being hurt (synced for the renderer). */
    private static final EntityDataAccessor<Integer> DATA_REVEAL =
            SynchedEntityData.m_135353_(InvisibleCarEntity.class, EntityDataSerializers.f_135028_);

    /** Max yaw change per tick from steering (deg), scaled by speed. */
    private static final float MAX_STEER_DEG = 5f;

    /**
     * Null until setOwner runs or a save with no stored owner is loaded; while null, anyone may
     * take the car back as keys.
     */
    @Nullable
    private UUID owner;

    /** Spin/steer animation state, interpolated by the renderer (client-side, cosmetic). */
    public float wheelSpin, wheelSpinO;
    public float steer;

    public InvisibleCarEntity(EntityType<? extends InvisibleCarEntity> type, Level level) {
        super(type, level);
        // Sets the step height so the car can drive up blocks about one high without jumping.
        this.m_274367_(1.1f);
    }

    /** Height at which the rider sits. */
    @Override public double m_6048_() { return 0.6D; }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0d)
                .m_22268_(Attributes.f_22279_, 0.42d)
                .m_22268_(Attributes.f_22284_, 6.0d)
                .m_22268_(Attributes.f_22278_, 1.0d);
    }

    /**
     * Stores only the player's UUID, so ownership survives the player logging out and is kept in
     * the save.
     */
    void setOwner(Player player) { this.owner = player.m_20148_(); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts at 0 ticks, so a freshly spawned car is hidden until it is hurt or wet.
        this.f_19804_.m_135372_(DATA_REVEAL, 0);
    }

    /** True while the model should render fully (recently hurt or wet). */
    public boolean isRevealed() {
        // Wetness is checked on every call and never stored, so leaving water hides the car again
        // at once.
        return this.f_19804_.m_135370_(DATA_REVEAL) > 0 || this.m_20071_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // Only the server writes synced data; the 60-tick reveal reaches clients through entity
        // data sync.
        if (hurt && !this.m_9236_().f_46443_) this.f_19804_.m_135381_(DATA_REVEAL, 60);
        return hurt;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The server only counts the reveal timer down, one per tick, until it reaches 0; the spin
        // and steer fields below are updated on the client alone.
        if (!this.m_9236_().f_46443_) {
            int r = this.f_19804_.m_135370_(DATA_REVEAL);
            if (r > 0) this.f_19804_.m_135381_(DATA_REVEAL, r - 1);
            return;
        }
        // Client: wheel spin proportional to actual forward speed (negative while reversing).
        this.wheelSpinO = this.wheelSpin;
        Vec3 v = this.m_20184_();
        double sp = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        float yawRad = this.m_146908_() * 0.017453292F;
        // Projects the horizontal velocity onto the facing vector (-sin yaw, cos yaw). With yaw 0
        // and velocity (0, 0, 0.3), forward is 0.3, so the wheels spin forward by 1.2 per tick.
        double forward = -Mth.m_14031_(yawRad) * v.f_82479_ + Mth.m_14089_(yawRad) * v.f_82481_;
        this.wheelSpin += (float) (Math.signum(forward) * sp * 4.0);
        if (!(this.m_6688_() instanceof Player)) this.steer *= 0.8f; // relax when idle
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Owner takes it back with an EMPTY main hand (sneak + right-click).
        if (player.m_36341_() && player.m_21120_(hand).m_41619_()
                && hand == InteractionHand.MAIN_HAND) {
            // Someone who is not the owner gets FAIL, and the car stays put.
            if (this.owner != null && !this.owner.equals(player.m_20148_())) {
                if (!this.m_9236_().f_46443_)
                    player.m_5661_(Component.m_237113_("These aren't your keys."), true);
                return InteractionResult.FAIL;
            }
            if (!this.m_9236_().f_46443_) {
                ItemStack keys = keys(this.m_21223_());
                // When the inventory is full, the keys drop at the car instead, so the car's
                // health is never lost.
                if (!player.m_150109_().m_36054_(keys)) this.m_19983_(keys);
                this.m_5496_(SoundEvents.f_12055_, 1.0f, 1.2f);
                // Despawns without dying, so the death drop in m_6667_ does not add a second set
                // of keys.
                this.m_146870_();
            }
            // Returns SUCCESS on the client and CONSUME on the server, the usual split for a hand
            // swing.
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        // Any other click gets in the car.
        if (this.m_20160_()) return InteractionResult.PASS;
        if (!this.m_9236_().f_46443_) {
            // Lines the rider up with the car before mounting, so driving starts straight ahead.
            player.m_146922_(this.m_146908_());
            player.m_146926_(0f);
            player.m_20329_(this);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /**
     * Stores the current health, fractions included; the keys item clamps it to at least 1 when
     * parking.
     */
    private static ItemStack keys(float health) {
        ItemStack s = new ItemStack(ModMegamind.INVISIBLE_CAR_KEYS.get());
        CompoundTag tag = s.m_41784_();
        tag.m_128350_(TAG_HEALTH, health);
        return s;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Drop the keys with a quarter of the max health so it can be parked again.
        if (!this.m_9236_().f_46443_ && !this.m_213877_()) {
            // With the max health of 40, the dropped keys hold 10 HP.
            this.m_19983_(keys(this.m_21233_() * 0.25f));
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123755_,
                        this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 30, 1.0, 0.4, 1.0, 0.02);
            }
        }
        super.m_6667_(source);
    }

    // --- Rideable: W/S drive, A/D steer ---

    @Override protected boolean m_7310_(Entity passenger) {
        // Allows a single passenger, and only a player.
        return this.m_20197_().isEmpty() && passenger instanceof Player;
    }

    @Nullable
    public LivingEntity m_6688_() {
        // Only the first passenger counts as the controller, and only when it is a player.
        return this.m_146895_() instanceof Player p ? p : null;
    }

    /**
     * These overrides stop despawning, block leashing and being pushed around.
     */
    @Override protected boolean m_6125_() { return false; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6052_() { return false; }

    @Override
    protected void m_274498_(Player driver, Vec3 input) {
        super.m_274498_(driver, input);

        float strafe = driver.f_20900_; // A/D -> turn
        float forward = driver.f_20902_; // W/S -> drive

        Vec3 v = this.m_20184_();
        double speed = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);

        // Steering (like a boat): turn follows the input and scales with speed,
        // and is inverted while reversing.
        float steerScale = (float) Math.min(1.0, speed * 6.0);
        // The sign flips in reverse so the steering feels like a real car. At speed 0.1,
        // steerScale is 0.6, and a full A press turns 3° per tick.
        float turn = -strafe * MAX_STEER_DEG * steerScale * (forward < 0 ? -1f : 1f);
        // Eases the cosmetic steer value 30% of the way toward the input each tick.
        this.steer = Mth.m_14179_(0.3f, this.steer, -strafe);

        float newYaw = this.m_146908_() + turn;
        this.m_19915_(newYaw, 0f);
        // Previous yaw is set to the pre-turn yaw so the renderer interpolates the turn smoothly.
        this.f_19859_ = newYaw - turn; // prev = old yaw
        this.f_20885_ = newYaw;
        this.f_20883_ = newYaw;

        // Turn the driver along with the car.
        driver.m_146922_(driver.m_146908_() + turn);
        // The driver's head and body turn by the same amount, so the camera follows the car.
        driver.m_5616_(driver.m_6080_() + turn);
    }

    @Override
    protected Vec3 m_274312_(Player driver, Vec3 input) {
        float forward = driver.f_20902_;
        // Reverse runs at 35% of input: full S gives -0.35.
        if (forward < 0f) forward *= 0.35f; // reverse is slower
        return new Vec3(0, 0, forward);
    }

    @Override
    protected float m_245547_(Player driver) {
        return (float) this.m_21133_(Attributes.f_22279_);
    }

    /**
     * The car never takes fall damage.
     */
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.owner != null) tag.m_128362_("CarOwner", this.owner);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A save without the key resets the owner to null.
        this.owner = tag.m_128403_("CarOwner") ? tag.m_128342_("CarOwner") : null;
    }
}
