/*
 * Shows a centred text field above a send button and passes the typed text to SatNet.broadcast.
 * Clicking the button and pressing either Enter key both go through send(), which strips the text,
 * broadcasts it only when something is left, and then calls m_7379_ whether or not anything was
 * sent.
 */
package com.dravoro.metromanlives.satellite;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Text box for typing a broadcast and sending it through {@link SatNet}. */
public class BroadcastScreen extends Screen {

    /**
     * Created in m_7856_ and read by send(), so it is null until m_7856_ has run.
     */
    private EditBox box;

    BroadcastScreen() {
        super(Component.m_237115_("screen.metromanlives.broadcast.title"));
    }

    @Override
    protected void m_7856_() {
        // Caps the field at 320 pixels but keeps a 20-pixel margin on each side of narrow screens;
        // a 300-pixel-wide screen gives a 260-pixel field.
        int width = Math.min(320, this.f_96543_ - 40);
        box = new EditBox(this.f_96547_, this.f_96543_ / 2 - width / 2, this.f_96544_ / 2 - 10,
                width, 20, Component.m_237115_("screen.metromanlives.broadcast.title"));
        box.m_94199_(80);
        box.m_257771_(Component.m_237115_("screen.metromanlives.broadcast.hint"));
        m_142416_(box);
        m_264313_(box);
        m_142416_(Button.m_253074_(Component.m_237115_("screen.metromanlives.broadcast.send"),
                button -> send())
                .m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ / 2 + 18, 100, 20).m_253136_());
    }

    private void send() {
        // strip() removes leading and trailing whitespace, so an entry of only spaces sends
        // nothing.
        String text = box.m_94155_().strip();
        if (!text.isEmpty()) SatNet.broadcast(text);
        m_7379_();
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == 257 || key == 335) { // Enter / numpad Enter sends
            send();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // A 340-pixel-wide translucent backdrop (alpha C0) spans from 40 above the centre to 44
        // below it. It is drawn before super so the field and button paint on top of it.
        graphics.m_280509_(this.f_96543_ / 2 - 170, this.f_96544_ / 2 - 40,
                this.f_96543_ / 2 + 170, this.f_96544_ / 2 + 44, 0xC0101830);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 30, 0xFFC080FF);
        super.m_88315_(graphics, mouseX, mouseY, partial);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
