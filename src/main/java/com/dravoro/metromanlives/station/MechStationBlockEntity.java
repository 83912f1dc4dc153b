package com.dravoro.metromanlives.station;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.FoldedMechBlockEntity;
import com.dravoro.metromanlives.mech.MechUpgrades;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Block entity of the Mech Station: the fuel/cell/output inventory, the internal
 * FE buffer (fed by a lightning rod, the fuel slot and external energy), mech
 * charging and the repair drone, and the slow job queue that crafts items and
 * fits upgrades. When built out into a garage it also takes a parked mech in,
 * tears it down for service and rolls it back out.
 */
public class MechStationBlockEntity extends BlockEntity implements MenuProvider, WorldlyContainer {

    // ---- inventory ----
    public static final int FUEL = 0, CELL = 1, OUTPUT = 2, SLOTS = 3;

    // ---- energy ----
    public static final int CAPACITY = 1_000_000;
    public static final int MAX_INPUT = 20_000;
    public static final int FE_PER_CHARGE = 20; // FE used to put one charge into a mech / cell
    public static final int CHARGE_RATE = 40; // max charge added per tick
    public static final int FE_PER_BURN_TICK = 40; // generator output while burning a fuel item
    public static final int FE_REDSTONE = 4000, FE_REDSTONE_BLOCK = 36000, FE_LIGHTNING = 250_000;
    public static final float REPAIR_RATE = 0.25F;
    public static final int FE_PER_ARMOR = 400; // FE per point of hull repaired
    // job states (shown in the menu)
    public static final int STATE_IDLE = 0, STATE_RUNNING = 1, STATE_NO_POWER = 2, STATE_NO_MECH = 3, STATE_BLOCKED = 4;
    // drone status reported to the menu
    public static final int DRONE_DOCKED = 0, DRONE_FLYING = 1, DRONE_WELDING = 2;
    // status flags reported to the menu
    public static final int FLAG_CHARGING = 1, FLAG_REPAIRING = 2, FLAG_STRIKE = 4, FLAG_ROD = 8;

    // ---- garage: the long service sequence ----
    public static final int BAY_EMPTY = 0, BAY_OPENING = 1, BAY_TOW_IN = 2, BAY_CLOSING = 3,
            BAY_TEARDOWN = 4, BAY_SERVICE = 5, BAY_REASSEMBLE = 6, BAY_OPENING_OUT = 7,
            BAY_ROLL_OUT = 8, BAY_CLOSING_OUT = 9;
    /** Door-panel travel at one tick per tick: 32 ticks = 1.6 s to fully open. */
    public static final int DOOR_TICKS = 32;
    static final double TOW_SPEED = 0.065; // blocks/tick the tracks drag a mech at
    static final float TURN_SPEED = 5F; // deg/tick the bay aligns it with the bed
    static final int PARK_TICKS = 30; // stillness required before a parked mech is claimed
    public static final int SLED_OUT_TICKS = 40;
    // ---- inventory ----
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);

    // ---- energy ----
    public final Energy energy = new Energy();
    /**
     * Hands out this block entity's own buffer; invalidateCaps() invalidates it so holders drop
     * the reference once the block entity goes away.
     */
    private final LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> energy);

    // ---- fuel burning ----
    private int burn, burnTotal;

    // ---- job queue (slow craft / install, driven by the station's own FE) ----
    @Nullable
    private ResourceLocation jobId;
    private int jobProgress, jobTotal;
    private int jobState; // 0 idle,1 run,2 nopower,3 nomech,4 outfull
    /** The items taken from the player's inventory for the running job. */
    private final List<ItemStack> jobItems = new ArrayList<>();

    // ---- repair drone ----
    @Nullable
    private UUID droneId;

    // ---- lightning-rod behaviour ----
    private boolean rodWasPowered;
    private int strikeFlash;

    // ---- mech charging ----
    private int chargeHold;

    // ---- scan cache ----
    @Nullable
    private MechLink docked;
    private int flags; // FLAG_* (reported to the menu)

    // ---- garage sequence (server-only) ----
    private int bay = BAY_EMPTY;
    private int bayTicks;
    @Nullable
    private UUID bayMech;
    private double bayS, bayD, bayY; // the mech's pose in garage-local coordinates
    private float bayYaw;
    private float service; // 0 whole -> 1 torn apart
    private int bayLost;
    @Nullable
    private UUID released; // mech just rolled out, not to be claimed again straight away
    @Nullable
    private UUID candidate; private int candidateTicks;

    // ---- door panels: 32 ticks to fully open ----
    private int doorTicks;
    private boolean doorWant;

    // ---- synced to the client ----
    public boolean droneOut;
    public int dockedEntity = -1;
    @Nullable
    public BlockPos dockedBlock;
    public boolean charging;

    // ---- client-synced garage state ----
    public int bayC, bayTicksC;
    public int bayEntity = -1; // entity id of the mech in the bay, so the client can find it
    public boolean doorWantC;
    /** Door panel position 0 (closed) .. 1 (open) and the last-render copy, for interpolation. */
    public float door, doorO;
    /** Micro-bot swarm fraction (0 docked .. 1 on the frame) and its last-rendered copy. */
    public float swarm, swarmO;
    /** Repairs the mech part by part during the service phase. */
    private final BayRepair partRepair = new BayRepair();

    // ---- client-only ----
    public float glow, glowO;
    public int clientTicks;
    public MechStationBlockEntity(BlockPos pos, BlockState state) {
        super(ModStation.STATION_BE.get(), pos, state);
    }

    // ---- energy -----------------------------------------------------------------

    /** Internal FE buffer. External insertion is capped at {@link #MAX_INPUT}; nothing can be extracted. */
    public class Energy extends EnergyStorage {
        Energy() {
            super(CAPACITY, MAX_INPUT, 0);
        }

        @Override
        public int receiveEnergy(int max, boolean simulate) {
            // Only a real, non-zero insertion marks the block dirty; simulated probes from cables
            // leave the save state alone.
            final int r = super.receiveEnergy(max, simulate);
            if (r > 0 && !simulate)
                m_6596_();
            return r;
        }

        /**
         * Internal sources (lightning, redstone, burning) bypass MAX_INPUT and are only clamped to
         * capacity; negative amounts are treated as zero.
         */
        void add(int fe) {
            energy = Math.min(capacity, energy + Math.max(0, fe));
            m_6596_();
        }

        /**
         * All-or-nothing: with too little stored nothing is taken and false comes back, so callers
         * can pause instead of running on partial power.
         */
        public boolean use(int fe) {
            if (energy < fe)
                return false;
            energy -= fe;
            return true;
        }

        /**
         * Used on load, clamped to 0..capacity so a hand-edited or out-of-range tag cannot
         * overfill the buffer.
         */
        void set(int fe) {
            energy = Mth.m_14045_(fe, 0, capacity);
        }
    }

    // ---- container sync (menu <-> client) ---------------------------------------

    /**
     * Flat ints shared with the menu for the GUI: energy and charge are split into
     * 16-bit halves, and the docked mech's health readouts are scaled by 10 to ride
     * along as integers.
     */
    public final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int i) {
            final MechLink m = docked;
            return switch (i) {
                // Container data only syncs 16 bits per slot reliably, so 32-bit values ride as
                // two halves; e.g. 1_000_000 FE is sent as 16960 low and 15 high.
                case 0 -> energy.getEnergyStored() & 0xFFFF;
                case 1 -> energy.getEnergyStored() >>> 16;
                case 2 -> burn;
                case 3 -> burnTotal;
                // Shifted by one so 0 means no job; a job whose id is missing from the sorted
                // recipe list also reads as 0.
                case 4 -> jobIndex() + 1; // 0 = none
                case 5 -> jobProgress;
                case 6 -> jobTotal;
                case 7 -> jobState;
                // 0 = nothing docked, 1 = standing mech, 2 = folded mech block.
                case 8 -> m == null ? 0 : (m.folded() ? 2 : 1);
                // Entity id plus one so 0 can stand for none; split into halves like the energy.
                case 9 -> m == null ? 0 : (m.entityId() + 1) & 0xFFFF;
                case 10 -> m == null ? 0 : (m.entityId() + 1) >>> 16;
                // Tenths of a point, e.g. 17.25 health reads as 173.
                case 11 -> m == null ? 0 : Math.round(m.health() * 10);
                case 12 -> m == null ? 0 : Math.round(m.maxHealth() * 10);
                case 13 -> m == null ? 0 : m.charge() & 0xFFFF;
                case 14 -> m == null ? 0 : m.charge() >>> 16;
                case 15 -> m == null ? 0 : m.maxCharge() & 0xFFFF;
                case 16 -> m == null ? 0 : m.maxCharge() >>> 16;
                case 17 -> m == null ? 0 : packUpgrades(m.upgrades());
                case 18 -> droneState();
                case 19 -> flags;
                // Zero when the station is not a garage, otherwise the bay phase plus one.
                case 20 -> garage() ? bay + 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int i, int value) {}

        @Override
        public int m_6499_() { return 21; }
    };

    public static final double CRADLE_S = 1.55;
    public static final double CRADLE_D = 3.5;
    public static final double CRADLE_Y = 1.15;

    /** Packs the fitted modules into one int for the menu. */
    static int packUpgrades(MechUpgrades u) {
        // Layout: bits 0-1 the low module bits, bits 2-3 battery, 4-5 pod, 8-11 right arm, 12-15
        // left arm, bit 6 and bit 7 the two flag modules; fields wider than their slot would
        // overlap the next one.
        return (u.modules & 0b11)
                | (u.battery << 2) | (u.pod << 4)
                | (u.rightArm << 8) | (u.leftArm << 12)
                | ((u.has(MechUpgrades.SLAM) ? 1 << 6 : 0) | (u.has(MechUpgrades.GRIP) ? 1 << 7 : 0));
    }

    /** The module item a given module id corresponds to (for refunding replaced modules). */
    public static ItemStack moduleItem(int mod) {
        // Only arm and pod modules map to an item; anything else refunds nothing.
        final String part = MechUpgrades.armOf(mod) > 0 ? "_arm" : MechUpgrades.podOf(mod) > 0 ? "_pod" : null;
        if (part == null)
            return ItemStack.f_41583_;
        for (int i = 0; i < MechUpgrades.MODULES.length; i++) {
            if (MechUpgrades.MODULES[i] == mod) {
                final Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(
                        "metromanlives", "mech_" + MechUpgrades.MODULE_IDS[i] + part));
                // An unregistered name comes back as air from the registry, so both null and air
                // are treated as no item.
                return it == null || it == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(it);
            }
        }
        return ItemStack.f_41583_;
    }

    /** Which module bits in 'before' are NOT in 'after' (i.e. replaced). */
    public static int replacedBy(MechUpgrades before, int mod) {
        // The bits that were set before but are cleared once the new module is applied; the new
        // module's own bit never counts as replaced.
        return before.modules & ~before.with(mod).modules;
    }

    /** Index of the running job within the sorted recipe list, or -1. */
    private int jobIndex() {
        if (jobId == null || f_58857_ == null)
            return -1;
        // Index must be computed against the same sorted order the menu uses, or the GUI would
        // highlight the wrong recipe.
        final List<StationRecipe> all = StationRecipe.sorted(f_58857_.m_7465_());
        for (int i = 0; i < all.size(); i++)
            if (all.get(i).m_6423_().equals(jobId))
                return i;
        return -1;
    }

    @Nullable
    private StationRecipe job() {
        if (jobId == null || f_58857_ == null)
            return null;
        // A recipe id that now resolves to something else (or nothing, after a datapack reload)
        // gives null, which makes the server tick refund the job.
        return f_58857_.m_7465_().m_44043_(jobId).filter(r -> r instanceof StationRecipe)
                .map(r -> (StationRecipe) r).orElse(null);
    }

    // ---- server tick ------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, MechStationBlockEntity be) {
        be.tickServer((ServerLevel) level);
    }

    private void tickServer(ServerLevel level) {
        int f = 0;
        // Power comes first so energy gained this tick is available to jobs and charging below.
        tickPower(level);
        if (garage())
            tickGarage(level);
        // detect a parked mech about every 10 ticks, or straight away if the known
        // one is gone or the garage now holds a different one. In garage mode the
        // docked mech comes from the bay instead of a scan.
        if (level.m_46467_() % 10 == 0 || (docked != null && !docked.stillHere(level))
                || garage() && !sameMech(garageLink(level), docked)) {
            // In garage mode only the bay decides what is docked; a plain scan would pick up mechs
            // moving through the yard.
            final MechLink now = garage() ? garageLink(level) : MechLink.find(level, f_58858_);
            // Comparison is by identity of the mech or folded block, so a fresh wrapper around the
            // same mech does not re-announce the dock.
            if (!sameMech(now, docked)) {
                docked = now;
                syncToClient();
                if (now != null)
                    announceDock(level, now);
            }
        }

        // 1. jobs
        final StationRecipe job = job(); if (jobId != null && job == null) refundJob(null); if (job != null) tickJob(level, job);
        // 2. mech recharge
        boolean charged = false;
        if (docked != null && docked.charge() < docked.maxCharge()) {
            // At most CHARGE_RATE per tick, e.g. 40 charge costs 800 FE at FE_PER_CHARGE 20.
            final int want = Math.min(CHARGE_RATE, docked.maxCharge() - docked.charge());
            // Limited to what the buffer can pay for, so charging never drives energy negative.
            final int got = Math.min(want, energy.getEnergyStored() / FE_PER_CHARGE);
            if (got > 0) {
                final int added = docked.addCharge(got);
                // Billed for what the mech actually accepted, not what was offered.
                energy.use(added * FE_PER_CHARGE);
                charged = added > 0;
            }
        }
        // 2b. the battery cell in the cell slot
        final ItemStack batt = items.get(CELL);
        if (batt.m_41720_() instanceof MechCellItem cell && MechCellItem.charge(batt) < cell.capacity()) {
            final int cur = MechCellItem.charge(batt);
            final int want = Math.min(CHARGE_RATE, cell.capacity() - cur);
            // The cell is charged after the mech and shares the same buffer, so a docked mech gets
            // priority each tick.
            final int got = Math.min(want, energy.getEnergyStored() / FE_PER_CHARGE);
            if (got > 0) {
                MechCellItem.setCharge(batt, cur + got);
                energy.use(got * FE_PER_CHARGE);
            }
        }
        if (charged) {
            // Holds the charging flag for 20 ticks after the last charge, so the glow and sound do
            // not flicker when a tick adds nothing.
            chargeHold = 20;
        } else if (chargeHold > 0) {
            chargeHold--;
        }
        if (chargeHold > 0) {
            f |= FLAG_CHARGING;
            if (level.m_46467_() % 30 == 0)
                level.m_5594_(null, f_58858_, SoundEvents.f_11737_, SoundSource.BLOCKS, 0.25F, 1.8F);
        }
        // 3. repair drone -- launched when the mech is hurt or a job is running
        final boolean repairing = docked != null && docked.health() < docked.maxHealth() - 0.01F
                && energy.getEnergyStored() >= FE_PER_ARMOR;
        // Paused jobs (no power, no mech, output full) do not launch the drone.
        final boolean jobDrone = job != null && jobState == STATE_RUNNING;
        final boolean needDrone = repairing || jobDrone;
        RepairDroneEntity drone = drone(level);
        if (needDrone && drone == null) {
            // The id is kept rather than the entity, so the drone is looked up again each tick and
            // survives chunk reloads.
            drone = RepairDroneEntity.launch(level, this);
            droneId = drone.m_20148_();
            droneOut = true;
            syncToClient();
        }
        if (drone != null) {
            // a running job takes the drone first; upgrade jobs send it to the mech
            if (job != null && jobState == STATE_RUNNING) {
                // Upgrade jobs (category 1) aim the drone at the docked mech; item jobs give it no
                // target.
                drone.assign(job.category == StationRecipe.UPGRADE ? docked : null);
            } else if (repairing) {
                drone.assign(docked); // mech hurt: go weld it
            } else {
                drone.sendHome(); // nothing to do
            }
            // repair only while the drone is welding the docked mech, paid from the FE buffer
            if (repairing && drone.isWelding() && drone.target() == docked) {
                final float amt = Math.min(REPAIR_RATE, docked.maxHealth() - docked.health());
                // At least 1 FE per weld; a full 0.25 step at 400 FE per point costs 100 FE.
                final int cost = Math.max(1, Math.round(amt * FE_PER_ARMOR));
                if (energy.use(cost)) {
                    docked.repair(amt);
                    f |= FLAG_REPAIRING;
                }
            }
        } else if (droneOut) {
            droneOut = false;
            droneId = null;
            syncToClient();
        }
        // 4. lightning rod cues
        if (strikeFlash > 0) {
            strikeFlash--;
            f |= FLAG_STRIKE;
        }
        // Looks at the same block tickPower reads, so the menu shows whether strikes can arrive.
        if (level.m_8055_(rodPos()).m_60734_() instanceof LightningRodBlock)
            f |= FLAG_ROD;
        // Flags are rebuilt from zero each tick; nothing carries over except through chargeHold
        // and strikeFlash.
        flags = f;
        // sync the charging state to the client whenever it changes
        final boolean nowCharging = (flags & FLAG_CHARGING) != 0;
        if (nowCharging != charging) {
            charging = nowCharging;
            syncToClient();
        }
        // periodic save so energy spent by charging and jobs is persisted
        if (level.m_46467_() % 20 == 0)
            m_6596_();
    }

    // ---- garage: capability, pose, sequence -------------------------------------

    /** True when the block state says the garage has been built around the station. */
    public boolean garage() {
        final BlockState s = m_58900_();
        // Only block states that carry the GARAGE property can be a garage.
        return s.m_61138_(MechStationBlock.GARAGE)
                && s.m_61143_(MechStationBlock.GARAGE);
    }

    /** The direction the station faces, NORTH if the state has none. */
    public Direction facing() {
        final BlockState s = m_58900_();
        return s.m_61138_(MechStationBlock.FACING)
                ? s.m_61143_(MechStationBlock.FACING)
                : Direction.NORTH;
    }

    /** World position of a yard coordinate. */
    public Vec3 at(double lat, double fwd, double y) {
        return GarageShape.world(f_58858_, facing(), lat, fwd, y);
    }

    /** The block where the lightning rod goes. */
    public BlockPos rodPos() {
        // In garage mode the rod sits on top of a fixed garage part; otherwise directly above the
        // station.
        return garage() ? f_58858_.m_121955_(GarageShape.offset(GarageShape.part(0, 2, 4), facing())).m_7494_()
                : f_58858_.m_7494_();
    }

    /** Where a mech is centred while the bay holds it. */
    public Vec3 cradle() {
        return garage()
                ? at(CRADLE_S, CRADLE_D, CRADLE_Y)
                : new Vec3(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.875,
                        f_58858_.m_123343_() + 0.5);
    }

    /** Where the charging sparks appear when the station is a garage. */
    public Vec3 cablePort() {
        return at(-0.9, 4.2, 2.2);
    }

    public int bay() {
        return bay;
    }

    public int clientBay() {
        return bayC;
    }

    @Nullable
    private CopperMechEntity bayEntity(ServerLevel level) {
        if (bayMech == null)
            return null;
        final Entity e = level.m_8791_(bayMech);
        return e instanceof CopperMechEntity cm && cm.m_6084_() ? cm : null;
    }

    @Nullable
    private MechLink garageLink(ServerLevel level) {
        // While the mech is being serviced it stays docked, reusing the current link when it wraps
        // the same entity so identity checks stay stable.
        if (bay == BAY_TEARDOWN || bay == BAY_SERVICE || bay == BAY_REASSEMBLE) {
            final CopperMechEntity cm = bayEntity(level);
            if (cm != null)
                return docked instanceof MechLink.Standing s && s.mech == cm ? docked : new MechLink.Standing(cm);
            return null;
        }
        // Opening, towing, closing and rolling out all report no dock, so charging and jobs pause
        // while the mech moves.
        if (bay != BAY_EMPTY)
            return null; // the mech is being moved
        // an empty bay docks a folded mech left on the tracks in front
        facing();
        // Searches up to four blocks in front and one to either side of the centre line for a
        // folded mech.
        for (int d = -1; d >= -4; d--)
            for (int s = -1; s <= 1; s++) {
                final BlockPos p = BlockPos.m_274446_(at(s, d, 0.5));
                if (level.m_7702_(p) instanceof FoldedMechBlockEntity be)
                    return docked instanceof MechLink.Folded f && f.be == be ? docked
                            : new MechLink.Folded(be);
            }
        return null;
    }

    /** Advance the garage sequence by one tick. */
    private void tickGarage(ServerLevel level) {
        final int was = bay;
        final boolean wasWant = doorWant;
        // Checked once per tick and reused by every phase that leaves the doors to whoever is
        // standing nearby.
        final boolean people = peopleNear(level);
        CopperMechEntity mech = bayEntity(level);

        // Every phase except empty and closing-out needs the mech's entity to exist.
        if (bay != BAY_EMPTY && bay != BAY_CLOSING_OUT) {
            if (mech == null) {
                // Tolerates 100 ticks (5 s) without the entity, e.g. an unloaded chunk, before
                // giving up and shutting the bay.
                if (++bayLost > 100) { // it died or we lost its entity: bail, always shut
                    partRepair.stop(null);
                    setBay(BAY_CLOSING_OUT);
                    bayMech = null;
                    service = 0F;
                    syncToClient();
                    m_6596_();
                }
                // Doors still follow nearby players while waiting, and the rest of the sequence is
                // skipped this tick.
                doorWant = people;
                tickDoors(level, wasWant);
                return;
            }
        }
        // Any tick with the entity present resets the loss counter, so only a continuous absence
        // aborts.
        bayLost = 0;
        bayTicks++;
        final float bedYaw = facing().m_122435_();

        switch (bay) {
            case BAY_EMPTY -> {
                doorWant = people;
                lookForMech(level);
            }

            case BAY_OPENING -> {
                doorWant = true;
                // turn the mech to face out along the bed
                final float err = Mth.m_14177_(bedYaw - bayYaw);
                bayYaw += Mth.m_14036_(err, -TURN_SPEED, TURN_SPEED);
                // Gears click only while the mech is still visibly turning.
                if (bayTicks % 6 == 0 && Math.abs(err) > 1.0F)
                    sfx(level, SoundEvents.f_12311_, 0.35F, 1.4F);
                final double yBay = GarageShape.bedY(bayD) + 0.1;
                // after the turn has had its time, ease the mech onto the bed height
                if (bayTicks > 40) {
                    if (bayTicks == 41)
                        sfx(level, SoundEvents.f_12312_, 0.8F, 0.8F);
                    bayY += Mth.m_14008_(yBay - bayY, -0.02, 0.02);
                }
                // Towing starts only once the doors are fully open, the mech is square within half
                // a degree, at least 52 ticks have passed and the height has settled.
                final boolean locked = doorTicks >= DOOR_TICKS
                        && Math.abs(err) < 0.5F && bayTicks > PARK_TICKS + 22
                        && Math.abs(yBay - bayY) < 0.001;
                if (locked) {
                    bayYaw = bedYaw; // rest exactly square
                    setBay(BAY_TOW_IN);
                    sfx(level, SoundEvents.f_11745_, 1F, 0.6F);
                    sfx(level, SoundEvents.f_12312_, 0.8F, 0.5F);
                }
            }

            case BAY_TOW_IN -> {
                doorWant = true;
                // Pulled to the bed centre line (0) and 2.1 blocks forward.
                if (tow(level, 0, GarageShape.BAY_D)) {
                    setBay(BAY_CLOSING);
                    sfx(level, SoundEvents.f_11668_, 0.35F, 0.6F);
                }
            }

            case BAY_CLOSING -> {
                doorWant = people;
                // Waits the door travel time whether the doors are closing or held open by people.
                if (bayTicks >= DOOR_TICKS) {
                    setBay(BAY_TEARDOWN);
                    if (mech != null)
                        Chronicle.award(level, mech.getOwnerId(), "tech/pit_stop");
                }
            }

            case BAY_TEARDOWN -> {
                doorWant = people;
                final float oldService = service;
                // 1/120 per tick, so teardown takes 120 ticks (6 s); reassembly below runs the
                // same rate backwards.
                service = Math.min(1F, service + 1F / GarageAnim.TEARDOWN_TICKS);
                // Arguments are passed as old, new while tearing down and new, old while
                // reassembling, so the stage sounds fire in both directions.
                teardownFx(level, mech, oldService, service);
                if (service >= 1F) {
                    setBay(BAY_SERVICE);
                    sfx(level, SoundEvents.f_11671_, 0.5F, 1.2F);
                    sfx(level, SoundEvents.f_12211_.m_203334_(), 0.8F, 1.5F);
                }
            }

            case BAY_SERVICE -> {
                doorWant = people;
                // the torn-down mech is repaired part by part
                partRepair.tick(this, level, mech);
            }

            case BAY_REASSEMBLE -> {
                doorWant = people;
                final float oldService = service;
                service = Math.max(0F, service - 1F / GarageAnim.TEARDOWN_TICKS);
                teardownFx(level, mech, service, oldService);
                if (service <= 0F) {
                    setBay(BAY_OPENING_OUT);
                    sfx(level, ModSounds.GARAGE_ALARM.get(), 1F, 1F);
                    sfx(level, SoundEvents.f_12312_, 0.8F, 0.5F);
                }
            }

            case BAY_OPENING_OUT -> {
                doorWant = true;
                if (bayTicks == 12)
                    sfx(level, ModSounds.GARAGE_ALARM.get(), 1F, 1F);
                // Six extra ticks after full travel so the mech does not roll out into half-open
                // doors.
                if (doorTicks >= DOOR_TICKS && bayTicks > DOOR_TICKS + 6) {
                    setBay(BAY_ROLL_OUT);
                    sfx(level, SoundEvents.f_11745_, 1F, 0.6F);
                }
            }

            case BAY_ROLL_OUT -> {
                doorWant = true;
                // Keeps its sideways offset and is pushed 2.6 blocks out in front of the garage.
                if (tow(level, bayS, GarageShape.APRON_D)) {
                    // The mech leaves garage control before the ids are cleared, so it is never
                    // left held with no owner in the bay.
                    mech.garageRelease();
                    // Remembered so lookForMech does not take the same parked mech straight back
                    // in.
                    released = bayMech;
                    bayMech = null;
                    setBay(BAY_CLOSING_OUT);
                    sfx(level, SoundEvents.f_12010_, 1.2F, 0.6F);
                    level.m_6263_(null, mech.m_20185_(), mech.m_20186_(), mech.m_20189_(), SoundEvents.f_11736_,
                            SoundSource.BLOCKS, 0.7F, 1.4F);
                    final Component ready = Component.m_237113_("Mech ready: "
                            + Math.round(100F * mech.m_21223_() / mech.m_21233_())
                            + "% hull, " + Math.round(100F * mech.getCharge() / Math.max(1, mech.getMaxCharge()))
                            + "% charge.").m_130938_(s -> s.m_178520_(0xFFC23A));
                    tellOwner(level, mech.getOwnerId(), ready, 16.0);
                }
            }

            case BAY_CLOSING_OUT -> {
                doorWant = people;
                if (bayTicks >= DOOR_TICKS)
                    setBay(BAY_EMPTY);
            }

            // An unknown saved phase resets the bay rather than leaving it stuck.
            default -> setBay(BAY_EMPTY);
        }

        // The pose is pushed to the mech every tick so it stays pinned against gravity and
        // collisions.
        if (bay != BAY_EMPTY && bay != BAY_CLOSING_OUT) {
            mech = bayEntity(level);
            if (mech != null)
                mech.garageHold(at(bayS, bayD, bayY), bayYaw, service);
        }
        tickDoors(level, wasWant);
        // Clients only learn of phase changes through this sync, and the phase is saved with the
        // block.
        if (bay != was) {
            syncToClient();
            m_6596_();
        }
    }

    /** reset the per-phase timer. Every transition, everywhere. */
    private void setBay(int next) {
        // Every transition goes through here so each phase's bayTicks starts from zero; several
        // phases time themselves from it.
        bay = next;
        bayTicks = 0;
    }

    /** Moves the mech one step along the tracks towards (toS, toD); true once it has arrived. */
    private boolean tow(ServerLevel level, double toS, double toD) {
        final double dx = toS - bayS;
        final double dd = toD - bayD;
        final double len = Math.sqrt(dx * dx + dd * dd);
        // Snaps onto the target when closer than one step, so the mech never overshoots or circles
        // it.
        if (len <= TOW_SPEED) {
            bayS = toS;
            bayD = toD;
            // Height always follows the bed profile at the current depth, both on arrival and in
            // transit.
            bayY = GarageShape.bedY(bayD) + 0.1;
            return true;
        }
        // Moves TOW_SPEED along the straight line to the target; e.g. 3 blocks away takes about 47
        // ticks.
        bayS += dx / len * TOW_SPEED;
        bayD += dd / len * TOW_SPEED;
        bayY = GarageShape.bedY(bayD) + 0.1;
        if (bayTicks % 7 == 0)
            sfx(level, SoundEvents.f_11746_, 0.8F, 0.55F);
        if (bayTicks % 20 == 0)
            sfx(level, ModSounds.GARAGE_TRACK.get(), 0.6F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
        return false;
    }

    /** Sounds and particles while the mech is taken apart or put back together (service going from a to b). */
    private void teardownFx(ServerLevel level, CopperMechEntity cm,
            float a, float b) {
        // one-shot sounds as the service progress crosses each stage
        final float[] beat = { 0.005F, 0.14F, 0.30F, 0.46F, 0.64F };
        for (int i = 0; i < beat.length; i++) {
            // Each threshold fires once, when it lies between the old and new progress; a
            // threshold hit exactly by a is skipped.
            if (a < beat[i] && b >= beat[i])
                switch (i) {
                    case 0 -> {
                        sfx(level, SoundEvents.f_12012_, 1F, 1.3F);
                        sfx(level, SoundEvents.f_11738_, 0.5F, 1.6F);
                    }
                    case 1 -> {
                        sfx(level, SoundEvents.f_12312_, 1F, 0.55F);
                        sfx(level, SoundEvents.f_11745_, 1F, 0.8F);
                    }
                    case 2 -> {
                        sfx(level, SoundEvents.f_11679_, 1.2F, 0.7F);
                        sfx(level, SoundEvents.f_11745_, 1F, 0.7F);
                    }
                    case 3 -> sfx(level, SoundEvents.f_12311_, 1F, 0.5F);
                    default -> {
                        sfx(level, SoundEvents.f_12312_, 0.9F, 0.7F);
                        sfx(level, SoundEvents.f_12012_, 0.8F, 0.7F);
                    }
                }
        }
        // continuous tool sound
        if (bayTicks % 9 == 0)
            sfx(level, level.f_46441_.m_188499_() ? ModSounds.MICROBOT_WELD.get() : SoundEvents.f_11744_,
                    0.3F, 1.3F + level.f_46441_.m_188501_() * 0.4F);
        // sparks from a random seam: shoulders, hips, knees, collar
        if (level.f_46441_.m_188503_(3) == 0) {
            final GarageAnim anim = new GarageAnim(b);
            final Vector3f[] seams = { anim.shoulder(-1), anim.shoulder(1), anim.hips(), anim.knee(-1),
                    anim.knee(1), anim.collar() };
            final Vector3f s = seams[level.f_46441_.m_188503_(seams.length)];
            // The mech's current pose is used, so sparks follow the animation.
            final Vec3 w = GarageAnim.toWorld(cm.m_20182_(), cm.f_20883_, s);
            level.m_8767_(ParticleTypes.f_175830_, w.f_82479_, w.f_82480_, w.f_82481_, 4, 0.08, 0.08, 0.08, 0.15);
        }
        // Only while both ends are below a quarter, i.e. early in teardown or late in reassembly.
        if (b < 0.25F && a < 0.25F && level.f_46441_.m_188503_(4) == 0) { // a little smoke while the mech is nearly whole
            final Vec3 d = GarageAnim.toWorld(cm.m_20182_(), cm.f_20883_, new Vector3f(0F, -36F, 6F));
            level.m_8767_(ParticleTypes.f_123796_, d.f_82479_, d.f_82480_, d.f_82481_, 1, 0.15, 0.05, 0.15, 0.01);
        }
    }

    private void tickDoors(ServerLevel level, boolean was) {
        final int p = doorTicks;
        // One tick of travel per tick, clamped to 0..DOOR_TICKS.
        doorTicks = Mth.m_14045_(doorTicks + (doorWant ? 1 : -1), 0, DOOR_TICKS);
        if (doorWant != was) {
            syncToClient();
            // The start sound only plays when the doors really have somewhere to go.
            if (doorWant && doorTicks < DOOR_TICKS) {
                sfx(level, SoundEvents.f_12312_, 0.7F, 0.5F);
                sfx(level, ModSounds.GARAGE_DOOR.get(), 1.2F, 1.0F);
            } else if (!doorWant && doorTicks > 0) {
                sfx(level, SoundEvents.f_12311_, 0.7F, 0.5F);
                sfx(level, ModSounds.GARAGE_DOOR.get(), 1.2F, 0.9F);
            }
        }
        if (doorTicks != p && doorTicks % 6 == 0)
            sfx(level, SoundEvents.f_11746_, 0.5F, 0.5F);
        // the doors have just shut
        if (p > 0 && doorTicks == 0) {
            sfx(level, SoundEvents.f_12055_, 1F, 0.5F);
            sfx(level, SoundEvents.f_11668_, 0.15F, 0.5F);
        }
        // the door blocks switch once the panels are more than 60% open
        final boolean open = doorTicks > DOOR_TICKS * 0.6F;
        final BlockState s = m_58900_();
        if (s.m_61138_(MechStationBlock.OPEN)
                && s.m_61143_(MechStationBlock.OPEN) != open)
            MechStationBlock.setDoors(level, f_58858_, open);
    }

    private void sfx(ServerLevel level, SoundEvent s, float vol, float pitch) {
        // Sounds come from inside the garage rather than the station block, so they are heard from
        // the bay.
        final Vec3 c = at(0, 1.5, 2.0);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, s, SoundSource.BLOCKS, vol, pitch);
    }

    private boolean peopleNear(ServerLevel level) {
        // Ridden players, spectators and dead players do not count, so a pilot driving in does not
        // hold the doors.
        return !level.m_6443_(Player.class,
                GarageShape.box(f_58858_, facing(),
                        -2.5, 2.5, -3.0, 4.5, -0.5, 4.5),
                p -> p.m_6084_() && !p.m_5833_() && p.m_20202_() == null).isEmpty();
    }

    /**
     * Watch the yard for a mech that has come to rest.
     */
    private void lookForMech(ServerLevel level) {
        // Folding mechs and mechs already held by a garage are never taken.
        final List<CopperMechEntity> here = level.m_6443_(
                CopperMechEntity.class,
                GarageShape.box(f_58858_, facing(),
                        -1.8, 1.8,
                        -4.2, 4.2,
                        -1.0, 2.5),
                m -> m.m_6084_() && !m.isFolding() && !m.inGarage());
        // The released mark is dropped as soon as that mech is ridden or has left the yard.
        if (released != null
                && here.stream().noneMatch(m -> m.m_20148_().equals(released) && !m.m_20160_())) {
            released = null; // it has left the yard or got a rider
        }
        CopperMechEntity found = null;
        for (final CopperMechEntity cm : here) {
            if (cm.m_20160_() || cm.m_20148_().equals(released))
                continue; // skip ridden mechs and the one just rolled out
            // Must be on the ground and moving slower than 0.05 blocks per tick horizontally
            // (squared 0.0025).
            if (!cm.m_20096_() || cm.m_20184_().m_165925_() >= 0.0025)
                continue;
            found = cm;
            break;
        }
        if (found == null) {
            candidate = null;
            candidateTicks = 0;
            return;
        }
        // A different mech resets the stillness count, so only one mech is timed at a time.
        if (!found.m_20148_().equals(candidate)) {
            candidate = found.m_20148_();
            candidateTicks = 0;
        }
        // It must stay still for PARK_TICKS (1.5 s) in a row before the bay claims it.
        if (++candidateTicks < PARK_TICKS)
            return;
        // take it in from where it stands, clamped sideways to the tracks
        final double[] loc = GarageShape.local(f_58858_, facing(), found.m_20182_());
        bayMech = found.m_20148_();
        // Kept within 1.2 blocks of the centre line so towing starts on the tracks.
        bayS = Mth.m_14008_(loc[0], -1.2, 1.2);
        bayD = loc[1];
        bayY = loc[2];
        bayYaw = found.m_146908_();
        service = 0F;
        candidate = null;
        candidateTicks = 0;
        setBay(BAY_OPENING);
        sfx(level, ModSounds.GARAGE_ALARM.get(), 1F, 1F);
        final Component log = Component.m_237113_("Mech parked: taking it in for maintenance.").m_130938_(s -> s.m_178520_(0xFFC23A));
        tellOwner(level, found.getOwnerId(), log, 16.0);
    }

    /**
     * Tell the mech's owner (or, if the mech is ownerless, everyone nearby) about
     * a piece of service.
     */
    private void tellOwner(ServerLevel level, @Nullable UUID owner, Component msg, double radius) {
        // A named owner who is offline or in another dimension hears nothing; only ownerless mechs
        // broadcast to everyone nearby.
        if (owner != null) {
            final Player p = level.m_46003_(owner);
            if (p != null)
                p.m_5661_(msg, true);
            return;
        }
        for (final Player p : level.m_45976_(Player.class,
                new AABB(f_58858_).m_82400_(radius)))
            p.m_5661_(msg, true);
    }

    /**
     * Put the mech in the bay back together and roll it out.
     *
     * @return a message for the player.
     */
    @Nullable
    public Component callMech() {
        if (!garage())
            return Component.m_237113_("Build the station out into a garage first.");
        final StationRecipe job = job();
        // only while the mech is being torn down or serviced
        if (bay == BAY_SERVICE || bay == BAY_TEARDOWN)
            ;
        else if (bay == BAY_EMPTY)
            return Component.m_237113_("The garage is empty. Park the mech on the tracks out front and climb out.");
        else
            return Component.m_237113_("The garage is busy moving the mech.");
        // an upgrade job is still working on the mech
        if (job != null && job.category == StationRecipe.UPGRADE)
            return Component.m_237113_("Wait for the upgrade to finish (or cancel it) first.")
                    .m_130940_(ChatFormatting.RED);
        // The doors and rolling out follow on their own from reassembly in tickGarage.
        partRepair.stop(f_58857_ instanceof ServerLevel sl ? bayEntity(sl) : null);
        setBay(BAY_REASSEMBLE);
        if (f_58857_ instanceof ServerLevel sl)
            sfx(sl, SoundEvents.f_11739_, 0.7F, 1.2F);
        syncToClient();
        m_6596_();
        return Component.m_237113_("Putting the mech back together and rolling it out.")
                .m_130938_(style -> style.m_178520_(0xFFC23A));
    }

    /**
     * A mech has docked: tell its owner what the station will do for it.
     */
    private void announceDock(ServerLevel level, MechLink m) {
        final List<String> jobs = new ArrayList<>();
        if (m.charge() < m.maxCharge())
            jobs.add("charging");
        if (m.health() < m.maxHealth())
            jobs.add("repair drone launching");
        final Component msg = Component.m_237113_("Mech docked"
                + (jobs.isEmpty() ? ": all systems full." : ": " + String.join(", ", jobs) + ".")).m_130938_(s -> s.m_178520_(0xFFC23A));
        tellOwner(level, m.owner(), msg, 10.0);
        level.m_5594_(null, f_58858_, SoundEvents.f_12211_.m_203334_(),
                SoundSource.BLOCKS, 0.8F, 1.5F);
    }

    private static boolean sameMech(@Nullable MechLink a, @Nullable MechLink b) {
        // Two nulls count as the same; a null against a link does not.
        if (a == null || b == null)
            return a == b;
        if (a instanceof MechLink.Standing sa && b instanceof MechLink.Standing sb)
            return sa.mech == sb.mech;
        if (a instanceof MechLink.Folded fa && b instanceof MechLink.Folded fb)
            return fa.be == fb.be;
        // A standing mech and a folded block are never the same mech.
        return false;
    }

    /**
     * Lightning-rod strike detection, direct intake from the fuel slot, and fuel burning.
     */
    private void tickPower(ServerLevel level) {
        // lightning strike: rising edge while the rod is powered
        final BlockState rod = level.m_8055_(rodPos());
        // Checks the block type before reading the powered property, which only lightning rods
        // have.
        final boolean pw = rod.m_60734_() instanceof LightningRodBlock && rod.m_61143_(LightningRodBlock.f_153703_);
        // Counts a strike once, on the rising edge; a rod that stays powered pays nothing more.
        if (pw && !rodWasPowered) {
            // Bypasses MAX_INPUT but is still clamped, so a strike into a nearly full buffer
            // wastes the rest.
            energy.add(FE_LIGHTNING);
            strikeFlash = 40;
            level.m_5594_(null, f_58858_, SoundEvents.f_11739_, SoundSource.BLOCKS, 1.2F, 1.4F);
            final BlockPos rp = rodPos();
            level.m_8767_(ParticleTypes.f_175830_, rp.m_123341_() + 0.5, rp.m_123342_() + 0.1,
                    rp.m_123343_() + 0.5, 60, 0.4, 0.3, 0.4, 0.4);
        }
        rodWasPowered = pw;
        // burn the fuel slot
        final ItemStack fuel = items.get(FUEL);
        final int room = energy.getMaxEnergyStored() - energy.getEnergyStored();
        // Redstone is only eaten when the whole 4000 FE fits, so nothing is lost to the cap.
        if (fuel.m_150930_(Items.f_42451_) && room >= FE_REDSTONE) {
            fuel.m_41774_(1);
            energy.add(FE_REDSTONE);
        } else if (fuel.m_150930_(Items.f_42153_) && room >= FE_REDSTONE_BLOCK) {
            fuel.m_41774_(1);
            energy.add(FE_REDSTONE_BLOCK);
        }
        // A burning item pays 40 FE per tick, e.g. a 1600-tick coal gives 64 000 FE.
        if (burn > 0) {
            burn--;
            energy.add(FE_PER_BURN_TICK);
        } else if (!fuel.m_41619_() && room >= 800) {
            final int t = ForgeHooks.getBurnTime(fuel, null);
            if (t > 0) {
                burnTotal = t;
                burn = t;
                // keep the container item (e.g. an empty bucket) when the last fuel item burns
                final ItemStack leftover = fuel.getCraftingRemainingItem();
                fuel.m_41774_(1);
                if (fuel.m_41619_() && !leftover.m_41619_())
                    items.set(FUEL, leftover);
                m_6596_();
            }
        }
    }

    /** Advance the running job by one tick. */
    private void tickJob(ServerLevel level, StationRecipe job) {
        // Paused states set jobState and return without using energy or advancing progress.
        if (job.category == StationRecipe.UPGRADE && docked == null) { // upgrade needs a docked mech
            jobState = STATE_NO_MECH;
            return;
        }
        if (job.category == StationRecipe.BUILD && !canOutput(job.makeResult())) { // output slot full
            jobState = STATE_BLOCKED;
            return;
        }
        // without enough energy the job pauses
        final int epc = job.energyPerTick();
        // Energy is taken before progress moves; a tick without enough FE makes no progress at
        // all.
        if (!energy.use(epc)) {
            jobState = STATE_NO_POWER;
            return;
        }
        jobState = STATE_RUNNING;
        jobProgress++;
        if (jobProgress % 12 == 0)
            level.m_5594_(null, f_58858_, SoundEvents.f_12471_, SoundSource.BLOCKS, 0.35F,
                    1.2F + level.f_46441_.m_188501_() * 0.4F);
        // Progress past the total still finishes, so a reloaded job with a shorter total ends
        // straight away.
        if (jobProgress >= jobTotal)
            finishJob(level, job);
    }

    private void finishJob(ServerLevel level, StationRecipe job) {
        if (job.category == StationRecipe.BUILD) { // item recipe
            final ItemStack out = job.makeResult();
            final ItemStack slot = items.get(OUTPUT);
            // canOutput was checked in tickJob, so growing the slot stays within its stack limit.
            if (slot.m_41619_())
                items.set(OUTPUT, out);
            else slot.m_41769_(out.m_41613_());
        } else if (docked != null) {
            final MechUpgrades before = docked.upgrades();
            // Upgrades are written before the refunds so the mech never holds both old and new
            // modules.
            docked.setUpgrades(before.with(job.module));
            // hand back the modules the install replaced
            final int replaced = replacedBy(before, job.module);
            for (final int m : MechUpgrades.MODULES) {
                final ItemStack back = (replaced & m) != 0 ? moduleItem(m) : ItemStack.f_41583_;
                if (back.m_41619_())
                    continue;
                // Refunds go to the output slot when they fit, otherwise they drop above the
                // station.
                if (canOutput(back)) {
                    final ItemStack slot = items.get(OUTPUT);
                    if (slot.m_41619_())
                        items.set(OUTPUT, back);
                    else slot.m_41769_(1);
                } else
                    Containers.m_18992_(level, f_58858_.m_123341_() + 0.5,
                            f_58858_.m_123342_() + 1.1, f_58858_.m_123343_() + 0.5, back);
            }
            final Vec3 c = docked.center();
            level.m_8767_(ParticleTypes.f_175829_, c.f_82479_, c.f_82480_, c.f_82481_, 40, 0.6, 0.9, 0.6, 0.5);
        }
        level.m_5594_(null, f_58858_, SoundEvents.f_12275_, SoundSource.BLOCKS, 0.7F, 1.4F);
        level.m_5594_(null, f_58858_, SoundEvents.f_11671_, SoundSource.BLOCKS, 0.5F, 1.3F);
        jobId = null;
        jobTotal = 0;
        jobProgress = 0;
        jobState = STATE_IDLE;
        jobItems.clear(); // consumed for real - nothing to refund
        m_6596_();
    }

    private boolean canOutput(ItemStack out) {
        final ItemStack slot = items.get(OUTPUT);
        // Empty, or the same item and tags with room for the whole result.
        return slot.m_41619_() || (ItemStack.m_150942_(slot, out)
                && slot.m_41613_() + out.m_41613_() <= slot.m_41741_());
    }

    // ---- repair drone -----------------------------------------------------------

    private int droneState() {
        if (!droneOut)
            return DRONE_DOCKED;
        // The client side has no entities to look up, so there it always reads flying.
        final RepairDroneEntity d = f_58857_ instanceof ServerLevel sl ? drone(sl) : null;
        return d != null && d.isWelding() ? DRONE_WELDING : DRONE_FLYING;
    }

    @Nullable
    private RepairDroneEntity drone(ServerLevel level) {
        if (droneId == null)
            return null;
        final Entity e = level.m_8791_(droneId);
        // Dead or unloaded drones count as gone.
        return e instanceof RepairDroneEntity rd && rd.m_6084_() ? rd : null;
    }

    /**
     * Forget the drone.
     */
    void droneHome() {
        droneId = null;
        droneOut = false;
        syncToClient();
    }

    // ---- API used by the renderer + menu ----------------------------------------

    @Nullable
    public MechLink docked() {
        return docked;
    }

    // ---- client tick (animation) ------------------------------------------------

    public static void clientTick(Level level, BlockPos pos, BlockState state, MechStationBlockEntity be) {
        be.clientTicks++;
        be.bayTicksC++;
        be.doorO = be.door;
        // Client doors move at the same 1/32 per tick as the server's.
        be.door = Mth.m_14036_(be.door + (be.doorWantC ? 1F : -1F) / DOOR_TICKS, 0F, 1F);
        be.glowO = be.glow;
        // Glow eases 10% of the way to its target each tick.
        be.glow += ((be.charging ? 1F : 0F) - be.glow) * 0.1F;
        be.tickBots(level);
        if (be.charging && level.f_46441_.m_188503_(4) == 0) {
            final Vec3 pt = be.garage() ? be.cablePort() : Vec3.m_82512_(pos).m_82520_(0, 0.4, 0);
            level.m_7106_(ParticleTypes.f_175830_,
                    pt.f_82479_ + (level.f_46441_.m_188500_() - 0.5) * 0.6, pt.f_82480_,
                    pt.f_82481_ + (level.f_46441_.m_188500_() - 0.5) * 0.6, 0, 0.05, 0);
        }
    }

    /**
     * The client-side micro-bot swarm: eases out while the bay wants it and back
     * when it doesn't, clicks as bots undock and dock, and throws weld sparks on
     * the mech in the bay.
     */
    private void tickBots(Level level) {
        swarmO = swarm;
        // The swarm takes 60 ticks (3 s) to come fully out or back.
        swarm = Mth.m_14036_(swarm + (garage() && MicroBots.wanted(bayC) ? 1F : -1F) / MicroBots.LAUNCH_TICKS, 0F, 1F);
        // Nothing to draw or sound while it stays fully docked.
        if (swarm <= 0F && swarmO <= 0F)
            return;
        final CopperMechEntity mech
                = bayEntity >= 0 && level.m_6815_(bayEntity) instanceof CopperMechEntity cm
                ? cm : null;
        final GarageAnim anim = new GarageAnim(mech != null ? mech.service(1F) : 0F).withJob(mech);
        final Direction facing = facing();
        for (int i = 0; i < 12; i++) {
            final float was = MicroBots.out(swarmO, i), now = MicroBots.out(swarm, i);
            // A click only when a bot crosses the docked edge, either way.
            if (was <= 0F && now > 0F || was > 0F && now <= 0F) // undock/dock clicks
            {
                final double[] d = MicroBots.dock(i);
                final Vec3 dp = GarageShape.world(f_58858_, facing, d[0], d[1], d[2]);
                level.m_7785_(dp.f_82479_, dp.f_82480_, dp.f_82481_,
                        now > 0F ? SoundEvents.f_11696_ : SoundEvents.f_11695_,
                        SoundSource.BLOCKS, 0.35F, 1.7F + level.f_46441_.m_188501_() * 0.3F, false);
            }
            if (mech == null || !MicroBots.welding(i, swarm, clientTicks) || level.f_46441_.m_188503_(5) != 0)
                continue;
            final Vec3 w = MicroBots.weldPoint(i, anim, mech.m_20182_(), mech.f_20883_);
            level.m_7106_(ParticleTypes.f_175830_, w.f_82479_, w.f_82480_, w.f_82481_,
                    (level.f_46441_.m_188500_() - 0.5) * 0.15, level.f_46441_.m_188500_() * 0.1,
                    (level.f_46441_.m_188500_() - 0.5) * 0.15);
            if (level.f_46441_.m_188503_(12) == 0)
                level.m_7106_(ParticleTypes.f_123762_, w.f_82479_, w.f_82480_, w.f_82481_,
                        0, 0.02, 0);
        }
    }

    // ---- commands from the menu server side -------------------------------------

    /**
     * Start a workbench job. The recipe's inputs are TAKEN from the player now:
     * returned on cancel, dropped if the block is broken, used up when the job
     * finishes. Energy is charged as it runs, from the station's own FE buffer.
     *
     * @return null on success, else a reason to show the player.
     */
    @Nullable
    public Component start(Player player, StationRecipe recipe) {
        // Only one job at a time; the reserved items of the running one would otherwise be lost.
        if (jobId != null)
            return Component.m_237113_("The station is already busy.");

        if (recipe.category == StationRecipe.UPGRADE) { // mech upgrade
            if (docked == null)
                return Component.m_237113_(garage()
                        ? "Park the mech on the tracks in front of the garage and climb out."
                        : "Park a mech next to the station first (and climb out).");
            final MechUpgrades u = docked.upgrades();
            // Refuses a module already fitted, and one whose required modules are missing.
            if (u.has(recipe.module))
                return Component.m_237113_("That module is already fitted.");
            if (!u.has(recipe.requires))
                return Component.m_237113_("Fit " + requiresText(recipe.requires) + " first.");
        } else if (!canOutput(recipe.makeResult()))
            return Component.m_237113_("Empty the output slot first.");

        // Everything is checked before anything is taken, so a refusal never costs items.
        if (!recipe.hasAll(player))
            return Component.m_237113_("You're missing parts (they come out of your inventory).");

        jobItems.clear();
        jobItems.addAll(recipe.take(player));
        jobId = recipe.m_6423_();
        jobProgress = 0;
        // Creative players get a quarter of the time, but never less than 20 ticks.
        jobTotal = player.m_150110_().f_35937_ ? Math.max(20, recipe.time / 4) : recipe.time;
        jobState = STATE_RUNNING;
        if (player.m_150110_().f_35937_)
            energy.add(recipe.energy); // creative: the job's energy is granted up front
        m_6596_();
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11736_, SoundSource.BLOCKS, 0.6F, 1.6F);
        return null;
    }

    public static String requiresText(int module) {
        final List<String> n = new ArrayList<>();
        for (int i = 0; i < MechUpgrades.MODULES.length; i++)
            if ((module & MechUpgrades.MODULES[i]) != 0)
                n.add(MechUpgrades.MODULE_NAMES[i]);
        return String.join(" + ", n);
    }

    /**
     * Stop the running job and return the player's reserved items.
     */
    public void cancel(Player player) {
        if (jobId != null)
            refundJob(player);
    }

    /** Give the reserved items back to the player, dropping whatever doesn't fit
     *  (or everything, when there is no player) above the station. */
    private void refundJob(@Nullable Player player) {
        // Each stack goes into the inventory first; what does not fit, or everything when there is
        // no player, is dropped.
        for (final ItemStack s : jobItems)
            if (player == null || !player.m_150109_().m_36054_(s))
                Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5,
                        f_58858_.m_123342_() + 1, f_58858_.m_123343_() + 0.5, s);
        jobItems.clear();
        jobId = null;
        jobTotal = 0;
        jobProgress = 0;
        jobState = STATE_IDLE;
        m_6596_();
    }

    /**
     * Trade the battery cell in the station's cell slot with the docked mech's
     * battery: the mech takes the cell's tier and charge, and its old battery goes
     * into the slot. null = done; non-null = the reason.
     */
    @Nullable
    public Component swapBattery() {
        if (docked == null)
            return Component.m_237113_("No mech parked at the station.");
        final ItemStack slot = items.get(CELL);
        if (slot.m_41720_() instanceof MechCellItem cell) {
            final MechUpgrades u = docked.upgrades();
            // The old battery becomes a cell carrying the mech's current charge.
            final ItemStack old = MechCellItem.of(u.battery, docked.charge());
            final int newCharge = MechCellItem.charge(slot);
            // The mech's battery is replaced before its charge is set, so the new charge is
            // checked against the new capacity.
            docked.setUpgrades(u.withBattery(cell.tier));
            docked.setCharge(newCharge);
            items.set(CELL, old);
            m_6596_();
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12011_, SoundSource.BLOCKS, 1F, 0.7F);
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11739_, SoundSource.BLOCKS, 0.6F,
                    1.8F);
            return null;
        }
        return Component.m_237113_("Put a battery cell in the battery slot.");
    }

    /**
     * Break the block: spill contents, release the mech in the bay, remove the drone.
     */
    public void dropAll() {
        if (f_58857_ == null)
            return;
        // a mech held in the bay is released first
        if (f_58857_ instanceof ServerLevel sl) {
            // The bay mech is let go before the block vanishes, so it is not left held by nothing.
            final CopperMechEntity mech = bayEntity(sl);
            partRepair.stop(mech);
            if (mech != null)
                mech.garageRelease();
        }
        // Reserved job items are not in the inventory, so they are dropped separately.
        Containers.m_19010_(f_58857_, f_58858_, items);
        // items reserved for a running job are dropped too
        for (final ItemStack s : jobItems)
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5,
                    f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5, s);
        jobItems.clear();
        if (f_58857_ instanceof ServerLevel sl) {
            final RepairDroneEntity d = drone(sl);
            if (d != null)
                d.m_146870_();
        }
    }

    // ---- MenuProvider / WorldlyContainer ----------------------------------------

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.metromanlives.mech_station");
    }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        return new StationMenu(id, inv, this, data);
    }

    @Override
    public int[] m_7071_(Direction side) {
        // top+sides: feed fuel ; bottom: take results only
        return side == Direction.DOWN ? new int[] { OUTPUT } : new int[] { FUEL };
    }

    @Override
    public boolean m_7155_(int slot, ItemStack stack, @Nullable Direction side) {
        // Automation can only insert into the fuel slot, and only fuel.
        return slot == FUEL && m_7013_(slot, stack);
    }

    @Override
    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        // Automation can only pull from the output slot.
        return slot == OUTPUT;
    }

    @Override
    public int m_6643_() {
        return SLOTS;
    }

    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        final ItemStack s = ContainerHelper.m_18969_(items, slot, count);
        m_6596_();
        return s;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        m_6596_();
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return switch (slot) {
            case FUEL -> isFuel(stack);
            case CELL -> stack.m_41720_() instanceof MechCellItem;
            default -> false; // OUTPUT accepts nothing manually
        };
    }

    public static boolean isFuel(ItemStack stack) {
        return stack.m_150930_(Items.f_42451_) || stack.m_150930_(Items.f_42153_)
                || ForgeHooks.getBurnTime(stack, null) > 0;
    }

    @Override
    public boolean m_6542_(Player player) {
        // Reach of 8 blocks, compared as a squared distance.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20238_(Vec3.m_82512_(f_58858_)) <= 64;
    }

    @Override
    public void m_6211_() {
        items.clear();
    }

    // ---- capabilities -----------------------------------------------------------

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(
            @NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY)
            return energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        energyCap.invalidate();
    }

    // ---- persistence ------------------------------------------------------------

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128405_("Energy", energy.getEnergyStored());
        tag.m_128405_("Burn", burn);
        tag.m_128405_("BurnTotal", burnTotal);
        tag.m_128379_("RodPowered", rodWasPowered);
        tag.m_128405_("Bay", bay);
        tag.m_128405_("BayTicks", bayTicks);
        if (bayMech != null)
            tag.m_128362_("BayMech", bayMech);
        tag.m_128347_("BayS", bayS);
        tag.m_128347_("BayD", bayD);
        tag.m_128347_("BayY", bayY);
        tag.m_128350_("BayYaw", bayYaw);
        tag.m_128350_("Service", service);
        tag.m_128405_("DoorTicks", doorTicks);
        // Job fields are only written while a job runs, so a missing "Job" on load means idle.
        if (jobId != null) {
            tag.m_128359_("Job", jobId.toString());
            tag.m_128405_("JobProgress", jobProgress);
            tag.m_128405_("JobTotal", jobTotal);
            final ListTag list = new ListTag();
            for (final ItemStack s : jobItems)
                list.add(s.m_41739_(new CompoundTag()));
            tag.m_128365_("JobItems", list);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        // Clamped on load, which covers corrupt values.
        energy.set(tag.m_128451_("Energy"));
        burn = tag.m_128451_("Burn");
        burnTotal = tag.m_128451_("BurnTotal");
        rodWasPowered = tag.m_128471_("RodPowered");
        bay = tag.m_128451_("Bay");
        bayTicks = tag.m_128451_("BayTicks");
        bayMech = tag.m_128403_("BayMech") ? tag.m_128342_("BayMech") : null;
        bayS = tag.m_128459_("BayS");
        bayD = tag.m_128459_("BayD");
        // without a saved BayY, fall back to the bed height
        bayY = tag.m_128441_("BayY") ? tag.m_128459_("BayY") : GarageShape.bedY(bayD) + 0.1;
        bayYaw = tag.m_128457_("BayYaw");
        service = tag.m_128457_("Service");
        doorTicks = tag.m_128451_("DoorTicks");
        // Doors that were open on save stay open on load until the next tick decides.
        doorWant = doorTicks > 0; // doors that were open stay wanted open
        jobItems.clear();
        // Tag type 8 is a string; anything else is treated as no job.
        if (tag.m_128425_("Job", 8)) {
            jobId = ResourceLocation.m_135820_(tag.m_128461_("Job"));
            jobProgress = tag.m_128451_("JobProgress");
            jobTotal = tag.m_128451_("JobTotal");
            // reserved items reload with the job, so a later refund still has them
            for (final Tag t : tag.m_128437_("JobItems", 10))
                jobItems.add(ItemStack.m_41712_((CompoundTag) t));
        } else
            jobId = null;
        // The sync keys read here are only present in the update tag; on a plain save load they
        // default to off and -1.
        droneOut = tag.m_128471_("DroneOut");
        charging = tag.m_128471_("Charging");
        dockedEntity = tag.m_128441_("DockedEntity") ? tag.m_128451_("DockedEntity") : -1;
        dockedBlock = tag.m_128441_("DockedBlock") ? BlockPos.m_122022_(tag.m_128454_("DockedBlock")) : null;
        // Only garage sync data has "BayC", so plain saves leave the client copies alone.
        readGarageSync(tag); // picks up garage sync data when present
    }

    // ---- client sync ------------------------------------------------------------

    @Override
    public CompoundTag m_5995_() {
        // Sent to the client, so only render state is included, not inventory or energy.
        final CompoundTag tag = new CompoundTag();
        tag.m_128379_("DroneOut", droneOut);
        tag.m_128379_("Charging", charging);
        if (docked != null) {
            if (docked instanceof MechLink.Folded f)
                tag.m_128356_("DockedBlock", f.be.m_58899_().m_121878_());
            else
                tag.m_128405_("DockedEntity", docked.entityId());
        }
        tag.m_128405_("BayC", bay);
        tag.m_128405_("BayTicksC", bayTicks);
        tag.m_128405_("DoorC", doorTicks);
        tag.m_128379_("DoorWantC", doorWant);
        final CopperMechEntity cm
                = f_58857_ instanceof ServerLevel sl ? bayEntity(sl) : null;
        // Entity id so the client can find the mech; -1 when there is none or on the client.
        tag.m_128405_("BayEntity", cm != null ? cm.m_19879_() : -1);
        return tag;
    }

    private void readGarageSync(CompoundTag tag) {
        if (!tag.m_128441_("BayC"))
            return; // not a garage sync
        bayC = tag.m_128451_("BayC");
        bayTicksC = tag.m_128451_("BayTicksC");
        doorWantC = tag.m_128471_("DoorWantC");
        final float tgt = tag.m_128451_("DoorC") / (float) DOOR_TICKS;
        // Small differences are left to the client's own easing so the doors slide smoothly.
        if (Math.abs(tgt - door) > 0.25F) { // far off (e.g. chunk loaded mid-sequence): jump instead of sliding
            doorO = tgt;
            door = tgt;
        }
        bayEntity = tag.m_128451_("BayEntity");
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        droneOut = tag.m_128471_("DroneOut");
        charging = tag.m_128471_("Charging");
        dockedEntity = tag.m_128441_("DockedEntity") ? tag.m_128451_("DockedEntity") : -1;
        dockedBlock = tag.m_128441_("DockedBlock") ? BlockPos.m_122022_(tag.m_128454_("DockedBlock")) : null;
        readGarageSync(tag);
    }

    @Override
    public void onDataPacket(Connection net,
            ClientboundBlockEntityDataPacket pkt) {
        if (pkt.m_131708_() != null)
            handleUpdateTag(pkt.m_131708_());
    }

    private void syncToClient() {
        // Flag 3 re-sends the block to clients, which carries this block entity's update tag; only
        // the server sends it.
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    /** Garage renders far outside the block's own cube. */
    @Override
    public AABB getRenderBoundingBox() {
        // The garage renders far outside its own block, so culling needs this larger box.
        return garage()
                ? GarageShape.box(f_58858_, facing(),
                        -3.5, 3.5,
                        -5.2, 5.5,
                        -1.0, 6.5)
                : new AABB(f_58858_).m_82377_(7.5, 4.0, 7.5);
    }
}
