/*
 * A thrown rock that carries a block state, kept as an integer id in synced entity data so its
 * block can be read on both sides. Titan builds it through the package-private constructor with a
 * block and a damage value; the public constructor serves the entity type factory and keeps the
 * default block and 12 damage. Each tick the client spawns block particles every second tick and
 * the server discards it once its counter passes 200. On impact the server deals falloff damage
 * and knockback to living entities near the hit, plays particles and sounds, then discards it;
 * block and damage round-trip through NBT.
 */
package com.dravoro.metromanlives.titan;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Titan's thrown rock. On impact it hurts nearby entities, knocks them up and away, and then
 * despawns. The block it carries is synced so the renderer can draw it.
 */
public class TitanBoulder extends ThrowableProjectile {

    /**
     * Holds the carried block as an integer id: block() turns it back into a state with
     * Block.m_49803_.
     */
    private static final EntityDataAccessor<Integer> BLOCK =
            SynchedEntityData.m_135353_(TitanBoulder.class, EntityDataSerializers.f_135028_);

    /**
     * Matches the fallback used when loaded NBT has no "Damage" key.
     */
    private float damage = 12.0F;

    public TitanBoulder(EntityType<? extends TitanBoulder> type, Level level) {
        super(type, level);
    }

    TitanBoulder(Level level, LivingEntity thrower, BlockState block, float damage) {
        super(ModTitan.BOULDER.get(), thrower, level);
        // Overwrites the default id that m_8097_ defined during the superclass constructor.
        this.f_19804_.m_135381_(BLOCK, Block.m_49956_(block));
        this.damage = damage;
    }

    @Override
    protected void m_8097_() {
        // The initial block until the thrower's constructor or loaded NBT replaces it.
        this.f_19804_.m_135372_(BLOCK, Block.m_49956_(Blocks.f_50652_.m_49966_()));
    }

    public BlockState block() {
        return Block.m_49803_(this.f_19804_.m_135370_(BLOCK));
    }

    @Override
    protected float m_7139_() {
        return 0.03F;   // a slow, lobbed pull — boulders arc, not fly
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Even counter values only, so a particle appears every other tick, at the centre of the
        // rock and with zero speed.
        if (this.m_9236_().f_46443_ && this.f_19797_ % 2 == 0) {
            this.m_9236_().m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, block()),
                    this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 0.0, 0.0, 0.0);
        }
        // Removes a boulder that never hit anything once its counter exceeds 200.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > 200) {
            this.m_146870_();
        }
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // Titans and other boulders are never hit, so a Titan's rock cannot strike it or collide
        // with another rock.
        return super.m_5603_(target)
                && !(target instanceof TitanEntity)
                && !(target instanceof TitanBoulder);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Only the server applies effects, and a boulder already removed does not apply them a
        // second time.
        if (!(this.m_9236_() instanceof ServerLevel level) || this.m_213877_()) {
            return;
        }
        Vec3 c = result.m_82450_();
        Entity owner = this.m_19749_();

        // splash damage + knockback around the impact
        for (LivingEntity e : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(2.5),
                e -> e.m_6084_() && !(e instanceof TitanEntity))) {
            double d = e.m_20182_().m_82554_(c);
            // Falloff is linear and floored at 0.3: at d = 2 it is 1 - 2/4 = 0.5, and from d = 2.8
            // onward it stays 0.3.
            double f = Math.max(0.3, 1D - d / 4D);
            boolean direct = result instanceof EntityHitResult eh && eh.m_82443_() == e;
            // The entity struck directly always takes full damage; others take damage times
            // falloff, for example 12 × 0.5 = 6 at distance 2.
            e.m_6469_(this.m_269291_().m_269390_(this, owner), (float) (damage * (direct ? 1D : f)));
            Vec3 away = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
            // When the target sits almost exactly over the impact, the horizontal offset has no
            // usable direction, so the boulder's own horizontal motion, normalized, is used
            // instead.
            away = away.m_82556_() < 1.0E-4 ? this.m_20184_().m_82542_(1, 0, 1).m_82541_() : away.m_82541_();
            // Push scales with falloff: at f = 0.5 it adds 0.6 horizontally and 0.225 upward to
            // the current motion.
            e.m_20256_(e.m_20184_().m_82549_(away.m_82490_(1.2 * f)).m_82520_(0, 0.45 * f, 0));
            e.f_19864_ = true;
        }

        BlockState s = block();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, s), c.f_82479_, c.f_82480_ + 0.5, c.f_82481_,
                80, 0.8, 0.6, 0.8, 0.25);
        level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 2, 0.5, 0.2, 0.5, 0.0);
        // The first sound comes from the carried block's own sound type, so different rocks sound
        // different.
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, s.m_60827_().m_56775_(), SoundSource.HOSTILE, 2.0F, 0.6F);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.2F, 1.3F);
        // Removed after every server-side hit, so each boulder strikes once.
        this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The block is saved under "Chunk" as a full block state, not as the synced integer id.
        tag.m_128365_("Chunk", NbtUtils.m_129202_(block()));
        tag.m_128350_("Damage", damage);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Reads the state against the level's block registry and stores it back as an id, so the
        // synced value matches the saved block.
        this.f_19804_.m_135381_(BLOCK, Block.m_49956_(
                NbtUtils.m_247651_(this.m_9236_().m_246945_(Registries.f_256747_), tag.m_128469_("Chunk"))));
        damage = tag.m_128441_("Damage") ? tag.m_128457_("Damage") : 12.0F;
    }
}
