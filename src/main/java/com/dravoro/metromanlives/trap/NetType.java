package com.dravoro.metromanlives.trap;

/**
 * The net variants, each with its own colour, struggle counts, hold times and rate.
 */
public enum NetType {
    /** Plain net — wraps whoever it hits; burns Metro Man and cuts his flight. */
    COPPER("copper_net", 0xD9773A, 5, 10, 160, 300, 24),
    /** Compressed copper — heavier; Metro Man must put up a real fight to break free. */
    COMPRESSED("compressed_copper_net", 0xAB5D38, 8, 20, 240, 500, 125),
    /** Super compressed — almost impossible for him to break. */
    SUPER("super_compressed_copper_net", 0xA14A45, 12, 35, 300, 800, 250),
    /** Shock net — zaps the snared target; can knock Metro Man out. */
    SHOCK("shock_net", 0x7FD4FF, 8, 20, 200, 400, 125),
    /** Copper-dust net — bursts a dust cloud on whoever it catches. */
    DUST("dust_net", 0xC9A27A, 5, 10, 160, 300, 24),
    /** Anchor net — weighted; drags anyone it catches out of the sky. */
    ANCHOR("anchor_net", 0x8C6A4F, 8, 20, 240, 500, 125);

    public final String id;
    public final int color;
    /** Struggle-key presses needed to escape, for others and for Metro Man. */
    public final int struggles;
    /**
     * mm values apply to Metro Man; others use the plain fields.
     */
    public final int mmStruggles;
    /** Hold times in ticks, for others and for Metro Man. */
    public final int ticks;
    public final int mmTicks;
    /**
     * Kept alongside the other per-type numbers; this enum alone does not read it.
     */
    public final int rate;

    NetType(String id, int color, int struggles, int mmStruggles, int ticks, int mmTicks, int rate) {
        this.id = id;
        this.color = color;
        this.struggles = struggles;
        this.mmStruggles = mmStruggles;
        this.ticks = ticks;
        this.mmTicks = mmTicks;
        this.rate = rate;
    }

    /** Looks up a type by ordinal, clamped to the valid range. */
    public static NetType byId(int ordinal) {
        NetType[] all = values();
        // Out-of-range ordinals clamp rather than throw, e.g. -3 gives COPPER and 99 gives ANCHOR.
        return all[Math.max(0, Math.min(all.length - 1, ordinal))];
    }
}
