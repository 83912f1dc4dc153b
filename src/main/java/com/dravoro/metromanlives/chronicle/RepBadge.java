/*
 * Draws a reputation badge over the client's inventory screen after each render, reading the score
 * and power state that RepNet stores from server packets. The score picks a Rank, which sets the
 * texture, the motion (shake or bob), an optional sweeping glint and the hover tooltip. A short
 * scale pop plays after RepNet records a rank-band or power change. Nothing is drawn while
 * clientPowered is false.
 */
package com.dravoro.metromanlives.chronicle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Reputation badge in the inventory header: drawn top-right, with a tooltip on
 * hover showing the rank, the score and the neighbouring rank thresholds.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class RepBadge {
    private RepBadge() {}

    private static final ResourceLocation HERO =
            new ResourceLocation("metromanlives", "textures/gui/rep_hero.png");
    private static final ResourceLocation VILLAIN =
            new ResourceLocation("metromanlives", "textures/gui/rep_villain.png");
    private static final ResourceLocation CITIZEN =
            new ResourceLocation("metromanlives", "textures/gui/rep_citizen.png");

    // relative to the inventory panel: top-right
    private static final int X = 154, Y = 7, SIZE = 16;

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        // With clientPowered false, no badge or tooltip is shown even if a score has arrived.
        if (!(event.getScreen() instanceof InventoryScreen inv) || !RepNet.clientPowered) return;
        int score = RepNet.clientScore;
        Rank rank = Rank.of(score);
        // DO_GOODER and up use HERO; VILLAIN, MENACE and TROUBLEMAKER use VILLAIN; only CITIZEN
        // falls through to CITIZEN.
        ResourceLocation tex = rank.hero() || rank == Rank.DO_GOODER ? HERO
                : rank.ordinal() <= Rank.TROUBLEMAKER.ordinal() ? VILLAIN : CITIZEN;

        GuiGraphics g = event.getGuiGraphics();
        // X and Y are offsets from the panel's left and top edges, so the badge follows the panel
        // wherever it is placed.
        int x = inv.getGuiLeft() + X, y = inv.getGuiTop() + Y;
        long now = System.currentTimeMillis();

        // the promotion pop: eased scale over ~600ms whenever the rank band or power state changes
        float since = (now - RepNet.clientRankChanged) / 1000f;
        // The angle runs from 0 to π across the 0.6 s window, so the pop swells and returns to 1.
        // Before any packet clientRankChanged is 0, since is huge and no pop plays.
        float pop = since < 0.6f ? 1f + 0.6f * Mth.m_14031_(since / 0.6f * 3.1415927f) : 1f;

        // rank personality: feared ranks shake, heroic ranks bob
        float dx = 0, dy = 0;
        // Period is about 0.25 s: VILLAIN shakes 0.6 px, MENACE 0.35 px. Heroic ranks bob 0.6 px
        // over about 2.5 s.
        if (rank.feared()) dx = (float) Math.sin(now / 40.0) * (rank == Rank.VILLAIN ? 0.6f : 0.35f);
        else if (rank.hero()) dy = (float) Math.sin(now / 400.0) * 0.6f;

        g.m_280168_().m_85836_();
        // Translating to the badge centre before scaling by pop makes it grow about its middle, so
        // the draw below offsets by -SIZE/2.
        g.m_280168_().m_252880_(x + SIZE / 2f + dx, y + SIZE / 2f + dy, 300f);
        g.m_280168_().m_85841_(pop, pop, 1f);
        g.m_280163_(tex, -SIZE / 2, -SIZE / 2, 0f, 0f, 16, 16, 16, 16);

        // heroic ranks: a glint sweeps across the badge
        if (rank.hero()) {
            // The glint shows for the first 750 ms of each 3 s cycle; gx moves from -8 to 8, for
            // example t = 0.125 gives gx = 0.
            float t = (now % 3000L) / 3000f;
            if (t < 0.25f) {
                int gx = -8 + Math.round(t / 0.25f * 16);
                g.m_280509_(gx, -6, gx + 1, 6, 0x99FFFFFF);
            }
        }
        // Closes the transform opened above, so later drawing on this screen is not shifted or
        // scaled.
        g.m_280168_().m_85849_();

        // tooltip on hover
        int mx = event.getMouseX(), my = event.getMouseY();
        // The hit box is the unshaken, unscaled 16 by 16 square, so hovering ignores the pop and
        // the shake.
        if (mx >= x && mx < x + SIZE && my >= y && my < y + SIZE) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.m_237113_(rank.title)
                    .m_130944_(rank.color, ChatFormatting.BOLD));
            lines.add(Component.m_237113_("Reputation " + score).m_130940_(ChatFormatting.GRAY));
            Rank up = rank.up(), down = rank.down();
            if (up != null) lines.add(Component.m_237113_(up.title + " at " + up.min).m_130940_(ChatFormatting.DARK_GRAY));
            // The lower bound shown is the current rank's own min: for HERO the lines read
            // "Champion at 600" and "Do-Gooder below 250". VILLAIN has no down line, so
            // Integer.MIN_VALUE is never shown.
            if (down != null) lines.add(Component.m_237113_(down.title + " below " + rank.min).m_130940_(ChatFormatting.DARK_GRAY));
            g.m_280666_(Minecraft.m_91087_().f_91062_, lines, mx, my);
        }
    }
}
