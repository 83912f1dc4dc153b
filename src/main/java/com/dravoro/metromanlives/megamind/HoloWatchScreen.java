/*
 * Shows the disguise choices the server sent as a paged grid of face-and-name buttons, two columns
 * by five rows. Init clamps the page and adds only that page's entries, plus Prev and Next buttons
 * when there is more than one page. Paging changes the page and rebuilds the widgets, so init runs
 * again for the new slice. Clicking an allowed entry sends its kind and target to the server and
 * closes the screen; a tick marks the entry that matches the current choice. Render draws the
 * animated panel first so the widgets land on top of it.
 */
package com.dravoro.metromanlives.megamind;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The Holo-Watch's disguise menu: a paged two-by-five grid of disguises, each shown with
 * its face. Locked disguises are listed but disabled; paging buttons sit below the grid.
 */
public class HoloWatchScreen extends Screen {

    static final ResourceLocation BERNARD = new ResourceLocation(
            "metromanlives", "textures/models/skins/bernard.png");
    static final ResourceLocation WARDEN = new ResourceLocation(
            "metromanlives", "textures/models/skins/warden.png");
    static final ResourceLocation METRO_MAN = new ResourceLocation(
            "metromanlives", "textures/models/skins/metroman.png");

    /**
     * Grid shape; PER_PAGE (10) entries fit on one page.
     */
    private static final int COLS = 2;
    private static final int ROWS = 5;
    private static final int PER_PAGE = COLS * ROWS;
    private static final int ENTRY_W = 136;
    private static final int ENTRY_H = 24;
    private static final int GAP = 6;
    /**
     * 2 * 136 + 1 * 6 + 24 = 302 pixels: two entries, one gap and a 12-pixel margin on each side.
     */
    private static final int PANEL_W = COLS * ENTRY_W + (COLS - 1) * GAP + 24;
    private static final int PANEL_H = 200;

    private static final int GLOW = 0xFF4FB4FF;
    private static final int TEXT = 0xFFBFE8FF;
    private static final int DIM = 0xFF5A7A90;

    /**
     * Fixed for the screen's life; a fresh menu from the server builds a new screen rather than
     * changing this one.
     */
    private final MegamindNet.Options options;
    /**
     * Zero-based, and kept across re-inits such as a window resize.
     */
    private int page;

    HoloWatchScreen(MegamindNet.Options options) {
        super(Component.m_237113_("Holo-Watch"));
        this.options = options;
    }

    /**
     * Ceiling division with at least one page, so an empty list still gives a valid range: 13
     * options give (13 + 9) / 10 = 2 pages, and 0 options give 1.
     */
    private int pages() {
        return Math.max(1, (options.options().size() + PER_PAGE - 1) / PER_PAGE);
    }

    @Override
    protected void m_7856_() {
        // Clamped on every init so the page stays within 0 to pages() - 1.
        page = Mth.m_14045_(page, 0, pages() - 1);
        int left = (this.f_96543_ - PANEL_W) / 2;
        int top = (this.f_96544_ - PANEL_H) / 2;
        List<MegamindNet.Option> all = options.options();
        for (int i = 0; i < PER_PAGE; i++) {
            // Page 1, i = 3 reads option 13.
            int index = page * PER_PAGE + i;
            if (index >= all.size()) {
                break;
            }
            // Fills row by row: i = 3 is column 1, row 1, placed at left + 154 and top + 58. Row 4
            // ends at top + 166, above the page buttons at top + 174.
            int col = i % COLS;
            int row = i / COLS;
            m_142416_(new Entry(left + 12 + col * (ENTRY_W + GAP),
                    top + 30 + row * (ENTRY_H + 4), all.get(index)));
        }
        if (pages() > 1) {
            // The step passed in (-1 or 1) is what turn() adds to the page.
            m_142416_(new PageButton(left + 12, top + PANEL_H - 26, "< Prev", -1));
            m_142416_(new PageButton(left + PANEL_W - 12 - 50, top + PANEL_H - 26, "Next >", 1));
        }
    }

    private void turn(int by) {
        page = Mth.m_14045_(page + by, 0, pages() - 1);
        // Clears the widgets and runs init again, so the new page's entries replace the old ones.
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims the world before the panel is drawn.
        m_280273_(g);

        int left = (this.f_96543_ - PANEL_W) / 2;
        int top = (this.f_96544_ - PANEL_H) / 2;

        // Dark panel with scanlines, a moving scan bar, a double frame and a flickering title.
        g.m_280509_(left, top, left + PANEL_W, top + PANEL_H, 0xC0081A2C);
        long t = System.currentTimeMillis();
        // The bright scan band moves down one pixel every 40 ms and wraps after 200 pixels, a full
        // sweep every 8 seconds.
        int scan = (int) ((t / 40) % PANEL_H);
        for (int y = 0; y < PANEL_H; y += 3) {
            // Only lines within 6 pixels of the scan position get the brighter alpha.
            int a = Math.abs(y - scan) < 6 ? 0x30 : 0x12;
            g.m_280509_(left, top + y, left + PANEL_W, top + y + 1, (a << 24) | 0x4FB4FF);
        }
        outline(g, left, top, PANEL_W, PANEL_H, GLOW);
        outline(g, left + 2, top + 2, PANEL_W - 4, PANEL_H - 4, 0x60_4FB4FF);
        // True for one 90 ms slice in every 23, about every 2.07 s; the title alpha then drops to
        // 153.
        float flicker = ((t / 90) % 23 == 0) ? 0.6f : 1f;
        int titleColor = (int) (0xFF * flicker) << 24 | 0x8FD6FF;
        g.m_280137_(this.f_96547_, "HOLO-WATCH", this.f_96543_ / 2, top + 8, titleColor);
        g.m_280137_(this.f_96547_, "Choose who to become", this.f_96543_ / 2, top + 18, DIM);
        if (pages() > 1) {
            g.m_280137_(this.f_96547_, (page + 1) + " / " + pages(),
                    this.f_96543_ / 2, top + PANEL_H - 21, TEXT);
        }

        // Draws the widgets last, on top of the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Pressing the Holo-Watch key while the menu is open closes it, matching the key that
        // asked for it.
        if (HoloWatchClient.KEY.m_90832_(key, scan)) { // the key closes the screen, too
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7043_() {
        // The menu does not pause a single-player game.
        return false;
    }

    /** Face texture shown for a disguise in the menu. */
    static ResourceLocation faceOf(MegamindNet.Disguise d) {
        Minecraft mc = Minecraft.m_91087_();
        // Bernard and the Warden use bundled skins. Metro Man shows the local player's own skin. A
        // player disguise uses that player's skin from the connection's player list, or the
        // default skin for their UUID when they are not listed. Anything else, including no
        // disguise, shows the local player's skin passed through BlueSkin.blueOf.
        return switch (d.kind()) {
            case HoloDisguise.BERNARD -> BERNARD;
            case HoloDisguise.METRO_MAN -> mc.f_91074_ != null
                    ? mc.f_91074_.m_108560_() : DefaultPlayerSkin.m_118626_();
            case HoloDisguise.PLAYER -> {
                PlayerInfo info = mc.m_91403_() == null ? null : mc.m_91403_().m_104949_(d.target());
                yield info != null ? info.m_105337_() : DefaultPlayerSkin.m_118627_(d.target());
            }
            case HoloDisguise.WARDEN -> WARDEN;
            default -> mc.f_91074_ != null
                    ? BlueSkin.blueOf(mc.f_91074_.m_108560_()) : DefaultPlayerSkin.m_118626_();
        };
    }

    private class Entry extends AbstractButton {
        private final MegamindNet.Option option;
        private final boolean current;

        Entry(int x, int y, MegamindNet.Option option) {
            super(x, y, ENTRY_W, ENTRY_H, Component.m_237113_(
                    option.disguise().none() ? "Megamind (no disguise)" : option.disguise().name()));
            this.option = option;
            MegamindNet.Disguise cur = options.current();
            // Kind alone marks the current entry, except for player disguises, which must also
            // match the target so only one player's entry gets the tick.
            this.current = cur.kind() == option.disguise().kind()
                    && (cur.kind() != HoloDisguise.PLAYER
                    || cur.target().equals(option.disguise().target()));
            // Locked entries are inactive: they ignore clicks and get no hover highlight.
            this.f_93623_ = option.allowed();
            if (!option.allowed()) {
                String root = (option.disguise().kind() == HoloDisguise.BERNARD
                        || option.disguise().kind() == HoloDisguise.WARDEN)
                        ? "Unlock Holographic Disguise I in the skill tree."
                        : "Unlock Holographic Disguise II in the skill tree.";
                this.m_257544_(Tooltip.m_257550_(Component.m_237113_(root)));
            }
        }

        @Override
        public void m_5691_() {
            // Sends only the request; the server checks it again and applies the disguise on a
            // later tick.
            MegamindNet.sendChoose(option.disguise().kind(), option.disguise().target());
            HoloWatchScreen.this.m_7379_();
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = this.m_252754_();
            int y = this.m_252907_();
            boolean hover = f_93623_ && this.m_198029_();
            // Locked entries stay on the menu but look switched off; the chosen one is marked with a ✔.
            int fill = !f_93623_ ? 0x60101820 : hover ? 0x904FB4FF : current ? 0x702A6EA8 : 0x60183A58;
            g.m_280509_(x, y, x + ENTRY_W, y + ENTRY_H, fill);
            outline(g, x, y, ENTRY_W, ENTRY_H,
                    !f_93623_ ? 0x80304050 : (!current && !hover ? 0xA04FB4FF : GLOW));
            // Locked faces are drawn dimmed.
            int a = f_93623_ ? 0xFF : 0x5A;
            // The tint is reset right after the face is drawn, so later drawing is not dimmed.
            g.m_280246_(f_93623_ ? 0.8f : 0.4f, f_93623_ ? 0.95f : 0.45f, 1f, a / 255f);
            PlayerFaceRenderer.m_280354_(g, HoloWatchScreen.faceOf(option.disguise()),
                    x + 4, y + 4, 16);
            g.m_280246_(1f, 1f, 1f, 1f);

            String label = m_6035_().getString();
            // 136 - 30 = 106 pixels for the name, or 94 when the tick takes the right edge.
            int max = ENTRY_W - 30 - (current ? 12 : 0);
            if (HoloWatchScreen.this.f_96547_.m_92895_(label) > max) {
                // Cuts the label to fit max minus the width of "...", then adds "...", so the
                // whole string stays within max.
                label = HoloWatchScreen.this.f_96547_.m_92834_(label, max
                        - HoloWatchScreen.this.f_96547_.m_92895_("...")) + "...";
            }
            g.m_280056_(HoloWatchScreen.this.f_96547_, label, x + 26, y + 8,
                    f_93623_ ? (hover ? 0xFFFFFFFF : TEXT) : DIM, false);

            if (current) {
                g.m_280056_(HoloWatchScreen.this.f_96547_, "\u2714", x + ENTRY_W - 12, y + 8, GLOW, false);
            }
        }

        @Override
        protected void m_168797_(NarrationElementOutput out) {
            this.m_168802_(out);
        }
    }

    /** Paging buttons below the grid. */
    private class PageButton extends AbstractButton {
        /**
         * Page step: -1 for Prev, 1 for Next.
         */
        private final int by;

        PageButton(int x, int y, String label, int by) {
            super(x, y, 50, 16, Component.m_237113_(label));
            this.by = by;
        }

        @Override
        public void m_5691_() {
            HoloWatchScreen.this.turn(by);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean hover = this.m_198029_();
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_,
                    this.m_252907_() + this.f_93619_, hover ? 0x904FB4FF : 0x60183A58);
            outline(g, this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, GLOW);
            g.m_280653_(HoloWatchScreen.this.f_96547_, m_6035_(),
                    this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + 4, hover ? 0xFFFFFFFF : TEXT);
        }

        @Override
        protected void m_168797_(NarrationElementOutput out) {
            this.m_168802_(out);
        }
    }
}
