// Stand-in for Minecraft 1.20.1's KeyboardHandler (host): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Posts no Forge key input event, unlike Forge's handler.
     */
    public void m_90893_(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.keyEvent(key, action);
        Screen screen = minecraft.f_91080_;
        if (screen != null && action != 0 && screen.m_7933_(key, scanCode, modifiers)) {
            return;
        }
        if (screen != null && action == 0 && screen.m_7920_(key, scanCode, modifiers)) {
            return;
        }
        InputConstants.Key input = key != -1 ? InputConstants.Type.KEYSYM.m_84895_(key)
                : InputConstants.Type.SCANCODE.m_84895_(scanCode);
        if (action == 0) {
            KeyMapping.m_90837_(input, false);
            return;
        }
        boolean typing = screen != null && screen.m_7222_() instanceof EditBox box && box.m_94204_();
        if (!typing) {
            KeyMapping.m_90837_(input, true);
            KeyMapping.m_90835_(input);
        }
    }

    public void m_90889_(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.f_91080_;
        // Drops code points beyond the BMP, which Minecraft passes on as two surrogate chars.
        if (screen != null && Character.isBmpCodePoint(codePoint)) {
            screen.m_5534_((char) codePoint, modifiers);
        }
    }
}
