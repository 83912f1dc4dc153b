/*
 * Keeps a netted LivingEntity pinned until the net's life runs out or its struggle count reaches
 * the required number. The target's entity id and the NetType ordinal are synced data, so clients
 * can find the target and draw shock sparks, while life, struggle, need and the anchor point exist
 * only on the server. Each server tick re-records the pairing in Traps.NETTED, calls hold to zero
 * the target's motion and snap it back to the anchor, runs the shock or dust effect, counts
 * struggles and decrements life. release discards the net, and the removal hook then strips the
 * speed modifier and the NETTED entry.
 */
package com.dravoro.metromanlives.trap;

import com.dravoro.metromanlives.darts.Knockout;
import com.dravoro.metromanlives.dust.DustCloud;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A net wrapped around a target. It pins the target in place; players break
 * free by tapping SHIFT, mobs struggle at random, and the net slips off when
 * its time runs out. Shock nets zap periodically and dust nets vent a cloud.
 */
public class NetEntity extends Entity {

    /**
     * Holds the target's network id from m_19879_. It defaults to -1 in m_8097_ until the
     * server-side constructor sets it.
     */
    private static final EntityDataAccessor<Integer> TARGET =
            SynchedEntityData.m_135353_(NetEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Stores NetType.ordinal(), which netType() turns back through NetType.byId, so reordering
     * NetType changes the meaning of stored values.
     */
    private static final EntityDataAccessor<Integer> TYPE =
            SynchedEntityData.m_135353_(NetEntity.class, EntityDataSerializers.f_135028_);

    /** Movement speed modifier that holds the target still. */
    static final UUID HOLD_ID = UUID.fromString("6d1b8f0e-2b7a-4c55-9d3e-5a1c0de7f00d");
    /**
     * Shock nets zap whenever f_19797_ is a multiple of 40, not 40 ticks after the net is applied,
     * so the first zap can come anywhere from 0 to 39 ticks in.
     */
    private static final int ZAP_EVERY = 40;
    private static final int DUST_VENT = 60; // ticks the net keeps venting dust

    private int life; // ticks until the net slips off
    private int born; // tick count when the current net was put on
    /**
     * Counts toward need. reset zeroes it, and struggle() adds to it.
     */
    private int struggle;
    /**
     * The number of struggles required to break free. progress() divides by Math.max(1, need),
     * which guards against a zero value.
     */
    private int need;
    /**
     * The anchor point, taken from the target's position at creation. Only ay ever changes
     * afterwards, lowering as the target falls, and reset leaves all three alone.
     */
    private double ax, ay, az;
    /**
     * Starting true means a player already holding SHIFT when netted must let go and press again
     * before the first struggle counts.
     */
    private boolean prevShift = true;

    /**
     * Used by the entity type's factory. It sets no target or life; the other constructor and
     * reset supply those.
     */
    public NetEntity(EntityType<? extends NetEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // no block collision
    }

    /**
     * The server-side constructor: it writes the synced id and type, puts the net and the anchor
     * at the target's position, then lets reset set life and need.
     */
    NetEntity(Level level, LivingEntity target, NetType net) {
        this(ModTraps.NET_WRAP.get(), level);
        this.f_19804_.m_135381_(TARGET, target.m_19879_());
        this.f_19804_.m_135381_(TYPE, net.ordinal());
        this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        this.ax = target.m_20185_();
        this.ay = target.m_20186_();
        this.az = target.m_20189_();
        reset(target, net);
    }

    /** Fresh, full net - used when a new card lands on an already-netted target. */
    void reset(LivingEntity target, NetType net) {
        // TYPE is rewritten so that a re-applied net of another type switches the effects and
        // colour.
        this.f_19804_.m_135381_(TYPE, net.ordinal());
        // Metro Man targets use the NetType's mmTicks and mmStruggles instead of ticks and
        // struggles.
        boolean mm = Traps.isMetroMan(target);
        this.life = mm ? net.mmTicks : net.ticks;
        this.need = mm ? net.mmStruggles : net.struggles;
        this.struggle = 0;
        // Resetting born means a re-applied dust net vents again for a full DUST_VENT window.
        this.born = this.f_19797_;
    }

    public NetType netType() {
        return NetType.byId(this.f_19804_.m_135370_(TYPE));
    }

    /**
     * Resolves the synced id on every call. It returns null when no entity has that id or when the
     * entity is not a LivingEntity.
     */
    @Nullable
    public LivingEntity target() {
        if (this.m_9236_() == null)
            return null;
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET)) instanceof LivingEntity l ? l
                : null;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(TARGET, -1);
        this.f_19804_.m_135372_(TYPE, 0);
    }

    /**
     * Wraps the target with a 0.15 margin. For example, a target 0.6 wide and 1.8 tall gives r =
     * 0.45, a box 0.9 across, running from y - 0.05 to y + 1.95.
     */
    @Override
    protected AABB m_142242_() {
        // The f_19804_ null check keeps target() from running while the synced data is not yet
        // assigned.
        LivingEntity t = this.f_19804_ == null ? null : target();
        if (t == null)
            return super.m_142242_();
        double r = t.m_20205_() / 2.0F + 0.15D;
        return new AABB(m_20185_() - r, m_20186_() - 0.05D, m_20189_() - r,
                m_20185_() + r, m_20186_() + t.m_20206_() + 0.15D, m_20189_() + r);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LivingEntity t = target();
        // A missing, dead or removed target ends the net, but only on the server and only after
        // f_19797_ passes 2.
        if (t == null || !t.m_6084_() || t.m_213877_()) {
            if (!this.m_9236_().f_46443_ && this.f_19797_ > 2)
                this.m_146870_();
            return;
        }
        // Runs on both sides, so the net's position tracks the target each tick.
        this.m_6034_(t.m_20185_(), t.m_20186_(), t.m_20189_());
        // On the client, a shock net draws a spark on about one tick in four, then returns before
        // any of the server logic.
        if (this.m_9236_().f_46443_) {
            if (netType() == NetType.SHOCK && this.f_19796_.m_188503_(4) == 0)
                this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                        t.m_20208_(0.8D), t.m_20187_(), t.m_20262_(0.8D), 0, 0, 0);
            return;
        }
        // Only the server reaches this point, because the client branch above always returns.
        ServerLevel sl = (ServerLevel) this.m_9236_();
        // The entry is written every tick, mapping the target's UUID to this net's id.
        Traps.NETTED.put(t.m_20148_(), this.m_19879_());

        hold(t);
        if (Traps.isMetroMan(t) && t instanceof ServerPlayer sp)
            Traps.cutFlight(sp, 8);

        switch (netType()) {
            case SHOCK -> {
                if (this.f_19797_ % ZAP_EVERY == 0)
                    zap(sl, t);
            }
            case DUST -> { // vents dust only during the first DUST_VENT ticks
                if (this.f_19797_ - this.born < DUST_VENT)
                    DustCloud.burst(sl, t.m_20182_().m_82520_(0, t.m_20206_() * 0.6D, 0), 4, 0.16D);
            }
            default -> {
            }
        }

        // Only a press counts as a struggle: SHIFT held now but not on the previous tick. The
        // progress bar is re-sent every 5 ticks.
        if (t instanceof ServerPlayer sp) {
            boolean shift = sp.m_6144_();
            if (shift && !this.prevShift)
                struggle(sl, t, 1);
            this.prevShift = shift;
            if (this.f_19797_ % 5 == 0)
                sp.m_5661_(progress(), true);
        } else if (this.f_19797_ % 20 == 0 && this.f_19796_.m_188503_(3) == 0) {
            struggle(sl, t, 1); // mobs struggle at random
        }

        // The removal check stops a net already released by a struggle this tick from being
        // released a second time.
        if (!m_213877_() && --this.life <= 0)
            release(sl, t, false);
    }

    /**
     * MULTIPLY_TOTAL with -1.0 scales movement speed by (1 - 1) = 0. The HOLD_ID check keeps the
     * same modifier from being added again on later ticks.
     */
    private void hold(LivingEntity t) {
        AttributeInstance ms = t.m_21051_(Attributes.f_22279_);
        if (ms != null && ms.m_22111_(HOLD_ID) == null)
            ms.m_22118_(new AttributeModifier(HOLD_ID, "Copper net", -1.0D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        if (t instanceof Mob m)
            m.m_21573_().m_26573_();
        if (t instanceof ServerPlayer sp && sp.m_21255_())
            sp.m_36321_(); // netted players stop gliding
        // no horizontal or upward motion; anchor nets also drag airborne targets down
        double y = Math.min(0.0D, t.m_20184_().f_82480_);
        if (netType() == NetType.ANCHOR && !t.m_20096_() && !t.m_20069_())
            y = Math.min(y, -1.2D);
        t.m_20334_(0.0D, y, 0.0D);
        t.f_19864_ = true;

        // follow the target down, but pull it back if it drifts sideways or rises
        if (t.m_20186_() < this.ay)
            this.ay = t.m_20186_();
        // 0.09 is 0.3 squared, so drifting more than 0.3 sideways, or rising more than 0.5 above
        // ay, teleports the target back to the anchor. Players keep their current rotation.
        double dx = t.m_20185_() - this.ax, dz = t.m_20189_() - this.az;
        if (dx * dx + dz * dz > 0.09D || t.m_20186_() > this.ay + 0.5D) {
            if (t instanceof ServerPlayer sp)
                sp.f_8906_.m_9774_(this.ax, this.ay, this.az, sp.m_146908_(), sp.m_146909_());
            else
                t.m_6021_(this.ax, this.ay, this.az);
        }
    }

    /**
     * Metro Man players take Knockout.shrapnelHit(sp, 2, 1); any other target takes 2.0 damage
     * from the source given by m_269548_().
     */
    private void zap(ServerLevel sl, LivingEntity t) {
        sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(),
                SoundEvents.f_11697_, SoundSource.PLAYERS, 0.4F, 0.5F);
        sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(),
                SoundEvents.f_12089_, SoundSource.PLAYERS, 0.35F, 1.8F);
        sl.m_8767_(ParticleTypes.f_175830_, t.m_20185_(),
                t.m_20186_() + t.m_20206_() / 2.0F, t.m_20189_(), 30,
                t.m_20205_() / 2.0F, t.m_20206_() / 2.0F, t.m_20205_() / 2.0F, 0.3D);
        if (t instanceof ServerPlayer sp && Traps.isMetroMan(sp))
            Knockout.shrapnelHit(sp, 2, 1);
        else
            t.m_6469_(t.m_269291_().m_269548_(), 2.0F);
    }

    /**
     * Shared by the SHIFT presses, mob struggles and snip. Each call plays a sound with pitch from
     * 0.7 to 1.2 and burns Metro Man players, and the net releases once struggle reaches need.
     */
    void struggle(ServerLevel sl, LivingEntity t, int amount) {
        this.struggle += amount;
        sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(),
                SoundEvents.f_11746_, SoundSource.PLAYERS, 0.9F, 0.7F + this.f_19796_.m_188501_() * 0.5F);
        if (t instanceof ServerPlayer sp && Traps.isMetroMan(sp))
            Traps.burn(sp, 150, 0);
        if (this.struggle >= this.need)
            release(sl, t, true);
    }

    void snip(ServerLevel sl, LivingEntity t) {
        sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(),
                SoundEvents.f_12344_, SoundSource.PLAYERS, 1.0F, 0.8F);
        // (need + 2) / 3 rounds a third of need up. For example, need 7 gives 3, need 1 gives 1,
        // and need 0 gives 0, which the max raises to 1.
        struggle(sl, t, Math.max(1, (this.need + 2) / 3)); // a third of the needed struggles
    }

    /**
     * broke is true when the net is torn free, which plays a burst of net-item particles, and
     * false when it slips off. Either way the net is discarded, which triggers the removal hook.
     */
    private void release(ServerLevel sl, LivingEntity t, boolean broke) {
        if (broke) {
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(),
                    SoundEvents.f_11794_, SoundSource.PLAYERS, 1.0F, 0.8F);
            sl.m_8767_(new ItemParticleOption(
                            ParticleTypes.f_123752_,
                            new ItemStack(ModTraps.net(netType()))),
                    t.m_20185_(), t.m_20186_() + t.m_20206_() / 2.0F, t.m_20189_(), 30,
                    t.m_20205_() / 2.0F, t.m_20206_() / 2.0F, t.m_20205_() / 2.0F, 0.1D);
        } else {
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(),
                    SoundEvents.f_11743_, SoundSource.PLAYERS, 0.8F, 1.0F);
        }
        if (t instanceof ServerPlayer sp)
            sp.m_5661_(Component
                    .m_237113_(broke ? "You tore free of the net!" : "The net slipped off.")
                    .m_130940_(ChatFormatting.GOLD), true);
        this.m_146870_();
    }

    private Component progress() {
        int cells = 10;
        // The bar fills in proportion to the struggles. For example, struggle 3 with need 7 gives
        // 30 / 7 = 4 of 10 cells filled, and the min caps the bar at 10.
        int filled = Math.min(cells, this.struggle * cells / Math.max(1, this.need));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells; i++)
            sb.append(i < filled ? '\u25A0' : '\u25A1');
        return Component.m_237113_("NETTED! ")
                .m_130940_(ChatFormatting.RED)
                .m_7220_(Component.m_237113_(sb.toString())
                        .m_130938_(s -> s.m_178520_(netType().color)))
                .m_7220_(Component.m_237113_(
                                "  mash SHIFT").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Runs for every removal reason. The two-argument remove deletes the NETTED entry only while
     * it still maps to this net's id, so a newer net's entry survives.
     */
    @Override
    public void m_142687_(Entity.RemovalReason why) {
        LivingEntity t = target();
        if (t != null && !this.m_9236_().f_46443_) {
            AttributeInstance ms = t.m_21051_(Attributes.f_22279_);
            if (ms != null)
                ms.m_22120_(HOLD_ID);
            Traps.NETTED.remove(t.m_20148_(), this.m_19879_());
        }
        super.m_142687_(why);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6128_() {
        return true;
    }

    public boolean m_142391_() {
        return false;
    }

    /**
     * Both tag methods are empty, so life, struggle, need, born and the anchor are never written
     * to or read from a tag.
     */
    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    /**
     * Clients build the net from a plain ClientboundAddEntityPacket; the target and type reach
     * them through the synced TARGET and TYPE values.
     */
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
