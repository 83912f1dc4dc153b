package com.dravoro.metromanlives.carry;

import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.metro.ModMetro;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * An invisible entity that rides the carrier and holds exactly one load.
 *
 * The carried entity rides the handle, not the player.
 */
public class CarryHandle extends Entity {
    /** Height above the carrier's head at which the load is held. */
    private static final double HANDS = 0.32;

    /**
     * Package-private flag set by Carry.
     */
    boolean releasing;

    public CarryHandle(EntityType<? extends CarryHandle> type, Level level) {
        super(type, level);
        // No-clip: the handle must not collide while following the carrier.
        this.f_19794_ = true;
    }

    public CarryHandle(Level level, Player carrier) {
        this(ModMetro.CARRY_HANDLE.get(), level);
        m_6027_(carrier.m_20185_(), carrier.m_20186_() + carrier.m_20206_(), carrier.m_20189_());
    }

    @Override
    protected void m_8097_() {
    }

    /** Tall living things (other than the Copper Mech) are carried lying flat. */
    public static boolean liesFlat(Entity e) {
        // A mob counts as tall when its height exceeds 1.2 times its width.
        return e instanceof LivingEntity && !(e instanceof CopperMechEntity)
                && e.m_20206_() > e.m_20205_() * 1.2;
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        Entity carrier = m_20202_();
        if (carrier == null) {
            super.m_19956_(passenger, move);
            return;
        }
        // Without this override the passenger would sit at the vehicle's default offset instead of
        // above the carrier's head.
        double y = carrier.m_20186_() + carrier.m_20206_() + HANDS;
        if (liesFlat(passenger)) {
            // A lying passenger is rendered turned about its middle: lower it by half the
            // difference between its height and width.
            y -= (passenger.m_20206_() - passenger.m_20205_()) * 0.5;
        }
        move.m_20372_(passenger, carrier.m_20185_(), y, carrier.m_20189_());
        if (!(passenger instanceof Player)) {
            // Non-player passengers face where the carrier faces.
            passenger.m_146922_(carrier.m_146908_());
            if (passenger instanceof LivingEntity le) {
                le.f_20883_ = carrier.m_146908_();
                le.f_20885_ = carrier.m_146908_();
            }
        }
    }

    /** Dismount the rider 1.2 blocks in front of the carrier. */
    @Override
    public Vec3 m_7688_(LivingEntity passenger) {
        Entity carrier = m_20202_();
        if (carrier == null) return super.m_7688_(passenger);
        Vec3 fwd = Vec3
                .m_82498_(0, carrier.m_146908_());
        return carrier.m_20182_().m_82549_(fwd.m_82490_(1.2));
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // Exactly one load per handle.
        return this.m_20197_().isEmpty();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Once the carrier or the load is gone, let Carry clean up the handle.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > 5 && (!m_20159_() || this.m_20197_().isEmpty())) {
            Carry.orphan(this);
        }
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
