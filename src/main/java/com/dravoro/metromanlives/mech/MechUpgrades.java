package com.dravoro.metromanlives.mech;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * A mech's upgrades: one battery tier plus a module bitmask (store it with
 * {@link #save}/{@link #load}).
 *
 * <h3>Module slots</h3>
 * <ul>
 *   <li>movement ({@link #LEAP}, {@link #FLIGHT}) and {@link #SLAM} / {@link #GRIP}:
 *       free bits, any combination;</li>
 *   <li>each arm ({@link #DUSTER}, {@link #LAZER}, …): sits in the right arm
 *       ({@link #RIGHT}) or the left arm ({@link #LEFT}) drawer; only one arm per
 *       side;</li>
 *   <li>each pod ({@link #DARTS}, {@link #MORTAR}, {@link #SMOKE}): only the chest,
 *       one at a time.</li>
 * </ul>
 * {@link #with} puts an arm on its own side, or on the other side when only that
 * one is free, and the mask's arm/pod bits always follow the drawers. Old saves
 * stored only the module mask, so {@link #load} re-derives the sides from it.
 */
public final class MechUpgrades {

    public static final String TAG = "MechUpgrades";

    // ---- flags --------------------------------------------------------------
    public static final int LEAP = 1;
    public static final int FLIGHT = 1 << 1;
    public static final int DUSTER = 1 << 2;
    public static final int LAZER = 1 << 3;
    public static final int DARTS = 1 << 4;
    public static final int CANNON = 1 << 5;
    public static final int GRAPPLE = 1 << 6;
    public static final int TESLA = 1 << 7;
    public static final int DRILL = 1 << 8;
    public static final int SHIELD = 1 << 9;
    public static final int MORTAR = 1 << 10;
    public static final int SMOKE = 1 << 11;
    public static final int SLAM = 1 << 12;
    public static final int GRIP = 1 << 13;
    /**
     * This covers bits 0 to 4 (LEAP, FLIGHT, DUSTER, LAZER, DARTS), not every module. LEGACY is
     * built from it.
     */
    public static final int ALL = (1 << 5) - 1;

    /** Every module flag, with the player-facing name. */
    public static final int[] MODULES = { LEAP, FLIGHT, DUSTER, LAZER, DARTS, CANNON, GRAPPLE, TESLA, DRILL, SHIELD, MORTAR, SMOKE, SLAM, GRIP };
    /**
     * This must stay in the same order as MODULES and MODULE_IDS, because the three arrays are
     * matched by index.
     */
    public static final String[] MODULE_NAMES =
            { "Leap Boosters", "Flight Thrusters", "Copper Duster Arm", "LAZER Arm",
                    "Dart Launcher Pod", "Copper Cannon Arm", "Grapple Claw Arm", "Tesla Coil Arm",
                    "Copper Drill Arm", "Riot Shield Arm", "Grenade Mortar Pod", "Smoke Launcher Pod",
                    "Slam Servos", "Grip Actuators" };
    /** String ids of the modules, looked up by {@link #moduleFromId}. */
    public static final String[] MODULE_IDS =
            { "leap", "flight", "duster", "lazer", "darts", "cannon", "grapple", "tesla",
                    "drill", "shield", "mortar", "smoke", "slam", "grip" };

    /** The two arm drawer sides. */
    public static final int RIGHT = 0, LEFT = 1;

    // ---- arms (one group; slot 0 = unarmed) ---------------------------------
    public static final int ARM_NONE = 0,
            ARM_DUSTER = 1, ARM_LAZER = 2, ARM_CANNON = 3, ARM_GRAPPLE = 4,
            ARM_TESLA = 5, ARM_DRILL = 6, ARM_SHIELD = 7, ARM_TYPES = 8;
    public static final String[] ARM_NAMES =
            { "Empty", "Copper Duster", "LAZER", "Copper Cannon", "Grapple Claw", "Tesla Coil", "Copper Drill", "Riot Shield" };
    public static final String[] ARM_IDS =
            { "none", "duster", "lazer", "cannon", "grapple", "tesla", "drill", "shield" };
    /**
     * This is indexed by ARM_* value. Index 0 is 0 so that an empty drawer adds no bit to the
     * mask.
     */
    public static final int[] ARM_FLAGS = { 0, DUSTER, LAZER, CANNON, GRAPPLE, TESLA, DRILL, SHIELD };
    /** The side each arm prefers (the riot shield is a left-arm item). */
    static final int[] ARM_SIDE = { RIGHT, RIGHT, LEFT, RIGHT, LEFT, LEFT, RIGHT, LEFT };

    // ---- pods (one group; slot 0 = bare chest) ------------------------------
    public static final int POD_NONE = 0, POD_DARTS = 1, POD_MORTAR = 2, POD_SMOKE = 3, POD_TYPES = 4;
    public static final String[] POD_NAMES = { "Empty", "Dart Launcher", "Grenade Mortar", "Smoke Launcher" };
    public static final String[] POD_IDS = { "none", "darts", "mortar", "smoke" };
    public static final int[] POD_FLAGS = { 0, DARTS, MORTAR, SMOKE };

    /** Energy capacity per battery tier, copper → super duper. */
    public static final int[] CAPACITY = { 6000, 12000, 24000, 48000 };
    public static final String[] BATTERY_NAMES =
            { "Copper Cell", "Compressed Copper Cell", "Super Compressed Copper Cell", "Super Duper Copper Cell" };
    public static final int MAX_BATTERY = CAPACITY.length - 1;

    /** Nothing installed. */
    public static final MechUpgrades BASE = new MechUpgrades(0, 0);
    /** Leap, flight, duster, lazer and darts installed. */
    public static final MechUpgrades LEGACY = new MechUpgrades(0, ALL);

    public final int battery; // index into CAPACITY
    public final int modules; // bitmask of module flags (arm/pod bits mirror the groups below)
    public final int rightArm; // ARM_* in the right-arm drawer (ARM_NONE when empty)
    public final int leftArm; // ARM_* in the left-arm drawer — a mech holds two
    public final int pod; // POD_* in the chest drawer (POD_NONE when empty)

    /** From stored values. The mask's arm/pod bits are re-derived by folding them
     *  through {@link #with}, so a mask can never describe an impossible rig. */
    public MechUpgrades(int battery, int mask) {
        // 0x3003 keeps only LEAP, FLIGHT, SLAM and GRIP (bits 0, 1, 12, 13); every arm and pod bit
        // is dropped here and re-added one at a time through with(), so their drawers get filled.
        var u = new MechUpgrades(battery, mask & 0x3003, ARM_NONE, ARM_NONE, POD_NONE);
        for (int m : MODULES)
            if ((mask & m) != 0 && (m & 0x3003) == 0) u = u.with(m);
        this.battery = u.battery;
        this.modules = u.modules;
        this.rightArm = u.rightArm;
        this.leftArm = u.leftArm;
        this.pod = u.pod;
    }

    /** Canonical form: derives the occupancy bits from the drawer fields, so
     *  {@link #equals} and {@link #save} are value-level. */
    public MechUpgrades(int battery, int movement, int rightArm, int leftArm, int pod) {
        // The battery tier is clamped to 0..MAX_BATTERY, so capacity() and batteryName() always
        // index within range.
        this.battery = Mth.m_14045_(battery, 0, MAX_BATTERY);
        // An out-of-range arm or pod index becomes the empty drawer rather than throwing. This
        // covers corrupt saves and bad unpack input.
        this.rightArm = rightArm >= 0 && rightArm < ARM_TYPES ? rightArm : ARM_NONE;
        this.leftArm = leftArm >= 0 && leftArm < ARM_TYPES ? leftArm : ARM_NONE;
        this.pod = pod >= 0 && pod < POD_TYPES ? pod : POD_NONE;
        // The mask is rebuilt from the drawer fields, so any arm or pod bits passed in movement
        // are ignored. The drawers alone decide which of those bits are set.
        this.modules = (movement & 0x3003) | ARM_FLAGS[this.rightArm] | ARM_FLAGS[this.leftArm] | POD_FLAGS[this.pod];
    }

    public boolean has(int module) {
        // This is true only when every bit of module is set. Passing 0 returns true.
        return (modules & module) == module;
    }

    /** Adds modules with arm/pod rules. An arm takes its own side, or the other
     *  side when its own is taken and the other is free; otherwise it replaces the
     *  arm on its own side. A pod replaces the current pod. */
    public MechUpgrades with(int module) {
        var u = this;
        for (int m : MODULES) {
            // Flags that are already set are skipped. This means re-adding an installed arm never
            // moves it to the other side.
            if ((module & m) == 0 || u.has(m)) continue;
            int arm = armOf(m), pod = podOf(m);
            if (arm > 0) {
                int side = ARM_SIDE[arm];
                // Example: LAZER prefers LEFT. If LEFT already holds the shield and RIGHT is
                // empty, the lazer goes to RIGHT. If both sides are full, the lazer replaces the
                // shield on LEFT.
                if (u.arm(side) != ARM_NONE && u.arm(1 - side) == ARM_NONE) side = 1 - side;
                u = u.withArm(side, arm);
            } else if (pod > 0) {
                u = u.withPod(pod);
            } else {
                u = new MechUpgrades(u.battery, u.modules | m, u.rightArm, u.leftArm, u.pod);
            }
        }
        return u;
    }

    /** Clears module flags, emptying the matching drawer when an arm or pod
     *  module is removed. */
    public MechUpgrades without(int module) {
        // Every drawer whose module flag is in the cleared set is emptied. If the mask were
        // cleared alone, the five-argument constructor would add the bits back from the drawers.
        int right = (ARM_FLAGS[rightArm] & module) != 0 ? ARM_NONE : rightArm;
        int left = (ARM_FLAGS[leftArm] & module) != 0 ? ARM_NONE : leftArm;
        int p = (POD_FLAGS[pod] & module) != 0 ? POD_NONE : pod;
        return new MechUpgrades(battery, modules & ~module, right, left, p);
    }

    public MechUpgrades withBattery(int tier) {
        return new MechUpgrades(tier, modules, rightArm, leftArm, pod);
    }

    /** Puts {@code arm} into the {@link #LEFT} drawer, or the {@link #RIGHT} one for
     *  any other side (or empties it for {@link #ARM_NONE}). */
    public MechUpgrades withArm(int side, int arm) {
        // Any side other than LEFT is treated as RIGHT.
        return side == LEFT ? new MechUpgrades(battery, modules, rightArm, arm, pod)
                : new MechUpgrades(battery, modules, arm, leftArm, pod);
    }

    /** The left and right arm drawers exchanged. */
    public MechUpgrades swapArms() {
        return new MechUpgrades(battery, modules, leftArm, rightArm, pod);
    }

    public MechUpgrades withPod(int p) {
        return new MechUpgrades(battery, modules, rightArm, leftArm, p);
    }

    /** The arm installed on {@code side} (RIGHT or LEFT). */
    public int arm(int side) {
        return side == LEFT ? leftArm : rightArm;
    }

    /** The arm type a module flag installs, or {@link #ARM_NONE} for non-arm modules. */
    public static int armOf(int module) {
        for (int a = 1; a < ARM_TYPES; a++) if (ARM_FLAGS[a] == module) return a;
        return ARM_NONE;
    }

    /** The pod a module flag installs, or {@link #POD_NONE} for non-pod modules. */
    public static int podOf(int module) {
        for (int p = 1; p < POD_TYPES; p++) if (POD_FLAGS[p] == module) return p;
        return POD_NONE;
    }

    /** A module flag from its id ({@link #MODULE_IDS}, case-insensitive), or 0. */
    public static int moduleFromId(String name) {
        for (int i = 0; i < MODULE_IDS.length; i++)
            if (MODULE_IDS[i].equalsIgnoreCase(name)) return MODULES[i];
        return 0;
    }

    public static String moduleName(int module) {
        for (int i = 0; i < MODULES.length; i++) if (MODULES[i] == module) return MODULE_NAMES[i];
        // Combined flags and unknown flags both return "?"; only a single exact flag has a name.
        return "?";
    }

    public int capacity() {
        return CAPACITY[battery];
    }

    public String batteryName() {
        return BATTERY_NAMES[battery];
    }

    public void save(CompoundTag parent) {
        var t = new CompoundTag();
        t.m_128405_("Battery", battery);
        t.m_128405_("Modules", modules);
        t.m_128359_("RightArm", ARM_IDS[rightArm]);
        t.m_128359_("LeftArm", ARM_IDS[leftArm]);
        t.m_128359_("Pod", POD_IDS[pod]);
        parent.m_128365_(TAG, t);
    }

    /** The stored upgrades, or {@code ifMissing} when nothing is stored. An old
     *  module-only save (no "RightArm" key) re-derives its sides via
     *  {@link #MechUpgrades(int, int)}. */
    public static MechUpgrades load(CompoundTag parent, MechUpgrades ifMissing) {
        // 10 = compound tag type
        if (parent == null || !parent.m_128425_(TAG, 10)) return ifMissing;
        var t = parent.m_128469_(TAG);
        // A save without the "RightArm" key predates drawers. Its mask is re-folded so the old arm
        // and pod bits get sides.
        if (!t.m_128441_("RightArm"))
            return new MechUpgrades(t.m_128451_("Battery"), t.m_128451_("Modules"));
        return new MechUpgrades(t.m_128451_("Battery"), t.m_128451_("Modules"),
                indexOf(ARM_IDS, t.m_128461_("RightArm")),
                indexOf(ARM_IDS, t.m_128461_("LeftArm")),
                indexOf(POD_IDS, t.m_128461_("Pod")));
    }

    private static int indexOf(String[] ids, String id) {
        for (int i = 0; i < ids.length; i++) if (ids[i].equals(id)) return i;
        // An unknown id becomes index 0, so the drawer loads as empty.
        return 0;
    }

    // ---- packed int form ----------------------------------------------------
    //  0-1             leap, flight · 2 slam · 3 grip
    // 12-15            right arm
    // 16-19            left arm
    // 20-23            pod
    // 24-27            battery

    int pack() {
        // Each drawer gets 4 bits, which is enough for ARM_TYPES = 8 and POD_TYPES = 4. Example:
        // battery 1, right DUSTER, LEAP gives 1<<24 | 1<<12 | 1 = 0x1001001.
        return battery << 24
                | pod << 20
                | leftArm << 16
                | rightArm << 12
                | (modules & 3)
                | ((modules & SLAM) != 0 ? 4 : 0)
                | ((modules & GRIP) != 0 ? 8 : 0);
    }

    static MechUpgrades unpack(int v) {
        int movement = (v & 3) | ((v & 4) != 0 ? SLAM : 0) | ((v & 8) != 0 ? GRIP : 0);
        // The 0xF masks can yield indexes above the valid range; the constructor turns those into
        // empty drawers.
        return new MechUpgrades(v >> 24 & 0xF, movement, v >> 12 & 0xF, v >> 16 & 0xF, v >> 20 & 0xF);
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares the packed form. Two values with the same tier, drawers and movement
        // bits are equal, whatever mask they were built from.
        return o instanceof MechUpgrades u && u.pack() == pack();
    }

    @Override
    public int hashCode() {
        return pack();
    }
}
