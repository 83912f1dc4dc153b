/*
 * Client screen for one reanimen's targeting flags. Four toggle buttons each XOR one bit (1, 2, 4,
 * 8) into a local copy of the entity's flags and send the whole new value with the entity id
 * through ReanNet.sendTargets. Labels are rebuilt from the local copy, so they show what was sent
 * rather than re-reading the entity. The game keeps running while the screen is open.
 */
package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.reanimen.ReanNet;
import com.dravoro.metromanlives.reanimen.ReanimenEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Toggles which kinds of targets a reanimen goes after; each button flips one flag bit. */
public class ReanimenScreen extends Screen {
    /**
     * FLAGS and KEYS are parallel arrays: index i pairs one bit with its translation key suffix.
     */
    private static final int[] FLAGS = {1, 2, 4, 8};
    private static final String[] KEYS = {"hostiles", "attackers", "players", "metro_man"};

    private final ReanimenEntity r;
    /**
     * Read from the entity only once, in the constructor; changes to the entity after that are not
     * reflected here.
     */
    private int flags;

    private ReanimenScreen(ReanimenEntity r) {
        super(Component.m_237110_("screen.metromanlives.reanimen.title", r.m_5446_()));
        this.r = r;
        this.flags = r.flags();
    }

    public static void open(ReanimenEntity r) {
        Minecraft.m_91087_().m_91152_(new ReanimenScreen(r));
    }

    private Component label(int i) {
        boolean on = (flags & FLAGS[i]) != 0;
        return Component.m_237115_("screen.metromanlives.reanimen." + KEYS[i])
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(on ? "options.on" : "options.off"));
    }

    @Override
    protected void m_7856_() {
        // Toggles start 52 pixels above the centre and sit 24 apart; Done goes 8 pixels below the
        // last toggle.
        int x = this.f_96543_ / 2 - 100, y = this.f_96544_ / 2 - 52;
        for (int i = 0; i < FLAGS.length; i++) {
            final int k = i;
            this.m_142416_(Button.m_253074_(label(i), b -> {
                // XOR flips only this button's bit, e.g. flags 5 with the second button (bit 2)
                // becomes 7, and a second press returns it to 5.
                flags ^= FLAGS[k];
                b.m_93666_(label(k));
                ReanNet.sendTargets(r.m_19879_(), flags);
            }).m_252987_(x, y + i * 24, 200, 20).m_253136_());
        }
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> this.m_7379_())
                .m_252987_(x, y + FLAGS.length * 24 + 8, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 78, 0xFFFFFF);
        g.m_280653_(this.f_96547_, Component.m_237115_("screen.metromanlives.reanimen.hint"),
                this.f_96543_ / 2, this.f_96544_ / 2 - 66, 0xA0A0A0);
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
