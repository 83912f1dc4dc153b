/*
 * Keeps a block state as an entity that is being carried, lying loose, or flying after a throw.
 * The block state and thrown flag are synced data, so client and server read the same values. Each
 * update while ridden only resets the loose counter. An unridden, unthrown block is passed to
 * Carry.placeOrDrop on the server once it has stayed loose long enough. A thrown block adds
 * gravity, moves and slows down. On the server it then hurts living things it touches and smashes
 * on contact, collision, landing or a flight-time limit.
 */
package com.dravoro.metromanlives.carry;

import com.dravoro.metromanlives.metro.ModMetro;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A block being carried or thrown. Thrown blocks arc through the air and smash when they
 * hit a mob (damage scaled by speed and block hardness) or terrain.
 */
public class CarriedBlockEntity extends Entity {
    /**
     * Synced so the renderer on each client knows which block to draw; the default comes from the
     * data-definition method.
     */
    private static final EntityDataAccessor<BlockState> STATE =
            SynchedEntityData.m_135353_(CarriedBlockEntity.class, EntityDataSerializers.f_135034_);
    /**
     * Synced so clients switch to the flight path and the tumble animation.
     */
    private static final EntityDataAccessor<Boolean> THROWN =
            SynchedEntityData.m_135353_(CarriedBlockEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Stored as a UUID so it survives saving; it is looked up again wherever it is needed and
     * resolves to null if that player is not in the level.
     */
    @Nullable
    private UUID thrower;
    /**
     * Counted only while thrown and incremented before the client early return, so both sides
     * advance the renderer's tumble; the server also uses it for the 200-tick limit.
     */
    private int flyTicks;
    /** Consecutive ticks spent neither carried nor thrown; after a short grace it is placed or dropped. */
    private int loose;

    public CarriedBlockEntity(EntityType<? extends CarriedBlockEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Centres the entity horizontally on the source block, with its bottom at the block's base.
     */
    public CarriedBlockEntity(Level level, BlockPos from, BlockState state) {
        this(ModMetro.CARRIED_BLOCK.get(), level);
        setBlock(state);
        m_6027_(from.m_123341_() + 0.5, from.m_123342_(), from.m_123343_() + 0.5);
    }

    public BlockState block() {
        return f_19804_.m_135370_(STATE);
    }

    private void setBlock(BlockState s) {
        f_19804_.m_135381_(STATE, s);
    }

    public boolean thrown() {
        return f_19804_.m_135370_(THROWN);
    }

    public int flyTicks() {
        return flyTicks;
    }

    /** Called by Carry when a held block is launched. */
    void launch(Player by, Vec3 motion) {
        // The next update sees the thrown flag and runs the flight path, starting from this
        // velocity.
        this.thrower = by.m_20148_();
        f_19804_.m_135381_(THROWN, true);
        m_20256_(motion);
    }

    @Override
    protected void m_8097_() {
        // Both accessors must be given defaults here before block() or thrown() can read them.
        f_19804_.m_135372_(STATE, Blocks.f_50069_.m_49966_());
        f_19804_.m_135372_(THROWN, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_20159_()) { // still being carried
            // Resetting means a block that is only briefly unridden does not have loose ticks
            // piling up.
            loose = 0;
            return;
        }
        if (!thrown()) {
            // Server only; with the pre-increment, placement happens on the fourth consecutive
            // loose tick.
            if (!this.m_9236_().f_46443_ && ++loose > 3) {
                // nobody is holding it and it wasn't thrown: bring it back down
                Carry.placeOrDrop((ServerLevel) this.m_9236_(), this, this.m_20182_(), null);
            }
            // An unthrown, unridden block does not move by itself.
            return;
        }

        flyTicks++;
        // Speed and knockback direction come from this pre-gravity velocity, so the hit matches
        // the motion the block had coming into the tick.
        Vec3 before = this.m_20184_();
        this.m_20256_(before.m_82520_(0, -0.05, 0)); // a touch of gravity on top of the throw arc
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // Drag after moving: a horizontal speed of 1.0 becomes 0.985, then about 0.970 on the next
        // tick.
        this.m_20256_(this.m_20184_().m_82490_(0.985));

        // Motion runs on both sides so the display stays smooth, but hits and smashing happen only
        // on the server.
        if (this.m_9236_().f_46443_) return;

        double speed = before.m_82553_();
        Player by = thrower == null ? null : this.m_9236_().m_46003_(thrower);
        boolean hitEntity = false;
        // Box grown by 0.2 so near misses still count; the thrower, dead targets and anything
        // riding a CarryHandle are skipped.
        for (Entity e : this.m_9236_().m_45933_(this, this.m_20191_().m_82400_(0.2))) {
            if (e instanceof LivingEntity le && e != by && !(e.m_20202_() instanceof CarryHandle)
                    && le.m_6084_()) {
                // Damage is credited to the thrower when they are found, and otherwise to this
                // entity.
                le.m_6469_(by != null ? this.m_269291_().m_269075_(by) : this.m_269291_().m_269564_(this),
                        damage(speed));
                // Knockback strength is capped at 2.0; for example, speed 1.5 gives 0.9. The
                // negated horizontal velocity is passed as the direction.
                le.m_147240_(Math.min(2.0, speed * 0.6), -before.f_82479_, -before.f_82481_);
                hitEntity = true;
            }
        }
        // Besides an entity hit, this covers collision and ground flags left by the move, plus a
        // cap of 200 flight ticks.
        if (hitEntity || this.f_19862_ || this.f_19863_ || this.m_20096_() || flyTicks > 200) {
            smash((ServerLevel) this.m_9236_(), speed);
        }
    }

    /** Velocity hurts, and a harder block hits harder. */
    private float damage(double speed) {
        // Hardness is clamped to 0.3..4, so negative values become 0.3. Speed 1.5 with hardness
        // 1.5 gives 6 + 3 = 9, and the total is capped at 30.
        float hardness = Math.max(0.3f, Math.min(4f, block().m_60734_().m_155943_()));
        return (float) Math.min(30, speed * 4 + hardness * 2);
    }

    private void smash(ServerLevel level, double speed) {
        BlockState state = block();
        // Effects and splash are centred on the middle of the bounding box.
        Vec3 at = this.m_20191_().m_82399_();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                at.f_82479_, at.f_82480_, at.f_82481_, 70, 0.45, 0.45, 0.45, 0.2);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.4, 0.3, 0.4, 0.05);
        SoundType type = state.m_60827_();
        // Uses the block's own sound at 80% of its pitch.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, type.m_56775_(),
                SoundSource.BLOCKS, 1.5f, type.m_56774_() * 0.8f);

        // Measured on the pre-drag speed. The splash reaches everything within 1.5 of the box at
        // half damage, which can include a mob just hit directly.
        if (speed > 0.8) {
            // a hard throw also hurts everything close to the impact
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_11908_, SoundSource.BLOCKS, 1.2f, 0.8f);
            Player by = thrower == null ? null : level.m_46003_(thrower);
            for (LivingEntity le : level.m_45976_(LivingEntity.class,
                    this.m_20191_().m_82400_(1.5))) {
                if (le != by && le.m_6084_() && !(le.m_20202_() instanceof CarryHandle)) {
                    le.m_6469_(by != null ? this.m_269291_().m_269075_(by)
                            : this.m_269291_().m_269564_(this), damage(speed) * 0.5f);
                }
            }
        }
        // The state is passed to Block.m_49950_ at the block position holding the impact centre;
        // the entity is then removed so it smashes only once.
        Block.m_49950_(state, level, BlockPos.m_274446_(at));
        this.m_146870_();
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The block state is read through the level's block registry lookup.
        setBlock(NbtUtils.m_247651_(this.m_9236_().m_246945_(
                Registries.f_256747_), tag.m_128469_("Block")));
        f_19804_.m_135381_(THROWN, tag.m_128471_("Thrown"));
        flyTicks = tag.m_128451_("Fly");
        // Thrower is only read when the tag holds a UUID, so it otherwise stays null; loose is not
        // saved and restarts at zero.
        if (tag.m_128403_("Thrower")) thrower = tag.m_128342_("Thrower");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Block", NbtUtils.m_129202_(block()));
        tag.m_128379_("Thrown", thrown());
        tag.m_128405_("Fly", flyTicks);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
    }
}
