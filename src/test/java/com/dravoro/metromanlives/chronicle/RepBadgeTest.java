/*
 * Checks the reputation badge the client draws over an open inventory. A GuiGraphics subclass
 * records the textures and tooltip lines it is handed instead of drawing them. A post-render event
 * for a fresh InventoryScreen is posted on the Forge bus, with the mouse over the badge. Each
 * score is set by the mod's command, and the drawn result is read back inside Play.asClient.
 */
package com.dravoro.metromanlives.chronicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.dravoro.metromanlives.Play;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

/** The badge the client draws over the open inventory, from the score the server syncs. */
class RepBadgeTest {

    /** Records what the badge draws: the textures it blits and the tooltip lines. */
    private static final class Drawn extends GuiGraphics {
        /**
         * The path string of each texture location, in draw order. An empty list means the badge
         * drew nothing.
         */
        final List<String> textures = new ArrayList<>();
        final List<String> tooltip = new ArrayList<>();

        Drawn() {
            super(Minecraft.m_91087_(), Minecraft.m_91087_().m_91269_().m_110104_());
        }

        @Override
        public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int tw, int th) {
            textures.add(tex.m_135815_());
        }

        @Override
        public void m_280666_(Font font, List<Component> lines, int mx, int my) {
            // getString flattens each component to plain text, so styling is never compared.
            lines.forEach(l -> tooltip.add(l.getString()));
        }
    }

    /** The inventory open on the client, the mouse over the badge (top-right of the panel). */
    private static Drawn openInventory() {
        Minecraft mc = Minecraft.m_91087_();
        InventoryScreen inv = new InventoryScreen(mc.f_91074_);
        Drawn g = new Drawn();
        // Posting the event straight to the bus runs the badge's handler without waiting for a
        // real frame.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(inv, g,
                inv.getGuiLeft() + 160, inv.getGuiTop() + 12, 0f));
        return g;
    }

    @Test
    void badgeShowsTheSyncedRankOnlyWhilePowered() {
        ServerPlayer p = Play.player();
        String name = p.m_36316_().getName();
        Play.asClient(p, () -> {
            // A known score alone is not enough: without the power, nothing is drawn.
            Play.command(p, "mml rep set " + name + " 300");
            assertEquals(List.of(), openInventory().textures); // no power: no badge

            p.m_20049_("mm");
            // The same 300 is set again after the "mm" call, and from here on the badge is drawn.
            Play.command(p, "mml rep set " + name + " 300");
            Drawn g = openInventory();
            assertEquals(List.of("textures/gui/rep_hero.png"), g.textures);
            // At 300 the tooltip names the rank, the score, the next rank up at 600 and the drop
            // below 250.
            assertEquals(List.of("Hero", "Reputation 300", "Champion at 600", "Do-Gooder below 250"), g.tooltip);

            Play.command(p, "mml rep set " + name + " -300");
            assertEquals(List.of("textures/gui/rep_villain.png"), openInventory().textures);
            Play.command(p, "mml rep set " + name + " 0");
            // Checked with contains rather than equality, so other textures drawn next to the
            // citizen one still pass.
            assertTrue(openInventory().textures.contains("textures/gui/rep_citizen.png"));
        });
    }
}
