/*
 * Flies a thrown blade out from its start point and then back to its owner's hand, where it is
 * removed. Each server tick first checks the owner and the age limit, then picks outward or homing
 * motion. On the outward leg it cuts at most one block per tick, and it slices living entities on
 * both legs before moving. The synced tier byte picks one entry from each of the DAMAGE, HARDNESS,
 * CUTS and RANGE tables. The hit set stops an entity being struck twice on one leg, and the empty
 * CompoundTag hooks leave start, cuts and life in memory only.
 */
package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The Nanite Blade: a thrown boomerang. On the way out to its tier's range it cuts
 *  blocks; it then returns to its owner. Living entities are sliced both ways
 *  (machines take ×1.6). */
public final class NaniteBladeEntity extends Projectile {

    /**
     * Read only through tier(), which clamps to 1..3, so index 0 of every per-tier table below is
     * never used.
     */
    private static final EntityDataAccessor<Byte> TIER =
            SynchedEntityData.m_135353_(NaniteBladeEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Synced so clients can tell which leg the blade is on; only turnBack sets it, and nothing
     * clears it.
     */
    private static final EntityDataAccessor<Boolean> RETURNING =
            SynchedEntityData.m_135353_(NaniteBladeEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Base damage per tier, scaled by 1.6 against machines: tier 2 on a machine deals 10 × 1.6 =
     * 16.
     */
    private static final float[] DAMAGE = {0, 7f, 10f, 14f};
    /** Per-tier cutting ceiling (even tier I shears leaves). */
    private static final float[] HARDNESS = {0, 2.0f, 5.0f, 50.0f};
    /**
     * Blocks one throw may break; once cuts reaches this count, the next block met is refused and
     * sends the blade back.
     */
    private static final int[] CUTS = {0, 4, 10, 24};
    /**
     * Straight-line distance from start, not path length, past which the outward leg ends.
     */
    private static final double[] RANGE = {0, 18, 26, 36};
    /**
     * Outward step length per tick; the homing step is capped at 1.4 times this, 2.1.
     */
    private static final double SPEED = 1.5;

    /**
     * Entity ids already damaged on the current leg, cleared by turnBack.
     */
    private final Set<Integer> hit = new HashSet<>();
    /**
     * Stays null for a blade built by the type constructor alone until the first server tick fills
     * it.
     */
    private Vec3 start;
    private int cuts;
    /**
     * Counts server ticks; past 200 the blade is removed wherever it is.
     */
    private int life;

    public NaniteBladeEntity(EntityType<? extends NaniteBladeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * The direction is normalised before scaling, so only its heading matters, and every throw
     * starts at SPEED.
     */
    NaniteBladeEntity(Level level, LivingEntity owner, int tier, Vec3 from, Vec3 dir) {
        this(ModEngineer.BLADE.get(), level);
        m_5602_(owner);
        f_19804_.m_135381_(TIER, (byte) tier);
        m_146884_(from);
        this.start = from;
        m_20256_(dir.m_82541_().m_82490_(SPEED));
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(TIER, (byte) 1);
        f_19804_.m_135372_(RETURNING, false);
    }

    public int tier() {
        // Clamps out-of-range bytes, so a stored 0 reads as 1 and a stored 5 as 3.
        return Math.max(1, Math.min(3, f_19804_.m_135370_(TIER)));
    }

    public boolean returning() {
        return f_19804_.m_135370_(RETURNING);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 pos = m_20182_(), vel = m_20184_();
        if (m_9236_().f_46443_) {
            return;
        }
        life++;
        Entity ownerEntity = m_19749_();
        // Without a living player owner in this same level the blade cannot home, so it is removed
        // rather than left flying.
        if (!(ownerEntity instanceof Player player) || !player.m_6084_() || player.m_9236_() != m_9236_()
                || life > 200) {
            m_146870_();
            return;
        }
        if (start == null) {
            start = pos;
        }
        if (returning()) {
            Vec3 hand = player.m_146892_().m_82520_(0, -0.4, 0);
            Vec3 to = hand.m_82546_(pos);
            // Caught once within 1.3 of the hand point, which lies 0.4 below the value from
            // m_146892_.
            if (to.m_82553_() < 1.3) {
                m_146870_();
                m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11679_, SoundSource.PLAYERS, 0.5f, 1.8f);
                return;
            }
            // The step is the smaller of 2.1 and the remaining distance, so at 1.0 away it moves
            // exactly 1.0 and does not overshoot.
            vel = to.m_82541_().m_82490_(Math.min(SPEED * 1.4, to.m_82553_()));
            m_20256_(vel);
        } else if (pos.m_82554_(start) > RANGE[tier()]) {
            turnBack();
        }
        // On the tick turnBack runs, this step still uses the outward velocity, but returning() is
        // already true, so nothing is cut.
        Vec3 next = pos.m_82549_(vel);
        if (!returning()) {
            cutBlocks((ServerLevel) m_9236_(), player, pos, next);
        }
        sliceEntities(player, pos, next);
        // The blade moves to next even when a block refused the cut, so it may end that step
        // inside the block.
        m_146884_(next);
        if (life % 4 == 0) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 0.35f, 1.9f);
        }
    }

    /**
     * Clearing hit lets each entity struck going out be struck once more on the way back.
     */
    private void turnBack() {
        f_19804_.m_135381_(RETURNING, true);
        hit.clear();
    }

    private void cutBlocks(ServerLevel level, Player player, Vec3 from, Vec3 to) {
        // Only the first colliding block on this tick's segment is tested; fluids are ignored.
        BlockHitResult hitResult = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hitResult.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }
        BlockPos at = hitResult.m_82425_();
        BlockState state = level.m_8055_(at);
        float hard = state.m_60800_(level, at);
        // A negative hardness always refuses the cut, as do block entities and any block whose
        // m_7705_ string contains "copper".
        boolean cuttable = hard >= 0 && hard <= HARDNESS[tier()] && cuts < CUTS[tier()]
                && level.m_7702_(at) == null
                && !state.m_60734_().m_7705_().contains("copper")
                && WorldSafety.explosiveGrief(level)
                && WorldSafety.mayBreak(level, at, player);
        if (cuttable) {
            // Breaks the block with drops, crediting the player.
            level.m_46953_(at, true, player);
            cuts++;
        } else {
            // Any refusal sounds, sparks at the hit point and ends the outward leg.
            level.m_5594_(null, at, SoundEvents.f_11668_, SoundSource.BLOCKS, 0.4f, 1.9f);
            level.m_8767_(ParticleTypes.f_175830_, hitResult.m_82450_().f_82479_,
                    hitResult.m_82450_().f_82480_, hitResult.m_82450_().f_82481_, 8, 0.1, 0.1, 0.1, 0.2);
            turnBack();
        }
    }

    private void sliceEntities(Player player, Vec3 from, Vec3 to) {
        // Sweeps the bounding box along the whole step and grows it by 0.4, so a 1.5-long step
        // cannot skip past a target.
        AABB box = m_20191_().m_82369_(to.m_82546_(from)).m_82400_(0.4);
        for (Entity target : m_9236_().m_6249_(this, box,
                e -> e instanceof LivingEntity && e != player && e.m_6084_() && !hit.contains(e.m_19879_()))) {
            // Skipped puppets are not added to hit, so they are filtered again every tick.
            if (Puppets.isPuppetOf(target, player)) continue;
            hit.add(target.m_19879_());
            LivingEntity living = (LivingEntity) target;
            float dmg = DAMAGE[tier()] * (Engineering.isMachine(living) ? 1.6f : 1.0f);
            living.m_6469_(m_269291_().m_269390_(this, player), dmg);
            m_9236_().m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                    SoundEvents.f_12313_, SoundSource.PLAYERS, 0.8f, 1.5f);
            // Checked after the damage, so the award needs this very hit to kill a machine.
            if (!living.m_6084_() && Engineering.isMachine(living)
                    && player instanceof ServerPlayer sp) {
                Chronicle.award(sp, "engineer/buzzkill");
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6087_() {
        return false;
    }
}
