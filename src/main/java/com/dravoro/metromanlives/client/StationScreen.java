/*
 * Draws and runs the mech station's container screen. The left column shows a hologram of the
 * parked mech, the hull, cell and FE bars, the machine slots and power hints. The right column
 * lists work orders for the BUILD or UPGRADES tab, with ingredients and job progress. Live values
 * are read from the StationMenu on every frame or tick. The screen itself keeps only the sorted
 * recipe list, the filtered index list for the current tab, the selection, the scroll offset and a
 * tick counter for animation. Button clicks become numeric ids sent through press, and the
 * per-tick method refreshes button labels and enabled state before the next frame draws.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dravoro.metromanlives.mech.MechUpgrades;
import com.dravoro.metromanlives.mech.ModMech;
import com.dravoro.metromanlives.station.MechStationBlockEntity;
import com.dravoro.metromanlives.station.StationMenu;
import com.dravoro.metromanlives.station.StationRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Mech station screen: a hologram of the parked mech with status bars and
 * slots on the left, a list of build and upgrade work orders with their
 * ingredients and progress on the right.
 */
public class StationScreen extends AbstractContainerScreen<StationMenu> {

    // Palette
    static final int BG = 0xFF0C1114, PANEL = 0xFF121B1F, PANEL_LO = 0xFF0E1518;
    static final int EDGE = 0xFF2C6A61, EDGE_HI = 0xFF5CC9B4;
    static final int AMBER = 0xFFFFC23A, AMBER_DIM = 0xFF6E5216, COPPER = 0xFFD9814A;
    static final int TEXT = 0xFFE4F1EC, MUTED = 0xFF78958F;
    static final int RED = 0xFFFF5E4D, GREEN = 0xFF63E294, CYAN = 0xFF55E0FF;
    static final int ROW = 0xFF172328, ROW_HI = 0xFF1F3238;

    /**
     * Left edge of the right panel. The left panel ends 4 px before it, at 124, and the list
     * starts 4 px inside it.
     */
    static final int RIGHT_X = 128;
    static final int LIST_X = RIGHT_X + 4;
    static final int LIST_Y = 22;
    /**
     * ROWS * ROW_H gives the 80 px list height used by drawing, clicking, scrolling and the
     * scrollbar, so changing either value moves all of them together.
     */
    static final int ROW_H = 20;
    static final int ROWS = 4;
    /**
     * Row width used for hover and click tests. The scrollbar lives in the 8 px beyond it, drawn
     * from LIST_W + 2 to LIST_W + 6.
     */
    static final int LIST_W = 186;

    /**
     * Indexed directly by the upgrade's arm and pod values, with index 0 meaning nothing fitted,
     * so those values must stay within 0–7 and 0–3.
     */
    static final String[] ARM_SHORT = {"--","DUST","LZR","CANN","CLAW","TSLA","DRIL","SHLD"};
    static final String[] POD_SHORT = {"--","DART","MORT","SMOK"};

    /**
     * Starts empty so the list and details can draw before recipes are loaded. It is replaced in
     * m_7856_ only when both client objects are present.
     */
    private List<StationRecipe> all = List.of();
    /**
     * Positions in all whose category matches the current tab, kept in all's order and rebuilt by
     * setTab.
     */
    private final List<Integer> shown = new ArrayList<>();
    private int tab = 0;             // 0 build, 1 upgrades
    /**
     * -1 means nothing is selected. Both setTab and the click handler take the value from shown,
     * so it indexes all and not shown, and scrolling never changes it.
     */
    private int selected = -1;       // recipe index in all
    /**
     * Index in shown of the top visible row, held between 0 and shown.size() - ROWS by the wheel
     * handler.
     */
    private int scroll;
    /**
     * Counts per-tick calls and drives blinking, pulsing bars, cycling ingredient icons and the
     * moving progress stripes.
     */
    private int ticks;

    /**
     * Kept as fields so the tick method can relabel, enable and highlight them after they are
     * added.
     */
    private FlatButton start, swap, buildTab, upgradeTab, rollOut;

    public StationScreen(StationMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // wide layout: mech panel on the left, work orders on the right
        this.f_97726_ = StationMenu.WIDTH;
        this.f_97727_ = StationMenu.HEIGHT;
        // 150 and 162 are where m_280003_ draws the second label. 150 matches the x of the
        // inventory socket grid drawn in the background, and 162 sits 10 px above that grid's
        // first row at 172.
        this.f_97730_ = 150;
        this.f_97731_ = 162;
        // 8, 6 is the same spot where m_280003_ draws the MECH STATION heading.
        this.f_97728_ = 8;
        this.f_97729_ = 6;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // If either client object is missing, all stays empty, the tabs show no rows and the
        // details read "No work orders loaded."
        if (f_96541_ != null && f_96541_.f_91073_ != null) {
            this.all = StationRecipe.sorted(f_96541_.f_91073_.m_7465_());
        }
        // Button positions are offsets from the same origin the background uses, so they stay
        // aligned with the panels.
        buildTab = m_142416_(new FlatButton(f_97735_ + RIGHT_X + 4, f_97736_ + 4, 60, 14, "BUILD", () -> setTab(StationRecipe.BUILD)));
        upgradeTab = m_142416_(new FlatButton(f_97735_ + RIGHT_X + 66, f_97736_ + 4, 70, 14, "UPGRADES", () -> setTab(StationRecipe.UPGRADE)));
        start = m_142416_(new FlatButton(f_97735_ + 262, f_97736_ + 140, 60, 16, "START", this::pressStart));
        swap = m_142416_(new FlatButton(f_97735_ + 30, f_97736_ + 182, 40, 14, "SWAP", () -> press(StationMenu.BUTTON_SWAP)));
        rollOut = m_142416_(new FlatButton(f_97735_ + 6, f_97736_ + 240, 112, 10, "ROLL OUT", () -> press(StationMenu.BUTTON_ROLL_OUT)));
        // Re-filters shown for the current tab whenever the buttons are rebuilt. This keeps the
        // tab but resets scroll and reselects the first entry.
        setTab(tab);
    }

    private void setTab(int t) {
        tab = t;
        scroll = 0;
        shown.clear();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).category == t) shown.add(i);
        }
        // Example: if the categories in all are [0,1,0,1,1] and t is 1, shown becomes [1,3,4] and
        // selected becomes 1. A tab with no recipes leaves selected at -1.
        selected = shown.isEmpty() ? -1 : shown.get(0);
    }

    private void press(int id) {
        // Drops the click when either client object is null, so nothing is sent before the client
        // is ready.
        if (f_96541_ != null && f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        }
    }

    private void pressStart() {
        // While a job runs the same button cancels it, whatever is selected. Otherwise the id is
        // BUTTON_START plus the recipe's index in all, so ids from BUTTON_START upward encode
        // recipes.
        if (f_97732_.jobIndex() >= 0) {
            press(StationMenu.BUTTON_CANCEL);
        } else if (selected >= 0) {
            press(StationMenu.BUTTON_START + selected);
        }
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        ticks++;
        // A non-negative jobIndex means a job is running, and the button labels and enabled states
        // below all key off it.
        boolean busy = f_97732_.jobIndex() >= 0;
        start.label = busy ? "CANCEL" : (tab == StationRecipe.UPGRADE ? "INSTALL" : "START");
        start.danger = busy;
        // Enabled while busy so a running job can always be cancelled. Otherwise it is enabled
        // only when the selected recipe passes canStart, which is re-checked every tick as
        // inventory and upgrades change.
        start.f_93623_ = busy || (selected >= 0 && canStart(all.get(selected)));
        // SWAP is enabled only with a mech present and when the check on menu slot 1 comes back
        // false.
        swap.f_93623_ = f_97732_.mechKind() != 0 && !f_97732_.m_38853_(1).m_7993_().m_41619_();
        // roll-out button only shows at a garage bay
        int bay = f_97732_.bay();
        // Hidden when bay is negative, which this screen treats as a station without a garage bay.
        // During the door, tow and reassembly phases it stays visible but disabled, and the label
        // names the phase.
        rollOut.f_93624_ = bay >= 0;
        rollOut.f_93623_ = bay == MechStationBlockEntity.BAY_SERVICE || bay == MechStationBlockEntity.BAY_TEARDOWN;
        rollOut.label = switch (bay) {
            case MechStationBlockEntity.BAY_EMPTY -> "BAY EMPTY";
            case MechStationBlockEntity.BAY_OPENING, MechStationBlockEntity.BAY_OPENING_OUT -> "DOORS OPENING";
            case MechStationBlockEntity.BAY_TOW_IN -> "TOWING IN";
            case MechStationBlockEntity.BAY_CLOSING, MechStationBlockEntity.BAY_CLOSING_OUT -> "DOORS CLOSING";
            case MechStationBlockEntity.BAY_REASSEMBLE -> "REASSEMBLING";
            case MechStationBlockEntity.BAY_ROLL_OUT -> "ROLLING OUT";
            default -> "ROLL OUT";
        };
        // Tab buttons are lit rather than disabled, so the current tab can be clicked again, which
        // re-runs setTab and resets scroll.
        buildTab.lit = tab == StationRecipe.BUILD;
        upgradeTab.lit = tab == StationRecipe.UPGRADE;
    }

    /**
     * The inventory check through hasAll comes first, so a missing ingredient rejects any recipe.
     * Upgrades also need a mech, the module not already fitted and the required upgrade present.
     * Build recipes need nothing beyond the ingredients here.
     */
    private boolean canStart(StationRecipe r) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return false;
        if (!r.hasAll(f_96541_.f_91074_)) return false;
        if (r.category == StationRecipe.UPGRADE) {
            MechUpgrades u = f_97732_.upgrades();
            return f_97732_.mechKind() != 0 && !u.has(r.module) && u.has(r.requires);
        }
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Later calls draw over earlier ones, so the station tooltips land above the panels and
        // slot contents drawn by super.
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        renderTooltips(g, mx, my);
        m_280072_(g, mx, my);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // The heading is a fixed string, not the title Component the screen was constructed with.
        g.m_280056_(this.f_96547_, "MECH STATION", 8, 6, AMBER, false);
        g.m_280614_(this.f_96547_, this.f_169604_, f_97730_, f_97731_, MUTED, false);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        // Translucent black frame extending 2 px beyond the screen on every side.
        g.m_280509_(x - 2, y - 2, x + f_97726_ + 2, y + f_97727_ + 2, 0xCC000000);
        panel(g, x, y, x + RIGHT_X - 4, y + f_97727_);
        panel(g, x + RIGHT_X, y, x + f_97726_, y + f_97727_);

        // The hologram box is 112 by 80 px and ends above the first bar at y + 102.
        drawHologram(g, x + 6, y + 18, x + 118, y + 98, partial);
        drawBars(g, x, y);
        drawSlots(g, x, y);
        drawPowerInfo(g, x, y);
        drawList(g, x, y, mx, my);
        drawDetails(g, x, y);
        // Sockets for the player inventory: three rows at an 18 px pitch starting at 172, and a
        // fourth at 230, leaving 4 px below the third row's bottom edge at 226.
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 9; c++) {
                socket(g, x + 150 + c * 18, y + (r < 3 ? 172 + r * 18 : 230), EDGE);
            }
        }
    }

    // -- Panels and recesses --

    static void panel(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // Layered fills: a 1 px EDGE rim, a 1 px BG line, then the PANEL face with a 14 px
        // gradient header. The amber brackets drawn last mark only the top-left and bottom-right
        // corners.
        g.m_280509_(x0, y0, x1, y1, EDGE);
        g.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, BG);
        g.m_280509_(x0 + 2, y0 + 2, x1 - 2, y1 - 2, PANEL);
        g.m_280024_(x0 + 2, y0 + 2, x1 - 2, y0 + 16, 0xFF1A2A2F, PANEL); // header grade
        // Bezel-corner brackets
        g.m_280509_(x0, y0, x0 + 8, y0 + 1, AMBER);
        g.m_280509_(x0, y0, x0 + 1, y0 + 8, AMBER);
        g.m_280509_(x1 - 8, y1 - 1, x1, y1, AMBER);
        g.m_280509_(x1 - 1, y1 - 8, x1, y1, AMBER);
    }

    static void socket(GuiGraphics g, int x, int y, int rim) {
        // A 1 px rim around a 16 px square, so sockets at an 18 px pitch sit with touching rims.
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, rim);
        g.m_280509_(x, y, x + 16, y + 16, 0xFF071012);
    }

    // -- Hologram: the mech on its pedestal --

    private void drawHologram(GuiGraphics g, int x0, int y0, int x1, int y1, float partial) {
        // Adding the partial tick keeps the sway and scanband moving smoothly between ticks.
        float t = ticks + partial;
        // Recess
        g.m_280509_(x0, y0, x1, y1, 0xFF06191A);
        // Faint grid lines every 8 px in both directions, offset 6 px and 4 px from the box edges.
        for (int gx = x0 + 6; gx < x1; gx += 8) g.m_280509_(gx, y0, gx + 1, y1, 0x2246D6C0);
        for (int gy = y0 + 4; gy < y1; gy += 8) g.m_280509_(x0, gy, x1, gy + 1, 0x2246D6C0);

        // Pedestal glow
        int cx = (x0 + x1) / 2;
        // Six strips narrowing from 40 to 10 px per side in steps of 6. Since i / 2 advances the
        // row every two strips, pairs overlap and the centre builds up a brighter glow.
        for (int i = 0; i < 6; i++) {
            int w = 40 - i * 6;
            g.m_280509_(cx - w, y1 - 12 + i / 2, cx + w, y1 - 11 + i / 2, 0x1855E0FF);
        }

        // The live mech, or its core item when folded
        g.m_280588_(x0, y0, x1, y1);
        // The entity is looked up by the id the menu reports. A negative id or a missing level
        // gives null, which falls through to the folded view or the NO MECH warning.
        Entity e = f_97732_.mechEntityId() >= 0 && f_96541_ != null && f_96541_.f_91073_ != null
                ? f_96541_.f_91073_.m_6815_(f_97732_.mechEntityId()) : null;
        if (e instanceof LivingEntity mech) {
            // Slow sway so the mech looks around
            float sway = Mth.m_14031_(t * 0.03F) * 60F;
            InventoryScreen.m_274545_(g, cx, y1 - 10, 25, cx - sway, y0 + 20, mech);
        } else if (f_97732_.mechKind() == 2) {
            PoseStack pose = g.m_280168_();
            pose.m_85836_();
            pose.m_252880_(cx, (y0 + y1) / 2f, 100);
            pose.m_85841_(3.2F, 3.2F, 1);
            g.m_280480_(new ItemStack(ModMech.MECH_CORE.get()), -8, -8);
            pose.m_85849_();
            g.m_280137_(this.f_96547_, "FOLDED", cx, y1 - 10, CYAN);
        } else {
            // Blinking warning when no mech is nearby
            boolean blink = (ticks / 10) % 2 == 0;
            g.m_280137_(this.f_96547_, "NO MECH", cx, (y0 + y1) / 2 - 8, blink ? RED : 0xFF7A2A22);
            g.m_280137_(this.f_96547_, "IN RANGE", cx, (y0 + y1) / 2 + 2, blink ? RED : 0xFF7A2A22);
        }

        // Rolling scanband
        int sy = y0 + (int) ((t * 1.2F) % (y1 - y0));
        g.m_280024_(x0, sy - 6, x1, sy, 0x0055E0FF, 0x3055E0FF);
        g.m_280509_(x0, sy, x1, sy + 1, 0x8055E0FF);
        g.m_280618_();

        // Bezel brackets around the hologram
        int c = 0xFF5CC9B4;
        g.m_280509_(x0, y0, x0 + 10, y0 + 1, c); g.m_280509_(x0, y0, x0 + 1, y0 + 10, c);
        g.m_280509_(x1 - 10, y0, x1, y0 + 1, c); g.m_280509_(x1 - 1, y0, x1, y0 + 10, c);
        g.m_280509_(x0, y1 - 1, x0 + 10, y1, c); g.m_280509_(x0, y1 - 10, x0 + 1, y1, c);
        g.m_280509_(x1 - 10, y1 - 1, x1, y1, c); g.m_280509_(x1 - 1, y1 - 10, x1, y1, c);

        // Upgrade status lights
        if (f_97732_.mechKind() != 0) {
            MechUpgrades u = f_97732_.upgrades();
            // light returns the next free x, so the four flags chain left to right along the top
            // edge.
            int px = x0 + 3;
            px = light(g, px, y0 + 3, "LEAP", u.has(MechUpgrades.LEAP));
            px = light(g, px, y0 + 3, "FLY", u.has(MechUpgrades.FLIGHT));
            px = light(g, px, y0 + 3, "SLAM", u.has(MechUpgrades.SLAM));
            light(g, px, y0 + 3, "GRIP", u.has(MechUpgrades.GRIP));
            String pod = "POD " + POD_SHORT[u.pod];
            // Right-aligned: light's width is the text plus 4, so starting at x1 - 3 - text - 4
            // puts the pill's right edge 3 px inside the box.
            light(g, x1 - 3 - f_96547_.m_92895_(pod) - 4, y0 + 3, pod, u.pod != 0);
            light(g, x0 + 3, y1 - 12, "R " + ARM_SHORT[u.rightArm], u.rightArm != 0);
            String left = "L " + ARM_SHORT[u.leftArm];
            light(g, x1 - 3 - f_96547_.m_92895_(left) - 4, y1 - 12, left, u.leftArm != 0);
        }
    }

    /**
     * Draws a pill 4 px wider than the text, amber when on, and returns the x for the next pill
     * after a 2 px gap.
     */
    private int light(GuiGraphics g, int px, int py, String text, boolean on) {
        int w = f_96547_.m_92895_(text) + 4;
        g.m_280509_(px, py, px + w, py + 9, on ? 0xFF3A2C08 : 0xFF0B1416);
        g.m_280056_(f_96547_, text, px + 2, py + 1, on ? AMBER : 0xFF35504C, false);
        return px + w + 2;
    }

    // -- Status bars --

    private void drawBars(GuiGraphics g, int x, int y) {
        boolean mech = f_97732_.mechKind() != 0;
        // A zero maximum leaves the fraction at 0 instead of dividing by zero, and with no mech
        // both mech bars show empty.
        float hull = mech && f_97732_.maxHealth() > 0 ? f_97732_.health() / f_97732_.maxHealth() : 0;
        float charge = mech && f_97732_.maxCharge() > 0 ? (float) f_97732_.charge() / f_97732_.maxCharge() : 0;
        // Measured against a fixed 1,000,000 FE, the same figure shown in the power text and
        // tooltip. bar clamps anything larger to full.
        float fe = f_97732_.energy() / 1_000_000f;
        // Hull colour steps: green above half, amber above a quarter, otherwise red, so exactly
        // 0.25 shows red.
        bar(g, x + 6, y + 102, "HULL", hull,
                hull > 0.5F ? GREEN : (hull > 0.25F ? AMBER : RED), (f_97732_.flags() & MechStationBlockEntity.FLAG_REPAIRING) != 0);
        bar(g, x + 6, y + 116, "CELL", charge, AMBER, (f_97732_.flags() & MechStationBlockEntity.FLAG_CHARGING) != 0);
        // The FE bar pulses on the lightning strike flag, not on charging.
        bar(g, x + 6, y + 130, "FE", fe, CYAN, (f_97732_.flags() & MechStationBlockEntity.FLAG_STRIKE) != 0);

        String status;
        int col;
        // The first match wins: no mech, then drone welding, then drone in flight, then charging,
        // and otherwise the battery name.
        if (!mech) {
            status = f_97732_.bay() >= 0 ? "Park on the tracks" : "Park a mech here";
            col = MUTED;
        } else if (f_97732_.droneState() == MechStationBlockEntity.DRONE_WELDING) {
            status = "Drone welding"; col = AMBER;
        } else if (f_97732_.droneState() == MechStationBlockEntity.DRONE_FLYING) {
            status = "Drone in flight"; col = CYAN;
        } else if ((f_97732_.flags() & MechStationBlockEntity.FLAG_CHARGING) != 0) {
            status = "Charging"; col = AMBER;
        } else {
            status = f_97732_.upgrades().batteryName(); col = TEXT;
        }
        g.m_280056_(f_96547_, status, x + 6, y + 144, col, false);
    }

    /**
     * 21 segments, each 3 px wide on a 4 px pitch, fill the 84 px track exactly. Example: f = 0.5
     * gives round(10.5) = 11 lit segments. With pulse set, the colour swings between 30% and 100%
     * brightness.
     */
    private void bar(GuiGraphics g, int x, int y, String label, float f, int color, boolean pulse) {
        g.m_280056_(this.f_96547_, label, x, y, MUTED, false);
        int bx = x + 28, bw = 84, segs = 21;
        g.m_280509_(bx - 1, y - 1, bx + bw + 1, y + 9, 0xFF22403C);
        g.m_280509_(bx, y, bx + bw, y + 8, 0xFF061012);
        int lit = Math.round(Mth.m_14036_(f, 0, 1) * segs);
        float glow = pulse ? 0.65F + 0.35F * Mth.m_14031_(ticks * 0.4F) : 1F;
        int c = scale(color, glow);
        for (int i = 0; i < segs; i++) {
            int sx = bx + 1 + i * 4;
            g.m_280509_(sx, y + 1, sx + 3, y + 7, i < lit ? c : 0xFF0F2125);
        }
    }

    /**
     * Multiplies each colour channel by f and forces full alpha, so f must stay within 0..1 to
     * keep channels from spilling into each other. Example: AMBER 0xFFFFC23A at 0.5 gives channels
     * 127, 97 and 29.
     */
    static int scale(int argb, float f) {
        int r = (int) (((argb >> 16) & 255) * f);
        int gg = (int) (((argb >> 8) & 255) * f);
        int b = (int) ((argb & 255) * f);
        return 0xFF000000 | (r << 16) | (gg << 8) | b;
    }

    private void drawSlots(GuiGraphics g, int x, int y) {
        int sy = y + 162;
        socket(g, x + 10, sy, COPPER); // fuel
        socket(g, x + 42, sy, AMBER);  // battery
        socket(g, x + 100, sy, EDGE_HI); // output
        g.m_280056_(this.f_96547_, "FUEL", x + 10, sy - 9, MUTED, false);
        g.m_280056_(this.f_96547_, "CELL", x + 42, sy - 9, MUTED, false);
        g.m_280056_(this.f_96547_, "OUT", x + 100 + 1, sy - 9, MUTED, false);
        // Burn-time flame under the fuel slot
        if (f_97732_.burn() > 0 && f_97732_.burnTotal() > 0) {
            // Flame height out of 10 px follows remaining burn over total, and is at least 1 px
            // while burning. Burn 30 of 200 gives round(1.5) = 2. The inner amber core is half
            // that height.
            int h = Math.max(1, Math.round(10f * f_97732_.burn() / f_97732_.burnTotal()));
            g.m_280509_(x + 10 + 3, sy + 30 - h, x + 10 + 13, sy + 30, COPPER);
            g.m_280509_(x + 10 + 5, sy + 30 - h / 2, x + 10 + 11, sy + 30, AMBER);
        }
        // Arrow from the cell slot toward the output
        int ax = x + 42 + 20;
        g.m_280509_(ax, sy + 7, ax + 30, sy + 9,
                f_97732_.mechKind() != 0 ? AMBER_DIM : 0xFF1A2629);
        g.m_280509_(ax + 28, sy + 5, ax + 30, sy + 11,
                f_97732_.mechKind() != 0 ? AMBER_DIM : 0xFF1A2629);
    }

    // -- Power sources: cables and fuel into the FE buffer, lightning through a rod --

    private void drawPowerInfo(GuiGraphics g, int x, int y) {
        int py = y + 198;
        // top rule
        g.m_280509_(x + 6, py - 2, x + 118, py - 1, 0xFF22403C);
        String stored = fe(f_97732_.energy());
        g.m_280056_(this.f_96547_, stored + " / 1M FE", x + 6, py + 2, CYAN, false);

        boolean rod = (f_97732_.flags() & MechStationBlockEntity.FLAG_ROD) != 0;
        boolean strike = (f_97732_.flags() & MechStationBlockEntity.FLAG_STRIKE) != 0;
        int boltCol = strike ? 0xFFFFFFFF : (rod ? AMBER : 0xFF2B3A3C);
        drawBolt(g, x + 8, py + 14, boltCol);
        // A non-negative bay marks the garage variant, which changes the wording of the rod
        // placement and cable hints.
        boolean roofed = f_97732_.bay() >= 0; // garage variant
        g.m_280056_(this.f_96547_, rod ? "Rod: catching storms" : "Put a lightning rod",
                x + 18, py + 14, rod ? TEXT : MUTED, false);
        if (!rod) {
            g.m_280056_(this.f_96547_, roofed ? "on the roof for storms" : "on top for storms",
                    x + 18, py + 24, MUTED, false);
        }
        g.m_280056_(this.f_96547_, roofed ? "FE/RF: under the doorway" : "FE/RF cables: any side",
                x + 6, roofed ? py + 31 : py + 36, 0xFF4F6E69, false);
    }

    private static void drawBolt(GuiGraphics g, int x, int y, int c) {
        g.m_280509_(x + 3, y, x + 6, y + 1, c);
        g.m_280509_(x + 2, y + 1, x + 5, y + 3, c);
        g.m_280509_(x + 1, y + 3, x + 6, y + 4, c);
        g.m_280509_(x + 3, y + 4, x + 5, y + 6, c);
        g.m_280509_(x + 2, y + 6, x + 4, y + 8, c);
    }

    /**
     * Examples: 1,500,000 gives "1.50M", 25,300 gives "25k" by integer division, and 9,999 stays
     * "9999". Values from 10,000 to 999,999 drop their remainder below a thousand.
     */
    static String fe(int v) {
        if (v >= 1_000_000) return String.format("%.2fM", v / 1_000_000f);
        if (v >= 10_000) return (v / 1000) + "k";
        return String.valueOf(v);
    }

    // -- Work orders --

    private void drawList(GuiGraphics g, int x, int y, int mx, int my) {
        int lx = x + LIST_X, ly = y + LIST_Y;
        // The frame is 8 px wider than LIST_W to hold the scrollbar strip.
        g.m_280509_(lx - 1, ly - 1, lx + LIST_W + 9, ly + ROWS * ROW_H + 1, 0xFF22403C);
        g.m_280509_(lx, ly, lx + LIST_W + 8, ly + ROWS * ROW_H, PANEL_LO);

        for (int r = 0; r < ROWS; r++) {
            // Row r shows shown[scroll + r], and the loop stops early when fewer than ROWS entries
            // remain.
            int idx = scroll + r;
            if (idx >= this.shown.size()) break;
            int gi = this.shown.get(idx);
            StationRecipe rec = all.get(gi);
            int ry = ly + r * ROW_H;
            boolean hover = mx >= lx && mx < lx + LIST_W && my >= ry && my < ry + ROW_H;
            boolean sel = (gi == selected);
            g.m_280509_(lx + 1, ry + 1, lx + LIST_W - 1, ry + ROW_H - 1,
                    sel ? ROW_HI : (hover ? 0xFF1A292E : ROW));
            if (sel) g.m_280509_(lx + 1, ry + 1, lx + 3, ry + ROW_H - 1, AMBER);
            // Job progress underline
            if (gi == f_97732_.jobIndex()) {
                float p = f_97732_.jobTotal() > 0 ? (float) f_97732_.jobProgress() / f_97732_.jobTotal() : 0;
                g.m_280509_(lx + 3, ry + ROW_H - 3, lx + 3 + Math.round(181 * p), ry + ROW_H - 1, AMBER);
            }
            g.m_280480_(rec.displayIcon(), lx + 5, ry + 2);
            // The name is limited to 112 so it clears the status chip drawn at the row's right
            // end.
            String name = f_96547_.m_92834_(rec.displayName().getString(), 112);
            g.m_280056_(this.f_96547_, name, lx + 24, ry + 6, TEXT, false);
            chip(g, lx + LIST_W - 4, ry + 5, rec);
        }
        // Scroll track, thumb sized to the visible rows
        int track = ROWS * ROW_H - 2;
        g.m_280509_(lx + LIST_W + 2, ly + 1, lx + LIST_W + 6, ly + 1 + track, 0xFF0A1416);
        if (this.shown.size() > ROWS) {
            // Example: with 10 entries the thumb is max(10, 78 * 4 / 10) = 31 px. At scroll 3 the
            // top is (78 - 31) * 3 / 6 = 23 px.
            int thumb = Math.max(10, track * ROWS / this.shown.size());
            int top = (track - thumb) * scroll / (this.shown.size() - ROWS);
            g.m_280509_(lx + LIST_W + 2, ly + 1 + top, lx + LIST_W + 6, ly + 1 + top + thumb, EDGE_HI);
        }
    }

    private void chip(GuiGraphics g, int right, int y, StationRecipe r) {
        MechUpgrades u = f_97732_.upgrades();
        boolean mech = f_97732_.mechKind() != 0;
        String text; int col, bg;
        // Checks run in order: FITTED, then LOCKED for a missing prerequisite, then READY or SWAP
        // when the player carries everything, else PARTS. The first two apply only to upgrades
        // with a mech present.
        if (r.category == StationRecipe.UPGRADE && mech && u.has(r.module)) {
            text = "FITTED"; col = GREEN; bg = 0xFF0F2A1C;
        } else if (r.category == StationRecipe.UPGRADE && mech && !u.has(r.requires)) {
            text = "LOCKED"; col = MUTED; bg = 0xFF161E20;
        } else if (f_96541_ != null && f_96541_.f_91074_ != null && r.hasAll(f_96541_.f_91074_)) {
            // SWAP means fitting this module would replace another, as reported by replacedBy.
            boolean swap = r.category == StationRecipe.UPGRADE && mech
                    && MechStationBlockEntity.replacedBy(u, r.module) != 0;
            text = swap ? "SWAP" : "READY"; col = AMBER; bg = 0xFF2E2208;
        } else {
            text = "PARTS"; col = RED; bg = 0xFF2A100D;
        }
        int w = f_96547_.m_92895_(text) + 6;
        g.m_280509_(right - w, y - 1, right, y + 9, bg);
        g.m_280056_(this.f_96547_, text, right - w + 3, y, col, false);
    }

    // -- Details: ingredients with counts, power bill, progress --

    private void drawDetails(GuiGraphics g, int x, int y) {
        // Details start 4 px below the list, at LIST_Y + 80 + 4.
        int dx = x + LIST_X, dy = y + LIST_Y + ROWS * ROW_H + 4;
        // Covers an empty tab as well as an empty recipe list.
        if (selected < 0 || selected >= all.size()) {
            g.m_280056_(this.f_96547_, "No work orders loaded.", dx, dy + 4, MUTED, false);
            return;
        }
        StationRecipe r = all.get(selected);
        g.m_280614_(this.f_96547_, r.displayName(), dx, dy, AMBER, false);

        int line = dy + 10;
        // Only computed for an upgrade that is not yet fitted on a present mech. Otherwise it is
        // 0, which skips the swap warning.
        int replaced = r.category == StationRecipe.UPGRADE && f_97732_.mechKind() != 0
                && !f_97732_.upgrades().has(r.module)
                ? MechStationBlockEntity.replacedBy(f_97732_.upgrades(), r.module) : 0;
        // Text priority: the swap warning, else the recipe description, else the required upgrade.
        // Wrapped text is cut at 122 px and capped at two lines.
        if (replaced != 0) {
            var lines = f_96547_.m_92923_(Component.m_237113_("Swaps out the "
                    + MechStationBlockEntity.requiresText(replaced)), 122);
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                g.m_280649_(f_96547_, lines.get(i), dx, line, AMBER, false);
                line += 9;
            }
        } else if (!r.description.isEmpty()) {
            var lines = f_96547_.m_92923_(Component.m_237113_(r.description), 122);
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                g.m_280649_(f_96547_, lines.get(i), dx, line, MUTED, false);
                line += 9;
            }
        } else if (r.category == StationRecipe.UPGRADE && r.requires != 0) {
            g.m_280056_(this.f_96547_, "Needs " + MechStationBlockEntity.requiresText(r.requires), dx, line, MUTED, false);
            line += 9;
        }

        // Ingredient sockets sit at a fixed y + 132, whatever number of text lines was drawn
        // above.
        int ix = dx, iy = y + 132;
        for (StationRecipe.Entry e : r.entries) {
            ItemStack[] options = e.ingredient().m_43908_();
            if (options.length == 0) continue;
            // When an ingredient accepts several items, the shown option changes every 20 ticks.
            ItemStack show = options[(ticks / 20) % options.length].m_255036_(1);
            int have = f_96541_ != null && f_96541_.f_91074_ != null
                    ? StationRecipe.count(f_96541_.f_91074_, e.ingredient()) : 0;
            // An entry also counts as met when a flag on the player's abilities is set. The
            // tooltip colour in renderTooltips checks only the count.
            boolean ok = have >= e.count()
                    || (f_96541_ != null && f_96541_.f_91074_ != null
                    && f_96541_.f_91074_.m_150110_().f_35937_);
            g.m_280509_(ix - 1, iy - 1, ix + 17, iy + 17, ok ? 0xFF1E5A3A : 0xFF5A1E18);
            g.m_280509_(ix, iy, ix + 16, iy + 16, 0xFF071012);
            g.m_280480_(show, ix, iy);
            String n = String.valueOf(e.count());
            // Render above item decorations
            var pose = g.m_280168_();
            pose.m_85836_();
            pose.m_252880_(0, 0, 200);
            g.m_280056_(this.f_96547_, n, ix + 17 - f_96547_.m_92895_(n), iy + 9, ok ? 0xFFFFFFFF : RED, true);
            pose.m_85849_();
            ix += 19;
            // Steps of 19 px with a break once past dx + 100 allow at most six ingredients, at
            // offsets 0, 19, 38, 57, 76 and 95. The next step, 114, ends the loop.
            if (ix > dx + 100) break;
        }

        // Job progress bar
        int busy = f_97732_.jobIndex(), py = y + 152;
        g.m_280509_(dx, py, dx + 124, py + 6, 0xFF0A1416);
        if (busy >= 0) {
            float p = f_97732_.jobTotal() > 0 ? (float) f_97732_.jobProgress() / f_97732_.jobTotal() : 0;
            int w = Math.round(122 * p);
            g.m_280509_(dx + 1, py + 1, dx + 1 + w, py + 5, AMBER);
            // moving stripes
            for (int sx = dx + 1 - (ticks % 8); sx < dx + 1 + w; sx += 8) {
                g.m_280509_(Math.max(dx + 1, sx), py + 1, Math.min(dx + 1 + w, sx + 3), py + 5, 0xFFFFE08A);
            }
        }

        String state;
        int stateCol;
        if (busy >= 0) {
            int s = f_97732_.jobState();
            // Any state other than running blinks between red and amber on an 8-tick period.
            boolean bad = s != MechStationBlockEntity.STATE_RUNNING;
            state = switch (s) {
                case MechStationBlockEntity.STATE_NO_POWER -> "WAITING FOR POWER";
                case MechStationBlockEntity.STATE_NO_MECH -> "PARK THE MECH HERE";
                case MechStationBlockEntity.STATE_BLOCKED -> "EMPTY THE OUTPUT";
                default -> "WORKING " + Math.round(100 * (f_97732_.jobTotal() > 0
                        ? (float) f_97732_.jobProgress() / f_97732_.jobTotal() : 0)) + "%";
            };
            stateCol = bad && (ticks / 8) % 2 == 0 ? RED : AMBER;
            // Checked because jobIndex comes from the menu and may lie outside this screen's list.
            String what = busy < all.size() ? all.get(busy).displayName().getString() : "";
            g.m_280056_(this.f_96547_, f_96547_.m_92834_(what, 90), dx + 125, iy - 10, MUTED, false);
        } else {
            // When idle, this shows the selected recipe's time divided by 20 with integer
            // division, so 50 shows "2s", along with its energy cost.
            state = (r.time / 20) + "s";
            stateCol = MUTED;
            g.m_280056_(this.f_96547_, fe(r.energy) + " FE", dx + 125, iy - 10, CYAN, false);
        }
        g.m_280056_(this.f_96547_, state, dx + 125, iy - 1, stateCol, false);
    }

    // -- Tooltips --

    private void renderTooltips(GuiGraphics g, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        // The boxes cover the bar tracks, which start 28 px after the label at x + 6, beginning 1
        // px above each bar. The hull and cell tips need a mech; the FE tip does not.
        if (in(mx, my, x + 34, y + 101, 86, 10) && f_97732_.mechKind() != 0) {
            g.m_280557_(this.f_96547_, Component.m_237113_("Armour " + Math.round(f_97732_.health())
                    + " / " + Math.round(f_97732_.maxHealth())), mx, my);
        } else if (in(mx, my, x + 34, y + 115, 86, 10) && f_97732_.mechKind() != 0) {
            g.m_280245_(this.f_96547_, List.of(
                    Component.m_237113_(f_97732_.upgrades().batteryName()).m_130940_(ChatFormatting.GOLD).m_7532_(),
                    Component.m_237113_("Charge " + f_97732_.charge() + " / " + f_97732_.maxCharge()).m_7532_()), mx, my);
        } else if (in(mx, my, x + 34, y + 129, 86, 10)) {
            g.m_280245_(this.f_96547_, List.of(
                    Component.m_237113_(f_97732_.energy() + " / 1000000 FE").m_7532_(),
                    Component.m_237113_("Feed it FE/RF cables, fuel, redstone,").m_130940_(ChatFormatting.GRAY).m_7532_(),
                    Component.m_237113_("or lightning through a rod on top.").m_130940_(ChatFormatting.GRAY).m_7532_()), mx, my);
        }
        // Repeats drawDetails' start point, 19 px step, skip of empty ingredients and cut-off, so
        // each hover box lines up with a drawn socket.
        if (selected >= 0 && selected < all.size()) {
            int ix = x + LIST_X, iy = y + 132;
            for (StationRecipe.Entry e : all.get(selected).entries) {
                ItemStack[] options = e.ingredient().m_43908_();
                if (options.length == 0) continue;
                if (in(mx, my, ix, iy, 16, 16)) {
                    ItemStack show = options[(ticks / 20) % options.length];
                    int have = f_96541_ != null && f_96541_.f_91074_ != null
                            ? StationRecipe.count(f_96541_.f_91074_, e.ingredient()) : 0;
                    g.m_280245_(this.f_96547_, List.of(
                            show.m_41786_().m_7532_(),
                            Component.m_237113_("Need " + e.count() + ", carrying " + have)
                                    .m_130940_(have >= e.count() ? ChatFormatting.GREEN : ChatFormatting.RED).m_7532_()), mx, my);
                }
                ix += 19;
                if (ix > x + LIST_X + 100) break;
            }
        }
    }

    /**
     * Half-open test: the right and bottom edges fall outside the box.
     */
    private static boolean in(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // -- Input --

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The row comes from the pointer's offset. With ROW_H 20, a click 45 px below the list top
        // hits row 2, which is entry scroll + 2. Clicks below the last entry or on the scrollbar
        // strip go to super.
        int lx = f_97735_ + LIST_X, ly = f_97736_ + LIST_Y;
        if (mx >= lx && mx < lx + LIST_W && my >= ly && my < ly + ROWS * ROW_H) {
            int idx = scroll + (int) ((my - ly) / ROW_H);
            if (idx < shown.size()) {
                selected = shown.get(idx);
                if (f_96541_ != null) {
                    f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12490_.get(), 1.6F, 0.3F));
                }
                // Returning true keeps super from also handling the click.
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int lx = f_97735_ + LIST_X, ly = f_97736_ + LIST_Y;
        // The wheel area includes the 8 px scrollbar strip. Each event moves one row by the sign
        // of delta, whatever its size, clamped to 0..shown.size() - ROWS. With 7 entries the limit
        // is 3; with 4 or fewer it stays 0.
        if (mx >= lx && mx < lx + LIST_W + 8 && my >= ly && my < ly + ROWS * ROW_H) {
            scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, Math.max(0, shown.size() - ROWS));
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    /** Flat button with a one-pixel rim that lights when hovered or selected. */
    static class FlatButton extends AbstractButton {
        /**
         * Mutable so the tick method can relabel START and ROLL OUT. The Component passed to the
         * superclass is built once from the first label, so later changes reach only the text
         * drawn here.
         */
        String label;
        /**
         * lit marks the current tab, and danger swaps the amber accent for red while START acts as
         * CANCEL.
         */
        boolean lit, danger;
        private final Runnable action;

        FlatButton(int x, int y, int w, int h, String label, Runnable action) {
            super(x, y, w, h, Component.m_237113_(label));
            this.label = label;
            this.action = action;
        }

        @Override
        public void m_5691_() { action.run(); }

        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            int x0 = m_252754_(), y0 = m_252907_();
            int x1 = x0 + f_93618_, y1 = y0 + f_93619_;
            int accent = danger ? RED : AMBER;
            // Disabled wins over hover and lit. Otherwise hover or lit shows the accent colour,
            // and the plain state uses EDGE.
            int rim = !f_93623_ ? 0xFF22302F : (m_198029_() || lit) ? accent : EDGE;
            g.m_280509_(x0, y0, x1, y1, rim);
            g.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1,
                    !f_93623_ ? 0xFF0E1517 : (lit ? 0xFF2E2208 : (m_198029_() ? 0xFF1F3238 : 0xFF14201F)));
            Font font = Minecraft.m_91087_().f_91062_;
            int col = !f_93623_ ? 0xFF3C4E4C : ((lit || m_198029_()) ? accent : TEXT);
            // Centred horizontally on the button. (height - 8) / 2 centres an 8 px line of text
            // vertically.
            g.m_280137_(font, label, x0 + f_93618_ / 2, y0 + (f_93619_ - 8) / 2, col);
        }

        @Override
        protected void m_168797_(NarrationElementOutput out) { m_168802_(out); }
    }
}
