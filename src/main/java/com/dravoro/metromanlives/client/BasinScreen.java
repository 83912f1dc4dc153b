/*
 * Draws the basin container screen, with a scrollable grid of recipes on the left and an animated
 * gear, progress teeth, sparks and a status line on the right. The recipe list is loaded once at
 * init and indexed by the selected field, which the book highlight, the ghost overlay, the tooltip
 * and the fill button all read. Each tick advances a gear angle and turns the two buttons on or
 * off from the menu's running, result and formed flags. Rendering interpolates between the
 * previous and current angle using the partial tick, and button presses are forwarded as integer
 * ids through press.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.assembler.AssemblingRecipe;
import com.dravoro.metromanlives.assembler.BasinBlockEntity;
import com.dravoro.metromanlives.assembler.BasinMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The basin UI. A left-hand book shows every assembler recipe as a picture-only grid; clicking a
 * page shows the recipe's ingredients as dark ghosts in the empty slots, which can be filled from
 * the inventory. On the right, an animated gear that stops when there's no Spinner Head and
 * nothing is running, a ring of teeth that lights up with progress, and a status line.
 */
public class BasinScreen extends AbstractContainerScreen<BasinMenu> {

    // Palette: brass engine on the right, tooled-leather recipe book on the left.
    private static final int GOLD = 0xFFE8B730;      // bright brass
    private static final int GOLD_DIM = 0xFF6B5320;  // dim brass (unlit teeth)
    private static final int BRONZE = 0xFF4A3A1E;    // gear face
    private static final int BRONZE_DARK = 0xFF2E2414;
    private static final int PANEL = 0xFF16110C;     // machine body
    private static final int BOOK = 0xFF201810;      // recipe book cover
    private static final int EDGE = 0xFFC9A227;

    // Book grid metrics.
    private static final int BOOK_X = 6, BOOK_Y = 20, BOOK_COLS = 4, BOOK_ROWS = 5;

    /**
     * Stays empty until init finds a client level, so until then the book shows only empty sockets
     * and every index lookup returns -1.
     */
    private List<AssemblingRecipe> recipes = List.of();
    /**
     * Index into recipes, or -1 for none. Clicking the same cell again resets it to -1, and the
     * fill button stays inactive while it is -1.
     */
    private int selected = -1;
    /**
     * Whole rows hidden above the visible five. The scroll handler keeps it between 0 and
     * maxScroll.
     */
    private int scroll; // rows scrolled

    /**
     * Degrees, and never wrapped, since only the value modulo 360 affects the drawn rotation.
     * prevAngle keeps the last tick's value so frames can blend between ticks.
     */
    private float angle, prevAngle;

    private Button assemble;
    private Button fill;

    public BasinScreen(BasinMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 264;
        this.f_97727_ = 228;
        this.f_97728_ = 92;
        this.f_97729_ = 6;
        this.f_97730_ = 96;
        this.f_97731_ = 135;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Both references must be present before the level's recipes can be read. Otherwise the
        // list stays empty.
        if (f_96541_ != null && f_96541_.f_91073_ != null)
            recipes = BasinBlockEntity.sortedRecipes(f_96541_.f_91073_.m_7465_());

        // Button ids: 0 starts assembling, 100 + recipe index fills the slots for that recipe.
        assemble = m_142416_(Button.m_253074_(Component.m_237113_("ASSEMBLE").m_130940_(ChatFormatting.GOLD),
                        b -> press(0))
                .m_252987_(f_97735_ + 204, f_97736_ + 118, 56, 16).m_253136_());
        // The id is computed when the button is clicked, not here, so it follows the current
        // selection. For example, a selected index of 3 sends 103.
        fill = m_142416_(Button.m_253074_(Component.m_237113_("Fill from inventory"),
                        b -> press(100 + selected))
                .m_252987_(f_97735_ + 4, f_97736_ + 208, 78, 16).m_253136_());
    }

    /**
     * Does nothing if either reference is missing. Otherwise the id is sent together with a value
     * taken from the menu.
     */
    private void press(int id) {
        if (f_96541_ != null && f_96541_.f_91072_ != null)
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        prevAngle = angle;
        // Progress fraction from 0 to 1, forced to 0 when total is 0 so there is no division by
        // zero.
        float p = f_97732_.total() > 0 ? (float) f_97732_.progress() / f_97732_.total() : 0f;
        // The speed grows with the square of progress: 2°/tick at the start, 2 + 25·0.25 = 8.25 at
        // half, and 27 at the end. When formed but idle the gear turns 0.6°/tick, and otherwise it
        // stops.
        angle += f_97732_.running() ? 2.0f + 25f * p * p : f_97732_.formed() ? 0.60f : 0f;
        // Assembling can only start when nothing is running and the output is empty.
        assemble.f_93623_ = !f_97732_.running() && !f_97732_.hasResult();
        fill.f_93623_ = selected >= 0 && !f_97732_.running();
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;

        frame(g, x, y, x + 86, y + f_97727_, BOOK);          // recipe book
        frame(g, x + 88, y, x + f_97726_, y + f_97727_, PANEL); // machine

        // Blends between the last two tick angles so the rotation looks smooth at any frame rate.
        float a = Mth.m_14179_(partial, prevAngle, angle);
        // While running, adding partial moves the ring between ticks. For example, progress 40,
        // total 100 and partial 0.5 give 0.405. The result is clamped so it never passes 1.
        float progress = f_97732_.total() > 0
                ? Mth.m_14036_((f_97732_.progress() + (f_97732_.running() ? partial : 0f)) / f_97732_.total(), 0f, 1f) : 0f;
        int cx = x + 176, cy = y + 64;

        drawGear(g, cx, cy, a, progress);
        if (f_97732_.running()) sparks(g, cx, cy, progress);

        // Sockets are drawn at the menu's own slot positions, so the items drawn later by the
        // superclass land inside them.
        for (int i = 0; i < 9; i++) {
            int[] p = BasinMenu.slotPos(i);
            socket(g, x + p[0], y + p[1], 0xFF8B6B23);
        }
        int glow = (f_97732_.hasResult() || f_97732_.running())
                ? (int) (120 + 100 * Math.sin((f_96541_.f_91073_.m_46467_() + (double) partial) * 0.2)) : 0;
        socket(g, cx - 8, cy - 8, glow > 0 ? (glow << 24) | 0xFFD34A : 0xFF8B6B23);
        // The halo uses a third of the glow's alpha, so it stays fainter than the socket rim.
        if (glow > 0) g.m_280509_(cx - 12, cy - 12, cx + 12, cy + 12, ((glow / 3) << 24) | 0xFFD34A);

        drawBook(g, mx, my);
        drawGhosts(g);

        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 9; c++) {
                // Three inventory rows at 146, 164 and 182, then the hotbar at 204, which leaves a
                // gap above it.
                int sy = r < 3 ? 146 + r * 18 : 204;
                socket(g, x + 96 + c * 18, y + sy, 0xFF5A4520);
            }
    }

    /**
     * Draws three nested rectangles, each inset by one pixel: an outer edge line, a dark line,
     * then the fill.
     */
    private static void frame(GuiGraphics g, int x0, int y0, int x1, int y1, int fill) {
        g.m_280509_(x0, y0, x1, y1, EDGE);
        g.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF5C4515);
        g.m_280509_(x0 + 2, y0 + 2, x1 - 2, y1 - 2, fill);
    }

    /**
     * x,y is the 16×16 item origin. The rim is drawn one pixel outside it on every side.
     */
    private static void socket(GuiGraphics g, int x, int y, int rim) {
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, rim);
        g.m_280509_(x, y, x + 16, y + 16, 0xFF0E0B07);
    }

    /** The engine gear: a ring of spokes, an outer ring of teeth that light proportionally to
     *  progress, and a counter-rotating hub. */
    private static void drawGear(GuiGraphics g, int cx, int cy, float a, float progress) {
        // Everything after the translate and rotate is drawn around the origin, so each spoke and
        // tooth is an upright rectangle turned into place.
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(cx, cy, 0);
        pose.m_252781_(Axis.f_252403_.m_252977_(a));
        // Draws 36 spokes, one every 10°, each running from radius 26 to 50 with a darker inner
        // strip.
        for (int i = 0; i < 36; i++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252403_.m_252977_(i * 10f));
            g.m_280509_(-5, -50, 5, -26, BRONZE);
            g.m_280509_(-2, -48, 2, -28, BRONZE_DARK);
            pose.m_85849_();
        }
        int teeth = 18;
        // Rounds to whole teeth. For example, progress 0.5 lights 9 of 18, and progress 1 lights
        // all 18.
        int lit = Math.round(progress * teeth);
        for (int i = 0; i < teeth; i++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252403_.m_252977_(i * (360f / teeth)));
            g.m_280509_(-4, -56, 4, -49, i < lit ? GOLD : GOLD_DIM);
            pose.m_85849_();
        }
        // Each push must be matched by a pop, or the gear's transform would carry into everything
        // drawn afterwards.
        pose.m_85849_();

        pose.m_85836_();
        pose.m_252880_(cx, cy, 0);
        // The hub turns the other way at 1.6 times the outer speed.
        pose.m_252781_(Axis.f_252403_.m_252977_(-a * 1.6f));
        for (int i = 0; i < 24; i++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252403_.m_252977_(i * 15f));
            g.m_280509_(-3, -20, 3, -10, progress > 0 ? 0xFF8F6A1C : 0xFF5E4718);
            pose.m_85849_();
        }
        for (int i = 0; i < 10; i++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252403_.m_252977_(i * 36f));
            g.m_280509_(-2, -24, 2, -19, 0xFFB08A2A);
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /** Little random arcs flashing around the rim while an assembly runs. */
    private void sparks(GuiGraphics g, int cx, int cy, float progress) {
        // Seeding from t/2 keeps the same pattern for two ticks, so the bolts don't reshuffle on
        // every frame in between.
        long t = f_96541_.f_91073_.m_46467_();
        RandomSource r = RandomSource.m_216335_(t / 2 * 9187L);
        // One bolt at the start, rising to five at full progress, because 1.0·4 = 4 is added to 1.
        int bolts = 1 + (int) (progress * 4);
        for (int b = 0; b < bolts; b++) {
            double a = r.m_188500_() * Math.PI * 2;
            float px = (float) (cx + Math.cos(a) * 46), py = (float) (cy + Math.sin(a) * 46);
            for (int s = 0; s < 6; s++) {
                float k = (s + 1) / 6f;
                // Each of the six segments moves one sixth closer to the centre with up to ±5 px
                // of jitter. The last segment has no jitter, so every bolt ends exactly at the
                // centre.
                float nx = (float) (cx + Math.cos(a) * 46 * (1 - k)) + (s < 5 ? (r.m_188501_() - 0.5f) * 10 : 0);
                float ny = (float) (cy + Math.sin(a) * 46 * (1 - k)) + (s < 5 ? (r.m_188501_() - 0.5f) * 10 : 0);
                line(g, px, py, nx, ny, 0xFFFFE9A0);
                px = nx;
                py = ny;
            }
        }
    }

    private static void line(GuiGraphics g, float x0, float y0, float x1, float y1, int color) {
        // Plots one-pixel squares at evenly spaced steps, with the step count set by the longer
        // axis. For example, (0,0) to (3,1) gives 4 steps, sampled at i/4 for i from 0 to 4.
        int steps = (int) Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) + 1;
        for (int i = 0; i <= steps; i++) {
            int x = Math.round(Mth.m_14179_((float) i / steps, x0, x1));
            int y = Math.round(Mth.m_14179_((float) i / steps, y0, y1));
            g.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    // ---------------------------------------------------------- the recipe book

    private int bookIndexAt(double mx, double my) {
        // Cells are 19 px. The method returns -1 above or left of the grid, past the last column
        // or row, or past the end of the list. For example, a point 25 px right and 40 px down
        // with scroll 1 gives c=1 and r=2, so index (2+1)·4+1 = 13.
        int bx = f_97735_ + BOOK_X, by = f_97736_ + BOOK_Y;
        if (mx < bx || my < by) return -1;
        int c = (int) ((mx - bx) / 19), r = (int) ((my - by) / 19);
        if (c >= BOOK_COLS || r >= BOOK_ROWS) return -1;
        int i = (r + scroll) * BOOK_COLS + c;
        return i < recipes.size() ? i : -1;
    }

    private void drawBook(GuiGraphics g, int mx, int my) {
        int hover = bookIndexAt(mx, my);
        for (int r = 0; r < BOOK_ROWS; r++)
            for (int c = 0; c < BOOK_COLS; c++) {
                int i = (r + scroll) * BOOK_COLS + c;
                // The +1 keeps each socket's one-pixel rim inside its 19 px cell.
                int x = f_97735_ + BOOK_X + c * 19 + 1, y = f_97736_ + BOOK_Y + r * 19 + 1;
                // A selected cell keeps its highlight even while the mouse is over it.
                socket(g, x, y, i == selected ? GOLD : (i == hover ? 0xFFB08A2A : BRONZE));
                if (i < recipes.size()) g.m_280480_(recipes.get(i).result(), x, y);
            }

        if (selected >= 0 && selected < recipes.size()) {
            AssemblingRecipe rec = recipes.get(selected);
            int y = f_97736_ + 120;
            // The name is cut to fit 76 px.
            g.m_280056_(f_96547_, f_96547_.m_92834_(rec.result().m_41786_().getString(), 76),
                    f_97735_ + BOOK_X, y, GOLD, false);
            // Converts ticks to seconds at 20 per second. For example, 100 ticks shows as 5s.
            g.m_280056_(f_96547_, "Spin: " + Math.round(rec.time() / 20f) + "s",
                    f_97735_ + BOOK_X, y + 10, 0xFFAA9466, false);
            List<AssemblingRecipe.Entry> entries = rec.entries();
            for (int i = 0; i < entries.size(); i++) {
                // Entries are laid out four per row at the same 19 px pitch as the book.
                int ex = f_97735_ + 7 + (i % 4) * 19, ey = y + 22 + (i / 4) * 19;
                socket(g, ex, ey, BRONZE);
                ItemStack shown = cycle(entries.get(i));
                g.m_280480_(shown, ex, ey);
                g.m_280370_(f_96547_, shown, ex, ey);
            }
        } else {
            g.m_280554_(f_96547_, Component.m_237113_("Pick a recipe to see what goes in it."),
                    f_97735_ + BOOK_X, f_97736_ + 122, 76, 0xFF8C7A55);
        }
    }

    /** The display stack for one entry, cycling its options over time with its count. */
    private ItemStack cycle(AssemblingRecipe.Entry e) {
        ItemStack[] opts = e.ingredient().m_43908_();
        // An ingredient with no options shows as an empty stack.
        if (opts.length == 0) return ItemStack.f_41583_;
        // The option changes every 20 game ticks. For example, with three options at time 130,
        // 130/20 = 6 and 6 % 3 = 0, so the first option is shown.
        ItemStack s = opts[(int) ((f_96541_.f_91073_.m_46467_() / 20L) % opts.length)].m_41777_();
        s.m_41764_(e.count());
        return s;
    }

    /** When idle with an empty grid, show a dark ghost of the selected recipe's ingredients. */
    private void drawGhosts(GuiGraphics g) {
        // Ghosts are drawn only when there is a valid selection and nothing is running.
        if (selected < 0 || selected >= recipes.size() || f_97732_.running()) return;
        for (int i = 0; i < 9; i++) if (f_97732_.m_38853_(i).m_6657_()) return;
        List<AssemblingRecipe.Entry> entries = recipes.get(selected).entries();
        // The grid has nine slots, so any entries beyond nine are not shown.
        for (int i = 0; i < Math.min(entries.size(), 9); i++) {
            int[] p = BasinMenu.slotPos(i);
            ItemStack shown = cycle(entries.get(i));
            g.m_280203_(shown, f_97735_ + p[0], f_97736_ + p[1]);
            g.m_280370_(f_96547_, shown, f_97735_ + p[0], f_97736_ + p[1]);
            g.m_280168_().m_85836_();
            // Lifting z by 300 puts the dark veil above the item just drawn, so the item looks
            // dimmed instead of covering the veil.
            g.m_280168_().m_252880_(0, 0, 300);
            g.m_280509_(f_97735_ + p[0], f_97736_ + p[1], f_97735_ + p[0] + 16, f_97736_ + p[1] + 16, 0xA0100C08);
            g.m_280168_().m_85849_();
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, GOLD, false);
        g.m_280056_(f_96547_, "Recipes", 6, 7, GOLD, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0xFFAA9466, false);
        // Drawn at 92,124 in the same screen-relative coordinates as the other labels, just above
        // the assemble button's row.
        g.m_280056_(f_96547_, status(), 92, 124, statusColor(), false);
    }

    /**
     * Checks run in priority order: running, then a finished result, then a missing head, then
     * ready.
     */
    private String status() {
        if (f_97732_.running()) {
            // Integer percent rounded down. For example, 37 of 120 gives 30.
            int pct = f_97732_.total() > 0 ? f_97732_.progress() * 100 / f_97732_.total() : 0;
            return "Spinning... " + pct + "%";
        }
        if (f_97732_.hasResult()) return "Done! Take it out.";
        if (!f_97732_.formed()) return "No Spinner Head above";
        return "Ready";
    }

    private int statusColor() {
        if (f_97732_.running() || f_97732_.hasResult()) return 0xFFFFD34A;
        return f_97732_.formed() ? 0xFF8BD48B : 0xFFE06050;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // A click inside the book toggles the selection and is consumed, so the superclass never
        // handles it as a slot click.
        int i = bookIndexAt(mx, my);
        if (i >= 0) {
            selected = i == selected ? -1 : i;
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Only the book half, left of x + 86, scrolls. The maximum is the number of rows needed
        // minus the five visible ones. For example, 27 recipes need 7 rows, so the maximum is 2.
        // signum moves exactly one row per wheel notch, and a positive delta scrolls up.
        if (mx < f_97735_ + 86) {
            int maxScroll = Math.max(0, (recipes.size() + BOOK_COLS - 1) / BOOK_COLS - BOOK_ROWS);
            scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, maxScroll);
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // The background goes first, then the superclass contents, then the tooltip, so the
        // tooltip ends up on top.
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        // Over the book, the recipe tooltip replaces the normal hovered-item tooltip. Each
        // ingredient line shows the same cycling option as the book and the ghosts.
        int i = bookIndexAt(mx, my);
        if (i >= 0) {
            AssemblingRecipe rec = recipes.get(i);
            List<Component> lines = new ArrayList<>();
            lines.add(rec.result().m_41786_().m_6881_().m_130940_(ChatFormatting.GOLD));
            for (AssemblingRecipe.Entry e : rec.entries()) {
                ItemStack shown = cycle(e);
                lines.add(Component.m_237113_(e.count() + "x ").m_7220_(shown.m_41786_())
                        .m_130940_(ChatFormatting.GRAY));
            }
            lines.add(Component.m_237113_("Spin: " + Math.round(rec.time() / 20f) + "s")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            lines.add(Component.m_237113_(i == selected ? "Click to hide" : "Click to show in the slots")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            g.m_280666_(f_96547_, lines, mx, my);
        } else {
            m_280072_(g, mx, my);
        }
    }
}
