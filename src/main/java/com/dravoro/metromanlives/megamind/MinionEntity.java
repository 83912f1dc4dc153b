/*
 * A tamable melee mob that follows its owner, fights whoever hurts the owner or is hurt by the
 * owner, and slowly heals once it has been idle. Its attack deals a fixed small hit to players
 * whose m_19880_ set holds "mm", and knocks every other target back. When the owner
 * sneak-interacts, the minion is packed into a fishbowl item that stores its health under
 * TAG_HEALTH. On death it drops a bowl at a quarter of its maximum health, unless setupRaider set
 * the MmlNoBowl flag.
 */
package com.dravoro.metromanlives.megamind;

import com.dravoro.metromanlives.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class MinionEntity extends TamableAnimal {

    /**
     * Key of the float stored in the fishbowl's tag; fishbowl writes it both when the owner packs
     * the minion and when it dies.
     */
    static final String TAG_HEALTH = "MinionHealth";

    /**
     * Counts server ticks since m_5448_ last returned a value, and is reset to 0 while it does;
     * m_8107_ uses it to delay healing.
     */
    private int calmTicks;

    public MinionEntity(EntityType<? extends MinionEntity> type, Level level) {
        super(type, level);
        m_274367_(1.1f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 9.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    /** Quest raiders: persistent and bowl-less. */
    public void setupRaider() {
        // The MmlNoBowl flag is what m_6667_ checks to skip the death fishbowl.
        m_21530_();
        getPersistentData().m_128379_("MmlNoBowl", true);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win in a goal selector: melee attack (2) beats following the owner (3),
        // and the owner-based target goals (1, 2) take precedence over plain retaliation (3).
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.25, true));
        f_21345_.m_25352_(3, new FollowOwnerGoal(this, 1.1, 8.0F, 3.0F, false));
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        f_21346_.m_25352_(2, new OwnerHurtTargetGoal(this));
        f_21346_.m_25352_(3, new HurtByTargetGoal(this));
    }

    @Override
    public boolean m_7757_(LivingEntity target, LivingEntity owner) {
        // Never targets the owner, a Creeper, or a TamableAnimal for which m_21824_ holds and
        // whose m_269323_ is this same owner.
        if (target == owner || target instanceof Creeper) return false;
        if (target instanceof TamableAnimal t
                && t.m_21824_() && t.m_269323_() == owner) return false;
        return true;
    }

    @Override
    public boolean m_7327_(Entity target) {
        // A player counts here only with "mm" and without "mm_dusted" or "mm_blackout"; such
        // players take a flat 2.0 through m_6469_ instead of the normal attack.
        boolean metroMan = target instanceof Player p
                && p.m_19880_().contains("mm") && !p.m_19880_().contains("mm_dusted") && !p.m_19880_().contains("mm_blackout");
        boolean hit = metroMan ? target.m_6469_(this.m_269291_().m_269333_(this), 2.0f)
                : super.m_7327_(target);
        if (hit) {
            m_5496_(SoundEvents.f_12057_, 1.0f, 0.8f);
            m_5496_(ModSounds.MINION_GRUNT.get(), 1.0f, 1.0f);
            if (!metroMan) {
                // knock the target back
                Vec3 push = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(0.9);
                target.m_20256_(target.m_20184_().m_82520_(push.f_82479_, 0.55, push.f_82481_));
                target.f_19864_ = true;
            }
        }
        return hit;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        m_21203_();
        // Mending runs only when f_46443_ is false.
        if (!m_9236_().f_46443_) {
            // After combat, slowly mend.
            calmTicks = m_5448_() == null ? calmTicks + 1 : 0;
            // Example: after more than 100 calm ticks, it heals 1.0 on each tick where f_19797_ is
            // a multiple of 40, and stops at m_21233_.
            if (calmTicks > 100 && f_19797_ % 40 == 0 && m_21223_() < m_21233_()) {
                m_5634_(1.0f);
            }
        }
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Applies only when the interacting player passes m_21830_ and m_6144_; any other
        // interaction falls through to PASS.
        if (m_21830_(player) && player.m_6144_()) {
            if (m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20227_(2.0),
                        m_20189_(), 30, 0.4, 0.3, 0.4, 0.1);
                m_5496_(SoundEvents.f_11782_, 1.0f, 1.0f);
                // The bowl keeps the current health, and it is built before m_146870_ removes the
                // entity. If the inventory add fails, the bowl is dropped at the minion instead.
                var bowl = fishbowl(m_21223_());
                if (!player.m_150109_().m_36054_(bowl)) m_19983_(bowl);
                m_146870_();
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    private static ItemStack fishbowl(float health) {
        var bowl = new ItemStack(ModMegamind.MINION_FISHBOWL.get());
        bowl.m_41784_().m_128350_(TAG_HEALTH, health);
        return bowl;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Example: with the 60.0 base value from createAttributes as m_21233_, the bowl stores
        // 15.0. The bowl and particles come before super.m_6667_ runs.
        if (!m_9236_().f_46443_ && !m_213877_() && !getPersistentData().m_128471_("MmlNoBowl")) {
            // On death: drop a fishbowl holding the minion at quarter health.
            m_19983_(fishbowl(m_21233_() * 0.25f));
            if (m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20227_(2.0),
                        m_20189_(), 40, 0.4, 0.3, 0.4, 0.2);
            }
        }
        super.m_6667_(source);
    }

    /**
     * The remaining overrides return fixed answers: false or null for every check here, no sound
     * from m_7515_, the grunt from m_7975_, and fixed sounds from m_5592_ and m_7355_.
     */
    @Override protected boolean m_6125_() { return false; }
    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return ModSounds.MINION_GRUNT.get(); }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12059_; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) { m_5496_(SoundEvents.f_12010_, 0.8f, 1.1f); }
    @Override public boolean m_142535_(float d, float mul, DamageSource source) { return false; }
    @Override public boolean m_6898_(ItemStack stack) { return false; }
    @Nullable @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob other) { return null; }
    @Override public boolean m_6785_(double distance) { return false; }
}
