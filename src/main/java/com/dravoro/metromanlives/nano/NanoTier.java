/*
 * Three upgrade tiers, each holding fixed numbers and the ordered modes it unlocks. From MK1 to
 * MK3 mark, reserve, range, speed and maxHardness all rise and regenTicks falls.
 */
package com.dravoro.metromanlives.nano;

import java.util.List;

public enum NanoTier {
    MK1(1, 256, 8, 2.5f, 6f, 40, List.of(
            NanoMode.DISSOLVE, NanoMode.BUILD)),
    /**
     * MK2 keeps both MK1 modes and adds DISSOLVE_3X3, BUILD_PANEL_3X3 and BUILD_PILLAR.
     */
    MK2(2, 768, 12, 4f, 30f, 20, List.of(
            NanoMode.DISSOLVE, NanoMode.DISSOLVE_3X3, NanoMode.BUILD,
            NanoMode.BUILD_PANEL_3X3, NanoMode.BUILD_PILLAR)),
    /**
     * MK3 has every MK2 mode plus DISSOLVE_5X5, DISSOLVE_VEIN, BUILD_PANEL_5X5 and BUILD_BRIDGE.
     */
    MK3(3, 2048, 20, 7f, 60f, 10, List.of(
            NanoMode.DISSOLVE, NanoMode.DISSOLVE_3X3, NanoMode.DISSOLVE_5X5, NanoMode.DISSOLVE_VEIN,
            NanoMode.BUILD, NanoMode.BUILD_PANEL_3X3, NanoMode.BUILD_PILLAR,
            NanoMode.BUILD_PANEL_5X5, NanoMode.BUILD_BRIDGE));

    public final int mark;
    public final int reserve;
    public final double range;
    public final float speed;
    public final float maxHardness;
    public final int regenTicks;
    public final List<NanoMode> modes;

    NanoTier(int mark, int reserve, double range, float speed, float maxHardness, int regenTicks, List<NanoMode> modes) {
        this.mark = mark;
        this.reserve = reserve;
        this.range = range;
        this.speed = speed;
        this.maxHardness = maxHardness;
        this.regenTicks = regenTicks;
        this.modes = modes;
    }
}
