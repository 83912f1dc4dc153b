/*
 * Spawned lit from a copper bomb block, the entity keeps its fuse count and compressed flag in
 * synced entity data so both sides read the same values. Each tick it applies gravity, drag and a
 * ground bounce, then lowers the fuse by one. At zero it removes itself, and only on a server
 * level does it call BombJob.detonate with the igniter and the flag; the client just draws smoke
 * meanwhile. Fuse and flag go to and from save data, the igniter does not.
 */
package com.dravoro.metromanlives.bomb;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A lit copper bomb: falls and slides like primed TNT, then goes off through
 * {@link BombJob#detonate} when the fuse runs out. Fuse and variant are synced for the renderer.
 */
public class PrimedCopperBomb extends Entity {

    /**
     * The fuse counts down in ticks; the flag picks the drawn block and is passed on to the
     * detonation.
     */
    private static final EntityDataAccessor<Integer> FUSE =
            SynchedEntityData.m_135353_(PrimedCopperBomb.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> COMPRESSED =
            SynchedEntityData.m_135353_(PrimedCopperBomb.class, EntityDataSerializers.f_135035_);

    /** Default fuse, 4 s as for TNT. */
    private static final int FUSE_TICKS = 80;

    /** Whoever lit it; not saved, so a reloaded bomb credits itself. */
    @Nullable private LivingEntity owner;

    public PrimedCopperBomb(EntityType<? extends PrimedCopperBomb> type, Level level) {
        super(type, level);
    }

    public PrimedCopperBomb(Level level, double x, double y, double z,
                            @Nullable LivingEntity igniter, boolean compressed) {
        this(ModBomb.PRIMED_BOMB.get(), level);
        m_6034_(x, y, z);
        // A small random sideways hop and an upward pop, as primed TNT does.
        double a = level.f_46441_.m_188500_() * Math.PI * 2;
        // Random angle a gives a sideways push of 0.02 in total, plus 0.2 upward.
        m_20334_(-Math.sin(a) * 0.02, 0.2, -Math.cos(a) * 0.02);
        setFuse(FUSE_TICKS);
        // Previous-position fields start at the spawn point, so the first rendered frame does not
        // interpolate in from another place.
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.owner = igniter;
        this.f_19804_.m_135381_(COMPRESSED, compressed);
    }

    /**
     * Registers the defaults before the constructor body runs; the spawning constructor then
     * overwrites fuse and flag.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(FUSE, FUSE_TICKS);
        this.f_19804_.m_135372_(COMPRESSED, false);
    }

    public int getFuse() { return this.f_19804_.m_135370_(FUSE); }

    public void setFuse(int fuse) { this.f_19804_.m_135381_(FUSE, fuse); }

    public boolean compressed() { return this.f_19804_.m_135370_(COMPRESSED); }

    /** The block this bomb was lit from, for drawing. */
    public BlockState getBlockState() {
        return (compressed() ? ModBomb.COMPRESSED_COPPER_BOMB : ModBomb.COPPER_BOMB).get().m_49966_();
    }

    @Override
    public void m_8119_() {
        // Per tick: 0.04 down unless gravity is off, move, keep 98% of the speed, and on the
        // ground keep 70% sideways and reverse half the vertical speed, so landing at -0.4 bounces
        // up at 0.2.
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98));
        if (m_20096_()) m_20256_(m_20184_().m_82542_(0.7, -0.5, 0.7));

        // From 80 this reaches 0 on the 80th tick; a loaded fuse of 0 or less goes off on the next
        // tick.
        int fuse = getFuse() - 1;
        setFuse(fuse);
        if (fuse <= 0) {
            // Removed on both sides, but only a server level passes on to the blast.
            m_146870_();
            if (m_9236_() instanceof ServerLevel sl) {
                BombJob.detonate(sl, this, owner, compressed());
            }
        } else if (m_9236_().f_46443_) {
            // Smoke half a block above the bomb, each client tick while the fuse burns.
            m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.5, m_20189_(), 0, 0, 0);
        }
    }

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Fuse", getFuse());
        tag.m_128379_("Compressed", compressed());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        setFuse(tag.m_128451_("Fuse"));
        this.f_19804_.m_135381_(COMPRESSED, tag.m_128471_("Compressed"));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }
}
