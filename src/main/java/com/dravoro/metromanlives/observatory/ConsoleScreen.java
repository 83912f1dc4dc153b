/*
 * Runs the client-side death ray console for one console position. It keeps the nearby telescope's
 * position cached, with searches limited to one per 20 ticks, and rebuilds a list of up to seven
 * living targets every 10 ticks. Each frame draws a radar, the telescope readout and a clickable
 * target list from that state. Buttons do not change the telescope directly: they send codes
 * through ObservatoryNet, 0 with the selected entity id to fire, and 1 or 2 to switch auto mode.
 * Button enablement and the auto label are updated once per tick.
 */
package com.dravoro.metromanlives.observatory;

import com.dravoro.metromanlives.metro.MmPower;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The death ray console, opened at the console block.
 *
 * <p>A top-down radar of the living things around the telescope, drawn to scale relative
 * to the scope, with the beam's landing point marked while it fires. Alongside it the
 * telescope's state is read out — dome copper, sky, status, charge — with a charge bar
 * that shines once full, and a list of selectable targets.
 */
public class ConsoleScreen extends Screen {

    /**
     * W and H give the panel size in pixels, RADAR is the radar radius in pixels, ROWS caps the
     * target list and ROW_H is the vertical pitch of each list row.
     */
    private static final int W = 300, H = 196;
    private static final int RADAR = 66;
    private static final int ROWS = 7, ROW_H = 13;

    private static final int BG    = 0xF0101828;
    private static final int PANEL = 0xFF16233A;
    private static final int LINE  = 0xFF2F5FC4;
    private static final int TEXT  = 0xFFD8E4FF;
    private static final int DIM   = 0xFF8091B5;
    private static final int GOLD  = 0xFFF2C230;
    private static final int RED   = 0xFFFF5A4A;
    private static final int GREEN = 0xFF5BE38A;
    private static final int WHITE = 0xFFFFFFFF;

    private final BlockPos console;
    /**
     * Holds the targets shown in the list, with players first and then the nearest, trimmed to
     * ROWS.
     */
    private final List<LivingEntity> targets = new ArrayList<>();
    /**
     * This is an index into targets, or -1 when nothing is chosen. Readers bounds-check it through
     * selectedTarget.
     */
    private int selected = -1;
    /**
     * Counts screen ticks and drives both the 10-tick target refresh and the telescope search
     * throttle.
     */
    private int refresh;
    private Button fire, auto;
    private @Nullable BlockPos telescopePos;

    public ConsoleScreen(BlockPos console) {
        super(Component.m_237115_("screen.metromanlives.death_ray"));
        this.console = console;
    }

    static void open(BlockPos pos) { Minecraft.m_91087_().m_91152_(new ConsoleScreen(pos)); }

    /** Tick of the last search for a telescope near the console. */
    private int lastSearch = -100;

    /**
     * Returns the cached telescope while its position still holds one. Otherwise it searches again
     * only if 20 ticks have passed since the last search, and between searches it returns null
     * even if a telescope has appeared. Because lastSearch starts at -100, the first call at
     * refresh 0 searches at once.
     */
    private @Nullable TelescopeBlockEntity telescope() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return null;
        if (telescopePos != null && f_96541_.f_91073_.m_7702_(telescopePos)
                instanceof TelescopeBlockEntity t) return t;
        if (refresh - lastSearch < 20) return null;   // ~1s apart, even when missing
        lastSearch = refresh;
        TelescopeBlockEntity t = TelescopeBlockEntity.near(f_96541_.f_91073_, console);
        telescopePos = t == null ? null : t.m_58899_();
        return t;
    }

    /**
     * Both methods centre the W by H panel on the screen; the render and click code compute all
     * their positions from these.
     */
    private int left() { return (f_96543_ - W) / 2; }
    private int top()  { return (f_96544_ - H) / 2; }

    @Override
    protected void m_7856_() {
        // The two buttons sit side by side near the bottom, with the fire button centred and the
        // auto button 74 pixels to its right.
        int fx = left() + W / 2, fy = top() + H - 28;
        fire = m_142416_(Button.m_253074_(Component.m_237115_("screen.metromanlives.death_ray.fire"), b -> {
            LivingEntity t = selectedTarget();
            if (t != null) ObservatoryNet.send(console, (byte) 0, t.m_19879_());
        }).m_252987_(fx, fy, 70, 20).m_253136_());
        // The auto button sends 2 when auto is currently on and 1 when it is off. Its label starts
        // empty and is filled in on each tick.
        auto = m_142416_(Button.m_253074_(Component.m_237119_(), b -> {
            TelescopeBlockEntity tel = telescope();
            if (tel != null) ObservatoryNet.send(console, tel.auto() ? (byte) 2 : (byte) 1, -1);
        }).m_252987_(fx + 74, fy, 70, 20).m_253136_());
        // The target list is filled here so the first frames have contacts before the first
        // 10-tick refresh.
        refreshTargets();
    }

    private @Nullable LivingEntity selectedTarget() {
        return selected >= 0 && selected < targets.size() ? targets.get(selected) : null;
    }

    /**
     * The search box is a cube reaching RANGE around the telescope centre, and the
     * squared-distance filter trims it to a sphere. The local player and armour stands are
     * excluded, along with entities failing m_6084_ or passing m_5833_. If no telescope is found
     * the list is left empty.
     */
    private void refreshTargets() {
        LivingEntity keep = selectedTarget();
        targets.clear();
        TelescopeBlockEntity tel = telescope();
        if (tel == null || f_96541_ == null || f_96541_.f_91073_ == null) return;
        Vec3 center = tel.m_58899_().m_252807_();
        double range = Observatory.RANGE;
        Player me = f_96541_.f_91074_;
        for (LivingEntity e : f_96541_.f_91073_.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(range),
                le -> le != me && le.m_6084_() && !le.m_5833_()
                        && le.m_20238_(center) <= range * range
                        && !(le instanceof ArmorStand))) {
            targets.add(e);
        }
        // The sort puts players first and then orders by squared distance from the telescope.
        targets.sort(Comparator.comparingInt((LivingEntity t) -> t instanceof Player ? 0 : 1)
                .thenComparingDouble(t -> t.m_20238_(center)));
        while (targets.size() > ROWS) targets.remove(targets.size() - 1);
        // The previous selection is kept by identity. For example, a target that was at index 3
        // and is now closer, at index 1, stays selected at 1. If it was trimmed or left range,
        // indexOf gives -1 and the next line falls back to the first row.
        selected = keep == null ? (targets.isEmpty() ? -1 : 0) : targets.indexOf(keep);
        if (selected < 0 && !targets.isEmpty()) selected = 0;
    }

    @Override
    public void m_86600_() {
        refresh++;
        if (refresh % 10 == 0) refreshTargets();
        TelescopeBlockEntity tel = telescope();
        // Firing is enabled only when a telescope is found, cantFire reports no reason, and a
        // target is selected.
        boolean ready = tel != null && tel.cantFire() == null && selectedTarget() != null;
        fire.f_93623_ = ready;
        auto.f_93623_ = tel != null;
        auto.m_93666_(Component.m_237115_(tel != null && tel.auto()
                ? "screen.metromanlives.death_ray.auto_on" : "screen.metromanlives.death_ray.auto_off"));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        int x = left(), y = top();
        g.m_280509_(x, y, x + W, y + H, BG);
        g.m_280637_(x, y, W, H, LINE);
        g.m_280509_(x, y, x + W, y + 16, PANEL);
        g.m_280430_(f_96547_, f_96539_, x + 8, y + 4, GOLD);

        // The time value feeds every animation on the screen: the sweep, the flashing status, the
        // shine and the blink. It wraps each 24000 ticks and adds the partial tick so motion stays
        // smooth between ticks.
        float time = f_96541_.f_91073_ == null ? 0f : f_96541_.f_91073_.m_46467_() % 24000L + partial;
        TelescopeBlockEntity tel = telescope();

        // ── the radar ───────────────────────────────────────────
        int cx = x + 8 + RADAR, cy = y + 24 + RADAR;
        radar(g, cx, cy, tel, time);

        // ── the readout column ─────────────────────────────────
        int colX = x + 150, ry = y + 22, colW = W - 158;
        // With no telescope, only the message and the buttons are drawn. The super call still runs
        // so the buttons appear.
        if (tel == null) {
            g.m_280554_(f_96547_, Component.m_237115_("screen.metromanlives.death_ray.no_telescope"),
                    colX, ry, colW, RED);
            super.m_88315_(g, mx, my, partial);
            return;
        }

        boolean dome = tel.copper() >= Observatory.COPPER_NEEDED;
        g.m_280614_(f_96547_, Component.m_237110_("screen.metromanlives.death_ray.dome",
                tel.copper(), Observatory.COPPER_NEEDED), colX, ry, dome ? GREEN : RED, false);
        g.m_280614_(f_96547_, Component.m_237115_(tel.sky()
                        ? "screen.metromanlives.death_ray.sky_ok" : "screen.metromanlives.death_ray.sky_blocked"),
                colX, ry + 10, tel.sky() ? GREEN : RED, false);

        // Status.
        String phaseKey = switch (tel.phase()) {
            case TelescopeBlockEntity.OPEN -> "opening";
            case TelescopeBlockEntity.AIM -> "aiming";
            case TelescopeBlockEntity.GATHER -> "gathering";
            case TelescopeBlockEntity.FIRE -> "firing";
            case TelescopeBlockEntity.COOL -> "cooling";
            // When no phase is active, a formed telescope shows "ready" at full charge and
            // otherwise a weather-based key. An unformed one shows "not_built".
            default -> tel.formed() ? (tel.charge() >= TelescopeBlockEntity.MAX_CHARGE ? "ready" : weatherKey()) : "not_built";
        };
        // During GATHER and FIRE the status text switches between RED and GOLD as m_14031_ of
        // time*0.8 changes sign.
        boolean hot = tel.phase() == TelescopeBlockEntity.FIRE || tel.phase() == TelescopeBlockEntity.GATHER;
        g.m_280614_(f_96547_, Component.m_237115_("screen.metromanlives.death_ray.state." + phaseKey),
                colX, ry + 20, hot ? (Mth.m_14031_(time * 0.8f) > 0 ? RED : GOLD) : TEXT, false);

        // Charge bar: dark track, gold fill, white shine when full.
        int by = ry + 34, bw = colW;
        // The fill width scales with charge. With colW at 142, half charge fills 71 pixels.
        float frac = tel.charge() / (float) TelescopeBlockEntity.MAX_CHARGE;
        g.m_280509_(colX, by, colX + bw, by + 9, 0xFF0A0F1A);
        g.m_280024_(colX, by, colX + (int) (bw * frac), by + 9, 0xFFFFE27A, 0xFFE08A2A);
        if (frac >= 1f) {
            // The shine is a 6-pixel band whose start runs from -10 to bw+9, a 162-pixel cycle
            // when bw is 142. Clamping to 0..bw lets it slide in and off at the ends.
            int shine = (int) ((time * 3f) % (bw + 20)) - 10;
            g.m_280509_(colX + Mth.m_14045_(shine, 0, bw), by, colX + Mth.m_14045_(shine + 6, 0, bw), by + 9, 0x80FFFFFF);
        }
        g.m_280637_(colX - 1, by - 1, bw + 2, 11, LINE);
        g.m_280137_(f_96547_, (int) (frac * 100) + "%", colX + bw / 2, by + 1, 0xFFFFFFFF);

        // Contacts.
        int ly2 = by + 16;
        g.m_280614_(f_96547_, Component.m_237115_("screen.metromanlives.death_ray.targets"), colX, ly2, DIM, false);
        ly2 += 11;
        if (targets.isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("screen.metromanlives.death_ray.no_targets"), colX + 4, ly2, DIM, false);
        }
        Vec3 c = tel.m_58899_().m_252807_();
        for (int i = 0; i < targets.size(); i++) {
            LivingEntity e = targets.get(i);
            int ey = ly2 + i * ROW_H;
            // This hover band, from ey-2 up to ey+ROW_H-2, is the same one m_6375_ tests.
            boolean hover = mx >= colX && mx < colX + colW && my >= ey - 2 && my < ey + ROW_H - 2;
            if (i == selected) {
                g.m_280509_(colX, ey - 2, colX + colW, ey + ROW_H - 3, 0x804A1A1A);
                g.m_280637_(colX, ey - 2, colW, ROW_H - 1, RED);
            } else if (hover) {
                g.m_280509_(colX, ey - 2, colX + colW, ey + ROW_H - 3, 0x402F5FC4);
            }
            int col = colour(e);
            // The name is cut to colW-34 pixels, which leaves room for the right-aligned distance.
            String name = f_96547_.m_92834_(e.m_5446_().getString(), colW - 34);
            g.m_280056_(f_96547_, name, colX + 4, ey, col, false);
            // The distance is shown as whole metres, the square root of the squared distance
            // truncated.
            String dist = (int) Math.sqrt(e.m_20238_(c)) + "m";
            g.m_280056_(f_96547_, dist, colX + colW - 4 - f_96547_.m_92895_(dist), ey, DIM, false);
        }

        // ── the hint ────────────────────────────────────────────
        g.m_280554_(f_96547_, Component.m_237115_("screen.metromanlives.death_ray.hint"),
                x + 8, y + H - 26, W - colW - 22, DIM);
        super.m_88315_(g, mx, my, partial);
    }

    /**
     * Returns "night" when there is no level or m_46461_ is false. Otherwise it returns "rain" or
     * "charging", depending on m_46471_.
     */
    private String weatherKey() {
        if (f_96541_.f_91073_ == null || !f_96541_.f_91073_.m_46461_()) return "night";
        return f_96541_.f_91073_.m_46471_() ? "rain" : "charging";
    }

    /**
     * Players with the "Copper Weakness" power are drawn gold and other players white. Enemy
     * entities are red and all other living things are pale green.
     */
    private static int colour(Entity e) {
        if (e instanceof Player p) return MmPower.unlocked(p, "Copper Weakness") ? GOLD : 0xFFFFFFFF;
        if (e instanceof Enemy) return RED;
        return 0xFFB9F5C8;
    }

    private void radar(GuiGraphics g, int cx, int cy, @Nullable TelescopeBlockEntity tel, float time) {
        // Range rings and the bearing cross.
        for (int r = RADAR; r > 0; r -= RADAR / 3) ring(g, cx, cy, r, 0xFF1F3A6E);
        g.m_280509_(cx - RADAR, cy, cx + RADAR, cy + 1, 0xFF1F3A6E);
        g.m_280509_(cx, cy - RADAR, cx + 1, cy + RADAR, 0xFF1F3A6E);
        // The sweep.
        double ang = time * 0.08d;
        for (int s = 0; s < 18; s++) {
            double a = ang - s * 0.035d;
            int alpha = 150 - s * 8;
            int col = (alpha << 24) | 0x4FA0FF;
            line(g, cx, cy, cx + (int) (Math.cos(a) * RADAR), cy + (int) (Math.sin(a) * RADAR), col);
        }
        g.m_280509_(cx - 2, cy - 2, cx + 3, cy + 3, GOLD);   // the telescope
        g.m_280137_(f_96547_, "N", cx, cy - RADAR - 9, DIM);
        if (tel == null) return;

        Vec3 center = tel.m_58899_().m_252807_();
        // Converts blocks to pixels so RANGE lands on the outer ring. World x maps to screen x and
        // world z to screen y, so negative z, which is north, is drawn upward under the "N" label.
        double scale = RADAR / Observatory.RANGE;
        // Contacts.
        for (int i = 0; i < targets.size(); i++) {
            LivingEntity e = targets.get(i);
            int px = cx + (int) ((e.m_20185_() - center.f_82479_) * scale);
            int py = cy + (int) ((e.m_20189_() - center.f_82481_) * scale);
            int col = colour(e);
            g.m_280509_(px - 1, py - 1, px + 2, py + 2, col);
            if (i == selected) {
                // The selection box grows and shrinks with time around the selected contact's dot.
                int blink = 4 + (int) (Mth.m_14031_(time * 0.5f) * 1.5f);
                g.m_280637_(px - blink, py - blink, blink * 2 + 1, blink * 2 + 1, RED);
            }
        }
        // Where the beam lands.
        if (tel.phase() == TelescopeBlockEntity.FIRE) {
            Vec3 end = tel.beamEnd();
            int px = cx + (int) ((end.f_82479_ - center.f_82479_) * scale);
            int py = cy + (int) ((end.f_82481_ - center.f_82481_) * scale);
            g.m_280509_(px - 2, py - 2, px + 3, py + 3, 0xFFFFF6D8);
        }
    }

    private static void ring(GuiGraphics g, int cx, int cy, int r, int col) {
        // At least 24 points, and 7 per pixel of radius (more than the 2πr circumference), so a larger ring keeps no gaps.
        int steps = Math.max(24, r * 7);
        for (int i = 0; i < steps; i++) {
            double a = i * Math.PI * 2 / steps;
            // Each point is a 1-pixel fill at the rounded position on the circle.
            g.m_280509_(cx + (int) Math.round(Math.cos(a) * r), cy + (int) Math.round(Math.sin(a) * r),
                    cx + (int) Math.round(Math.cos(a) * r) + 1, cy + (int) Math.round(Math.sin(a) * r) + 1, col);
        }
    }

    private static void line(GuiGraphics g, int x0, int y0, int x1, int y1, int col) {
        // The number of steps equals the longer axis span, so every pixel along that axis gets one
        // point. For example, from (0,0) to (4,2) the y values plotted are 0, 0, 1, 1 and 2. The
        // Math.max(1, steps) guard avoids division by zero when both ends are the same point.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int px = x0 + (x1 - x0) * i / Math.max(1, steps);
            int py = y0 + (y1 - y0) * i / Math.max(1, steps);
            g.m_280509_(px, py, px + 1, py + 1, col);
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int colX = left() + 150, colW = W - 158;
        // This repeats the row layout from m_88315_: ry+34, then +16, then +11.
        int ly2 = top() + 22 + 34 + 16 + 11;
        for (int i = 0; i < targets.size(); i++) {
            int ey = ly2 + i * ROW_H;
            if (mx >= colX && mx < colX + colW && my >= ey - 2 && my < ey + ROW_H - 2) {
                selected = i;
                if (f_96541_ != null && f_96541_.f_91074_ != null)
                    f_96541_.f_91074_.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.4f, 1.6f);
                // Returning true consumes the click so it does not reach the buttons. Clicks
                // outside the rows fall through to super, which handles the buttons.
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override public boolean m_7043_() { return false; }
}
