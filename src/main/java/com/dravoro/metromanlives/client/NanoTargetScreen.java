/*
 * Shows a centred panel with a search box, a clear button and a grid of block icons, and lets the
 * player mark blocks on the canister in the given hand. Each typed change rebuilds the filtered
 * list and resets scrolling. Every grid click or clear edits the held stack locally, then sends
 * the same change over NanoNet so both sides match. The stack is fetched again on each use, and
 * drawing a frame closes the screen once the hand no longer holds a canister.
 */
package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.nano.NanoNet;
import com.dravoro.metromanlives.nano.NanoTargets;
import com.dravoro.metromanlives.nano.UnstableCanisterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Target picker for the unstable canister held in the given hand: a searchable, scrollable
 * grid of every block from {@link NanoTargets#all()}, where clicking a cell toggles it as a target.
 */
public final class NanoTargetScreen extends Screen {
    private static final int COLS = 12;
    private static final int ROWS = 7;
    private static final int CELL = 18;
    private static final int W = 232;
    private static final int H = 190;

    private final InteractionHand hand;

    private EditBox search;
    /**
     * Blocks passing the current search, in NanoTargets.all() order; cell index i maps to this
     * list.
     */
    private List<Block> shown = new ArrayList<>();
    /**
     * First visible row of the list, from 0 to maxScroll().
     */
    private int scroll;

    private int left;
    private int top;

    /**
     * Private so that screens are created only through open.
     */
    private NanoTargetScreen(InteractionHand hand) {
        super(Component.m_237115_("nano.metromanlives.targets.title"));
        this.hand = hand;
    }

    public static void open(InteractionHand hand) {
        Minecraft.m_91087_().m_91152_(new NanoTargetScreen(hand));
    }

    /**
     * Re-reads the hand on every call rather than caching, so a swapped or dropped item yields the
     * empty stack instead of a stale one.
     */
    private ItemStack canister() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return ItemStack.f_41583_;
        ItemStack stack = player.m_21120_(hand);
        return stack.m_41720_() instanceof UnstableCanisterItem ? stack : ItemStack.f_41583_;
    }

    @Override
    protected void m_7856_() {
        // Centres the panel; init runs again on resize, so these offsets follow the window.
        left = (f_96543_ - W) / 2;
        top = (f_96544_ - H) / 2;

        search = new EditBox(f_96547_, left + 8, top + 20, 132, 14,
                Component.m_237115_("nano.metromanlives.targets.search"));
        search.m_257771_(Component.m_237115_("nano.metromanlives.targets.search"));
        search.m_94151_(text -> refilter());
        m_142416_(search);

        m_142416_(Button.m_253074_(Component.m_237115_("nano.metromanlives.targets.clear"), b -> {
            ItemStack stack = canister();
            if (!stack.m_41619_()) {
                NanoTargets.clear(stack);
                // Clearing sends an empty id, while a cell click sends a block id.
                NanoNet.sendSetTarget(hand, "");
            }
        }).m_252794_(left + W - 8 - 80, top + 19).m_253046_(80, 16)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("nano.metromanlives.targets.clear_tip")))
                .m_253136_());

        // refilter runs last because it reads search, which must already exist.
        m_264313_(search);
        refilter();
    }

    private void refilter() {
        // The null guard covers a responder firing before search is assigned.
        String query = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
        shown = new ArrayList<>();
        for (Block block : NanoTargets.all()) {
            if (!query.isEmpty()
                    && !block.m_49954_().getString().toLowerCase(Locale.ROOT).contains(query)
                    && !ForgeRegistries.BLOCKS.getKey(block).toString().contains(query)) continue;
            shown.add(block);
        }
        // Resetting to the top keeps scroll within the new, possibly shorter, list.
        scroll = 0;
    }

    private int maxScroll() {
        // Ceiling division: 100 blocks give (100 + 11) / 12 = 9 rows, so 9 - 7 = 2 rows can be
        // scrolled.
        int rows = (shown.size() + COLS - 1) / COLS;
        return Math.max(0, rows - ROWS);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        m_280273_(g);
        g.m_280509_(left, top, left + W, top + H, 0xE0101014);
        g.m_280509_(left, top, left + W, top + 1, 0xFFB02818);
        g.m_280509_(left, top + H - 1, left + W, top + H, 0xFFB02818);

        g.m_280430_(f_96547_, f_96539_, left + 8, top + 7, 0xFFFF6A3A);

        ItemStack canister = canister();
        if (canister.m_41619_()) {
            // Closes the screen when the canister is gone.
            m_7379_();
            return;
        }

        Set<String> picked = NanoTargets.ids(canister);
        // An empty set shows the all-blocks label in grey; otherwise the number of picked ids is
        // shown in gold.
        Component count = picked.isEmpty()
                ? Component.m_237115_("nano.metromanlives.targets.all")
                : Component.m_237110_("nano.metromanlives.targets.count", picked.size());
        g.m_280430_(f_96547_, count, left + W - 8 - f_96547_.m_92852_(count), top + 7,
                picked.isEmpty() ? 0xFFAAAAAA : 0xFFFFC040);

        int gx = left + 8;
        int gy = top + 40;
        Block hovered = null;

        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int i = (scroll + row) * COLS + col;
                // Only ends the current row; every later row breaks at once too, since its indices
                // are larger.
                if (i >= shown.size()) break;
                Block block = shown.get(i);
                int x = gx + col * CELL;
                int y = gy + row * CELL;

                String id = ForgeRegistries.BLOCKS.getKey(block).toString();
                boolean on = picked.contains(id);
                g.m_280509_(x, y, x + CELL - 1, y + CELL - 1, on ? 0xC0C02010 : 0x60303038);
                if (on) g.m_280637_(x, y, CELL - 1, CELL - 1, 0xFFFF7040);

                g.m_280480_(NanoTargets.icon(block), x + 1, y + 1);

                // Hover stops one pixel short of the cell, so the gap between cells is not
                // highlighted.
                if (mouseX >= x && mouseX < x + CELL - 1 && mouseY >= y && mouseY < y + CELL - 1) {
                    g.m_280509_(x, y, x + CELL - 1, y + CELL - 1, 0x40FFFFFF);
                    hovered = block;
                }
            }
        }

        // Scroll gutter, shown only when the grid has more rows than fit.
        int max = maxScroll();
        if (max > 0) {
            int gutterX = left + W - 6;
            int barH = ROWS * CELL;
            // With 100 blocks, max is 2 and the bar is 126 pixels: the thumb is 126 * 7 / 9 = 98
            // pixels and moves over 28 pixels, 14 per row.
            int thumb = Math.max(10, barH * ROWS / (ROWS + max));
            int thumbY = gy + (barH - thumb) * scroll / max;
            g.m_280509_(gutterX, gy, gutterX + 3, gy + barH, 0x80303038);
            g.m_280509_(gutterX, thumbY, gutterX + 3, thumbY + thumb, 0xFFB02818);
        }

        g.m_280430_(f_96547_, Component.m_237115_("nano.metromanlives.targets.hint"),
                left + 8, top + H - 18, 0xFF808088);

        // Widgets are drawn over the grid, and the tooltip is drawn after them so it stays on top.
        super.m_88315_(g, mouseX, mouseY, delta);

        if (hovered != null) g.m_280557_(f_96547_, hovered.m_49954_(), mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int gx = left + 8;
        int gy = top + 40;
        // The hit area counts full 18-pixel cells, so a click in a gap picks the cell to its left
        // or above.
        if (mouseX >= gx && mouseX < gx + COLS * CELL && mouseY >= gy && mouseY < gy + ROWS * CELL) {
            int col = (int) (mouseX - gx) / CELL;
            int row = (int) (mouseY - gy) / CELL;
            int i = (scroll + row) * COLS + col;
            ItemStack canister = canister();
            // Clicks past the last block, or with no canister held, fall through to the widgets.
            if (i < shown.size() && !canister.m_41619_()) {
                String id = ForgeRegistries.BLOCKS.getKey(shown.get(i)).toString();
                NanoTargets.toggle(canister, id);
                NanoNet.sendSetTarget(hand, id);
                Minecraft.m_91087_().m_91106_()
                        .m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.4F));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Moves one row per wheel event whatever the delta size; scrolling up gives a positive
        // delta and lowers scroll.
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, maxScroll());
        return true;
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game from pausing while the picker is open.
        return false;
    }
}
