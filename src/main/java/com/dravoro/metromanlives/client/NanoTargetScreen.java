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
    private List<Block> shown = new ArrayList<>();
    private int scroll;

    private int left;
    private int top;

    private NanoTargetScreen(InteractionHand hand) {
        super(Component.translatable("nano.metromanlives.targets.title"));
        this.hand = hand;
    }

    public static void open(InteractionHand hand) {
        Minecraft.getInstance().setScreen(new NanoTargetScreen(hand));
    }

    private ItemStack canister() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return ItemStack.EMPTY;
        ItemStack stack = player.getItemInHand(hand);
        return stack.getItem() instanceof UnstableCanisterItem ? stack : ItemStack.EMPTY;
    }

    @Override
    protected void init() {
        // Centres the 232×190 panel in the window; every widget, cell and hit test below is offset
        // from left/top.
        left = (width - W) / 2;
        top = (height - H) / 2;

        search = new EditBox(font, left + 8, top + 20, 132, 14,
                Component.translatable("nano.metromanlives.targets.search"));
        search.setHint(Component.translatable("nano.metromanlives.targets.search"));
        search.setResponder(text -> refilter());
        addRenderableWidget(search);

        addRenderableWidget(Button.builder(Component.translatable("nano.metromanlives.targets.clear"), b -> {
            ItemStack stack = canister();
            if (!stack.isEmpty()) {
                NanoTargets.clear(stack);
                // Clears the client's copy of the stack so the grid updates at once, and also
                // sends the change through NanoNet.
                NanoNet.sendSetTarget(hand, "");
            }
        }).pos(left + W - 8 - 80, top + 19).size(80, 16)
                .tooltip(Tooltip.create(Component.translatable("nano.metromanlives.targets.clear_tip")))
                .build());

        setInitialFocus(search);
        // Runs after the search box exists, so the first list uses the box's current text and
        // scroll starts at 0.
        refilter();
    }

    private void refilter() {
        // Before the search box exists the query counts as empty, and an empty query keeps every
        // block.
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        shown = new ArrayList<>();
        for (Block block : NanoTargets.all()) {
            // Matches the lowercased display name or the registry id; ids are already lowercase,
            // so only the name needs folding.
            if (!query.isEmpty()
                    && !block.getName().getString().toLowerCase(Locale.ROOT).contains(query)
                    && !ForgeRegistries.BLOCKS.getKey(block).toString().contains(query)) continue;
            shown.add(block);
        }
        // A shorter list can have a smaller maxScroll, so scroll resets to keep the grid from
        // starting past the last row.
        scroll = 0;
    }

    private int maxScroll() {
        // Rounds up to whole rows: 85 blocks make 8 rows, so with 7 visible rows maxScroll is 1.
        int rows = (shown.size() + COLS - 1) / COLS;
        return Math.max(0, rows - ROWS);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        renderBackground(g);
        g.fill(left, top, left + W, top + H, 0xE0101014);
        g.fill(left, top, left + W, top + 1, 0xFFB02818);
        g.fill(left, top + H - 1, left + W, top + H, 0xFFB02818);

        g.drawString(font, title, left + 8, top + 7, 0xFFFF6A3A);

        ItemStack canister = canister();
        // Closes once the hand no longer holds a canister, including when there is no player.
        if (canister.isEmpty()) {
            onClose();
            return;
        }

        Set<String> picked = NanoTargets.ids(canister);
        // An empty set is labelled with the "all" key rather than a count of zero.
        Component count = picked.isEmpty()
                ? Component.translatable("nano.metromanlives.targets.all")
                : Component.translatable("nano.metromanlives.targets.count", picked.size());
        g.drawString(font, count, left + W - 8 - font.width(count), top + 7,
                picked.isEmpty() ? 0xFFAAAAAA : 0xFFFFC040);

        int gx = left + 8;
        int gy = top + 40;
        Block hovered = null;

        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                // Example: scroll 2, row 0, col 3 gives index 27. Past the end of the list, each
                // remaining row stops at once.
                int i = (scroll + row) * COLS + col;
                if (i >= shown.size()) break;
                Block block = shown.get(i);
                int x = gx + col * CELL;
                int y = gy + row * CELL;

                String id = ForgeRegistries.BLOCKS.getKey(block).toString();
                boolean on = picked.contains(id);
                g.fill(x, y, x + CELL - 1, y + CELL - 1, on ? 0xC0C02010 : 0x60303038);
                if (on) g.renderOutline(x, y, CELL - 1, CELL - 1, 0xFFFF7040);

                g.renderItem(NanoTargets.icon(block), x + 1, y + 1);

                // Hover uses the 17-pixel filled square, so the 1-pixel gap highlights nothing.
                if (mouseX >= x && mouseX < x + CELL - 1 && mouseY >= y && mouseY < y + CELL - 1) {
                    g.fill(x, y, x + CELL - 1, y + CELL - 1, 0x40FFFFFF);
                    hovered = block;
                }
            }
        }

        // Scroll gutter, shown only when the grid has more rows than fit.
        int max = maxScroll();
        if (max > 0) {
            int gutterX = left + W - 6;
            int barH = ROWS * CELL;
            // The thumb is sized to the visible share of rows, with a minimum of 10 px: 7 rows
            // shown and max 3 give 126*7/10 = 88 px.
            int thumb = Math.max(10, barH * ROWS / (ROWS + max));
            int thumbY = gy + (barH - thumb) * scroll / max;
            g.fill(gutterX, gy, gutterX + 3, gy + barH, 0x80303038);
            g.fill(gutterX, thumbY, gutterX + 3, thumbY + thumb, 0xFFB02818);
        }

        g.drawString(font, Component.translatable("nano.metromanlives.targets.hint"),
                left + 8, top + H - 18, 0xFF808088);

        // Widgets draw over the grid, and the tooltip comes last so it sits on top of them.
        super.render(g, mouseX, mouseY, delta);

        if (hovered != null) g.renderTooltip(font, hovered.getName(), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int gx = left + 8;
        int gy = top + 40;
        // Clicks are mapped by full 18-pixel cells, so a click in a gap counts for the cell to its
        // left or above.
        if (mouseX >= gx && mouseX < gx + COLS * CELL && mouseY >= gy && mouseY < gy + ROWS * CELL) {
            int col = (int) (mouseX - gx) / CELL;
            int row = (int) (mouseY - gy) / CELL;
            int i = (scroll + row) * COLS + col;
            ItemStack canister = canister();
            if (i < shown.size() && !canister.isEmpty()) {
                String id = ForgeRegistries.BLOCKS.getKey(shown.get(i)).toString();
                // Toggles the local stack as well as sending it, so the highlight changes on the
                // next frame.
                NanoTargets.toggle(canister, id);
                NanoNet.sendSetTarget(hand, id);
                Minecraft.getInstance().getSoundManager()
                        .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.4F));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // One row per wheel event whatever the delta's size; scrolling up lowers scroll, clamped
        // to 0..maxScroll.
        scroll = Mth.clamp(scroll - (int) Math.signum(delta), 0, maxScroll());
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
