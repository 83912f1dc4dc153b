/*
 * Lists the gauntlet's modes; each pairs an id, used for its translation key, with a flag telling
 * whether it places blocks or dissolves them.
 */
package com.dravoro.metromanlives.nano;

/** What the gauntlet does with the blocks it targets. */
public enum NanoMode {
    DISSOLVE("dissolve", false),
    DISSOLVE_3X3("dissolve_3x3", false),
    DISSOLVE_5X5("dissolve_5x5", false),
    DISSOLVE_VEIN("dissolve_vein", false),

    BUILD("build", true),
    BUILD_PANEL_3X3("build_panel_3x3", true),
    BUILD_PILLAR("build_pillar", true),
    BUILD_PANEL_5X5("build_panel_5x5", true),
    BUILD_BRIDGE("build_bridge", true);

    public final String id;
    public final boolean build;

    NanoMode(String id, boolean build) {
        this.id = id;
        this.build = build;
    }

    /**
     * E.g. DISSOLVE_VEIN gives nano.metromanlives.mode.dissolve_vein.
     */
    public String langKey() {
        return "nano.metromanlives.mode." + id;
    }
}
