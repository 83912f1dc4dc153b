/*
 * A flying tamable mob whose health and attack damage come from a tier that is clamped to 1–3 and
 * kept in its save data. BrainbotItem creates it and calls setup with the owner's tier, while
 * setupRaider configures ownerless ones. When the owner sneak-interacts with it, packUp turns it
 * back into an item. On a landed hit the server broadcasts entity event 4. The event handler turns
 * that into a chomp value, tick decays it, and BrainbotModel interpolates from chompO to chomp.
 */
package com.dravoro.metromanlives.megamind;

import com.dravoro.metromanlives.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The Brainbot — Megamind's mini-drone. A flying, tamed companion the owner switches on
 * from an item; it fights beside them, its health and attack damage scaling with the
 * Brainbots skill tier, and it can be picked back up (sneak + right-click) to despawn.
 */
public class BrainbotEntity extends TamableAnimal implements FlyingAnimal {

    /** Max health and attack damage per Brainbots tier. */
    private static final float[] HEALTH = {10f, 14f, 18f};
    /**
     * Both arrays are indexed by tier - 1, so each needs one entry for every tier from 1 to 3;
     * createAttributes uses index 0 as the default.
     */
    private static final float[] DAMAGE = {3f, 4f, 5f};

    /** Jaw-snap animation progress, driven by the attack entity-event. */
    public float chomp;
    /**
     * chompO keeps the previous tick's chomp so the model can blend the two with the partial tick.
     */
    public float chompO;

    /** Brainbots skill tier of the owner at summon time. */
    protected int tier = 1;

    public BrainbotEntity(EntityType<? extends BrainbotEntity> type, Level level) {
        super(type, level);
        // FlyingMoveControl pairs with the FlyingPathNavigation built in m_6037_.
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // These are tier-1 values; setup and setupRaider overwrite the health and damage bases
        // afterwards.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, HEALTH[0])
                .m_22268_(Attributes.f_22280_, 0.6)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, DAMAGE[0])
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    /** Taming call used when the owner switches a Brainbot on. */
    void setup(Player owner, int tier) {
        // Clamps before indexing: tier 0 becomes 1 (HEALTH[0] = 10, DAMAGE[0] = 3), tier 5 becomes
        // 3 (HEALTH[2] = 18, DAMAGE[2] = 5).
        this.tier = Math.max(1, Math.min(3, tier));
        m_21828_(owner);
        m_21051_(Attributes.f_22276_).m_22100_(HEALTH[this.tier - 1]);
        m_21051_(Attributes.f_22281_).m_22100_(DAMAGE[this.tier - 1]);
        // Runs after the bases change, so m_21233_ already reflects the tier's values rather than
        // the 10-health default.
        m_21153_(m_21233_());
    }

    /** Ownerless setup for raiding Brainbots; they are kept from despawning. */
    public void setupRaider(int tier) {
        this.tier = Math.max(1, Math.min(3, tier));
        m_21051_(Attributes.f_22276_).m_22100_(HEALTH[this.tier - 1]);
        m_21051_(Attributes.f_22281_).m_22100_(DAMAGE[this.tier - 1]);
        m_21153_(m_21233_());
        // Unlike setup there is no m_21828_ owner call; m_21530_ is the extra step for raiders.
        m_21530_();
    }

    /** Pick the Brainbot back up: it returns to its item form in the owner's inventory. */
    public void packUp(Player owner) {
        // Only the server side spawns particles, hands out the item and removes the entity;
        // anywhere else the call does nothing.
        if (!(m_9236_() instanceof ServerLevel server)) return;
        server.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20227_(0.5), m_20189_(), 15, 0.3, 0.3, 0.3, 0.1);
        m_5496_(SoundEvents.f_11738_, 0.8f, 1.6f);
        ItemStack brainbot = new ItemStack(ModMegamind.BRAINBOT.get());
        // If m_36054_ reports false, the stack goes through m_19983_ instead of the inventory.
        if (!owner.m_150109_().m_36054_(brainbot)) m_19983_(brainbot);
        m_146870_();
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        nav.m_26443_(true);
        return nav;
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence, so attacking (2) outranks following the owner (3), which
        // outranks wandering (5).
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.4, true));
        f_21345_.m_25352_(3, new FollowOwnerGoal(this, 1.2, 6.0f, 2.0f, true));
        f_21345_.m_25352_(5, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));

        f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        f_21346_.m_25352_(2, new OwnerHurtTargetGoal(this));
        f_21346_.m_25352_(3, new HurtByTargetGoal(this).m_26044_());
        // Picks the nearest Mob that implements Enemy, excluding creepers here as well as in
        // m_7757_.
        f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> e instanceof Enemy && !(e instanceof Creeper)));
    }

    @Override
    public boolean m_7757_(LivingEntity target, LivingEntity owner) {
        // Refuses the owner, any creeper, and tamed animals whose m_269323_ is this same owner, so
        // it never turns on its owner's pets.
        if (target == owner || target instanceof Creeper) return false;
        if (target instanceof TamableAnimal tameable && tameable.m_21824_()
                && tameable.m_269323_() == owner) return false;
        return true;
    }

    /** Metro Man players take a token hit; other targets take full damage and may levitate. */
    @Override
    public boolean m_7327_(Entity target) {
        // A player counts as Metro Man only with the "mm" tag and neither "mm_dusted" nor
        // "mm_blackout".
        boolean metroMan = target instanceof Player p && p.m_19880_().contains("mm")
                && !p.m_19880_().contains("mm_dusted") && !p.m_19880_().contains("mm_blackout");
        // Metro Man takes a fixed 1.0 from this mob as the source instead of the tier damage
        // applied through super.
        boolean hit = metroMan
                ? target.m_6469_(m_269291_().m_269333_(this), 1.0f)
                : super.m_7327_(target);
        if (hit) {
            // Byte 4 goes out to observers, where m_7822_ sets chomp to 1 to start the bite
            // animation.
            m_9236_().m_7605_(this, (byte) 4);
            m_5496_(ModSounds.BRAINBOT_CHOMP.get(), 0.8f, 1.0f);
            // One in four hits on a living non-Metro Man target adds the effect for 20 + 10 * tier
            // ticks (30 at tier 1, 50 at tier 3) at amplifier 0.
            if (!metroMan && target instanceof LivingEntity living && f_19796_.m_188503_(4) == 0) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 20 + 10 * tier, 0));
            }
        }
        return hit;
    }

    @Override
    public void m_7822_(byte eventId) {
        // Only event 4 is handled here; every other id goes to super so inherited events keep
        // working.
        if (eventId == 4) {
            chomp = 1.0f; // jaw snaps
        } else {
            super.m_7822_(eventId);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Decays only where f_46443_ is true; from 1.0 in steps of 0.15 it reaches 0.1 after six
        // ticks and clamps to 0 on the seventh.
        if (m_9236_().f_46443_) {
            chompO = chomp;
            chomp = Math.max(0.0f, chomp - 0.15f);
        }
    }

    /** Sneak + right-click packs it up (only for the owner; other interactions pass through). */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Needs both ownership and sneaking; any other interaction returns PASS so other handling
        // can run.
        if (m_21830_(player) && player.m_6144_()) {
            packUp(player);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    /** Chatters only now and then. */
    @Override
    @Nullable
    protected SoundEvent m_7515_() {
        // Returns null two times in three, so most ambient-sound calls stay silent.
        return f_19796_.m_188503_(3) == 0 ? ModSounds.BRAINBOT_CHATTER.get() : null;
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
        // Adds f_19796_.m_188501_() scaled by 0.2 to a 1.7 base, so the pitch varies per call.
        return 1.7f + f_19796_.m_188501_() * 0.2f; // high-pitched voice
    }

    @Override
    protected float m_6121_() {
        return 0.6f;
    }

    @Override
    public boolean m_29443_() {
        // The flying state is simply the inverse of m_20096_.
        return !m_20096_();
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Always false, and m_7840_ is empty, so falls never harm it.
        return false;
    }

    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        // flying
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        // m_6898_ accepts no stack and m_142606_ returns null, so the inherited breeding path
        // yields nothing.
        return false;
    }

    @Override
    @Nullable
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written as a byte under "BrainbotTier"; tiers 1–3 fit easily.
        tag.m_128344_("BrainbotTier", (byte) tier);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // max(1, …) turns a stored 0 or negative into 1.
        tier = Math.max(1, tag.m_128445_("BrainbotTier"));
    }
}
