/*
 * Gives a station one way to reach a mech's upgrades, charge, health and effect points, whether
 * the mech is a standing entity or a folded block. Callers get a link from find, which prefers the
 * nearest standing mech in a box around the station and otherwise falls back to the nearest folded
 * mech block. Standing and Folded each hold one backing object and pass every call to it. Each
 * subclass builds its own weld points and centre from its mech's geometry. Callers should check
 * stillHere before each use, because the mech can move away, fold or be removed after the link is
 * made.
 */
package com.dravoro.metromanlives.station;

import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.FoldedMechBlockEntity;
import com.dravoro.metromanlives.mech.MechUpgrades;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The station's view of a mech, whether it is standing as an entity or
 * folded into a block: both expose the same upgrades, charge and health.
 */
public abstract class MechLink {
    /** Horizontal search radius for a standing mech around the station. */
    public static final double DOCK_RANGE = 6.5;
    /** Horizontal search radius for a folded mech block around the station. */
    static final int FOLDED_RANGE = 3;

    public abstract MechUpgrades upgrades();

    public abstract void setUpgrades(MechUpgrades up);

    public abstract int charge();

    public abstract int maxCharge();

    /**
     * Returns whatever the backing mech's own addCharge returns.
     */
    public abstract int addCharge(int amount);

    public abstract void setCharge(int amount);

    public abstract float health();

    public abstract float maxHealth();

    public abstract void repair(float hp);

    /** A point on the mech for weld effects, picked by the given seed. */
    public abstract Vec3 weldPoint(int index);

    public abstract Vec3 center();

    public abstract boolean stillHere(Level level);

    /** The standing mech's entity id, or -1 when folded. */
    public abstract int entityId();

    /** The owner's id, if known. */
    @Nullable
    public UUID owner() {
        // Standing and Folded both override this with their mech's owner id.
        return null;
    }

    public boolean folded() {
        // Folded always returns -1 and Standing returns the entity's id, so this tells the two
        // cases apart without a type check.
        return entityId() < 0;
    }

    /** The nearest standing mech near the station, else the nearest folded one, if any. */
    @Nullable
    public static MechLink find(Level level, BlockPos station) {
        // The point at the station's position that candidate mechs are ranked against by squared
        // distance.
        Vec3 c = Vec3.m_82512_(station);
        // The box reaches DOCK_RANGE out on each side horizontally and 4 blocks up and down. The
        // filter keeps only alive mechs that carry no rider and are not folding, the same test
        // Standing.stillHere repeats later.
        CopperMechEntity near = level.m_6443_(CopperMechEntity.class,
                new AABB(station).m_82377_(DOCK_RANGE, 4, DOCK_RANGE),
                m -> m.m_6084_() && !m.m_20160_() && !m.isFolding()).stream()
                .min(Comparator.comparingDouble(m -> m.m_20238_(c))).orElse(null);
        if (near != null) return new Standing(near);
        BlockPos best = null;
        for (BlockPos p : BlockPos.m_121940_(
                station.m_7918_(-FOLDED_RANGE, -2, -FOLDED_RANGE),
                station.m_7918_(FOLDED_RANGE, 2, FOLDED_RANGE))) {
            // Scans a 7 x 5 x 7 block cube, FOLDED_RANGE out horizontally and 2 up and down, and
            // keeps the folded mech block closest to the station.
            if (level.m_7702_(p) instanceof FoldedMechBlockEntity
                    && (best == null || p.m_123331_(station) < best.m_123331_(station)))
                best = p.m_7949_();
        }
        // Looks the block entity up again to get a typed reference for the Folded link.
        return best != null && level.m_7702_(best) instanceof FoldedMechBlockEntity be
                ? new Folded(be) : null;
    }

    static final class Standing extends MechLink {
        final CopperMechEntity mech;

        Standing(CopperMechEntity mech) { this.mech = mech; }

        @Override public MechUpgrades upgrades() { return mech.getUpgrades(); }
        @Override public void setUpgrades(MechUpgrades u) { mech.setUpgrades(u); }
        @Override public int charge() { return mech.getCharge(); }
        @Override public int maxCharge() { return mech.getMaxCharge(); }
        @Override public int addCharge(int a) { return mech.addCharge(a); }
        @Override public void setCharge(int a) { mech.setCharge(a); }
        @Override public float health() { return mech.m_21223_(); }
        @Override public float maxHealth() { return mech.m_21233_(); }
        @Override public UUID owner() { return mech.getOwnerId(); }
        @Override public void repair(float hp) { mech.repair(hp); }

        @Override public Vec3 weldPoint(int i) {
            // in the garage: weld the frame's joints, in gantry space
            // (+6 up, -8 back), carried out to world space.
            if (mech.inGarage() && mech.serviceLevel() > 0.05F) {
                GarageAnim g = new GarageAnim(mech.serviceLevel());
                Vector3f[] parts = {
                        g.shoulder(-1), g.collar(), g.shoulder(1),
                        g.knee(-1), g.hips(), g.knee(1)};
                // floorMod keeps negative seeds in range: seed -1 picks index 5, the right knee.
                Vector3f p = parts[Math.floorMod(i, parts.length)];
                // Moves the joint into the gantry frame before it is turned with the body rotation
                // and placed at the mech's position.
                p.add(0, 6, -8);
                return GarageAnim.toWorld(mech.m_20182_(), mech.f_20883_, p);
            }
            // spots on the hull: width fraction, height fraction.
            double[][] spots = {{0.55, 0.78}, {-0.55, 0.78}, {0.0, 0.62},
                    {0.35, 0.42}, {-0.35, 0.42}, {0.3, 0.2}, {-0.3, 0.2}};
            double[] s = spots[Math.floorMod(i, spots.length)];
            // Turns the mech's yaw from degrees into radians.
            float yaw = mech.m_146908_() * 0.017453292F;
            double cos = Math.cos(yaw), sin = Math.sin(yaw);
            double w = mech.m_20205_() * 0.5;
            double side = s[0] * w;
            // With width 2, w is 1, so a spot sits 0.35 in front of the mech's position and s[0]
            // to the side. For seed 2 ({0.0, 0.62}) at yaw 0 that gives (0, 0.62 x height, 0.35).
            double front = 0.35 * w;
            return mech.m_20182_().m_82520_(
                    cos * side - sin * front, mech.m_20206_() * s[1],
                    sin * side + cos * front);
        }

        @Override public Vec3 center() {
            // The centre is taken at 55% of the mech's height, straight above its position.
            return mech.m_20182_().m_82520_(0, mech.m_20206_() * 0.55, 0);
        }

        @Override public boolean stillHere(Level level) {
            return mech.m_6084_() && !mech.m_20160_() && !mech.isFolding() && mech.m_9236_() == level;
        }

        @Override public int entityId() { return mech.m_19879_(); }
    }

    static final class Folded extends MechLink {
        final FoldedMechBlockEntity be;

        Folded(FoldedMechBlockEntity be) { this.be = be; }

        @Override public MechUpgrades upgrades() { return be.getUpgrades(); }
        @Override public void setUpgrades(MechUpgrades u) { be.setUpgrades(u); }
        @Override public int charge() { return be.getCharge(); }
        @Override public int maxCharge() { return be.getMaxCharge(); }
        @Override public int addCharge(int a) { return be.addCharge(a); }
        @Override public void setCharge(int a) { be.setCharge(a); }
        @Override public float health() { return be.getHealth(); }
        @Override public float maxHealth() { return be.getMaxHealth(); }
        @Override public UUID owner() { return be.getOwnerId(); }
        @Override public void repair(float hp) { be.repair(hp); }

        @Override public Vec3 weldPoint(int i) {
            // Cycles through the heights 0.3, 0.7, 1.1 and 1.5 above the block. The side
            // alternates with the seed's parity, so seed -1 lands at -0.45.
            double y = 0.3 + Math.floorMod(i, 4) * 0.4;
            double side = (i & 1) == 0 ? 0.45 : -0.45;
            return Vec3.m_82539_(be.m_58899_()).m_82520_(side, y, 0);
        }

        @Override public Vec3 center() {
            return Vec3.m_82539_(be.m_58899_()).m_82520_(0, 1, 0);
        }

        @Override public boolean stillHere(Level level) {
            // True only while this same block entity is still the one at its position and has not
            // been removed.
            return !be.m_58901_() && level.m_7702_(be.m_58899_()) == be;
        }

        @Override public int entityId() { return -1; }
    }
}
