package com.dravoro.metromanlives.darts;

import com.dravoro.metromanlives.engineer.Dampener;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public final class CopperDartEntity extends AbstractArrow {
    /**
     * The tier is synced to clients so both sides agree on it, for example on the item that pickup
     * gives back.
     */
    private static final EntityDataAccessor<Byte> TIER = SynchedEntityData.m_135353_(
            CopperDartEntity.class, EntityDataSerializers.f_135027_);

    public CopperDartEntity(EntityType<? extends CopperDartEntity> type, Level level) {
        super((EntityType) type, level);
    }

    public CopperDartEntity(Level level, LivingEntity shooter, int tier) {
        super((EntityType) ModDarts.DART_ENTITY.get(), shooter, level);
        setTier(tier);
    }

    /** Creates a dart at a position, with no shooter. */
    public CopperDartEntity(Level level, double x, double y, double z, int tier) {
        super((EntityType) ModDarts.DART_ENTITY.get(), x, y, z, level);
        setTier(tier);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(TIER, (byte) 0);
    }

    public int getTier() {
        // Clamped to 0..DAMPENER on read as well as on write, so a stray value still names a
        // tier; the three-entry tables clamp their own index.
        return Math.max(0, Math.min(ModDarts.DAMPENER, this.f_19804_.m_135370_(TIER).byteValue()));
    }

    void setTier(int tier) {
        this.f_19804_.m_135381_(TIER, (byte) Math.max(0, Math.min(ModDarts.DAMPENER, tier)));
    }

    /** What gets picked up: a dart of the same tier as fired. */
    @Override
    protected ItemStack m_7941_() {
        return new ItemStack(ModDarts.dartItem(getTier()));
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        // Damage and effects are applied only on the server; the client copy returns without
        // playing the sound or removing itself.
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (target instanceof LivingEntity living && getTier() == ModDarts.DAMPENER) {
            // A dampener dart does no damage; it dampens the target's powers instead.
            Dampener.hit(living, this.m_19749_());
        } else if (target instanceof LivingEntity living) {
            Entity owner = this.m_19749_();
            // Knockout decides whether the target counts as a metro man; those take 1.0 damage and
            // no slowness, while others take 2.5 and slowness level 2 for 60 ticks.
            boolean metroMan = Knockout.dartHit(living, getTier(), owner);
            DamageSource source = this.m_269291_().m_269418_(this, owner == null ? this : owner);
            // The slowness is applied only when the hit actually did damage, so immune or
            // invulnerable targets escape it.
            if (living.m_6469_(source, metroMan ? 1.0F : 2.5F)) {
                if (!metroMan) {
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
                }
            }
        }

        this.m_5496_(SoundEvents.f_11685_, 0.6F, 1.6F);
        // The dart is removed on any entity hit, living or not, so it can never be picked up after
        // striking something.
        this.m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128344_("DartTier", (byte) getTier());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Going through setTier clamps an out-of-range saved tier back into 0..DAMPENER.
        setTier(tag.m_128445_("DartTier"));
    }
}
