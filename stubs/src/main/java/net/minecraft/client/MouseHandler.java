// Stand-in for Minecraft 1.20.1's MouseHandler (host): the cursor, buttons and wheel, as a window's mouse events reach the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Over an open screen a button posts Forge's cancelable ScreenEvent before the screen's own handler (a move with
 * a button held is a drag); with no screen open it sets and clicks the button's key mappings. Cursor positions
 * are window pixels, turned into GUI coordinates by the window's GUI scale.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void m_91530_(long window, int button, int action, int modifiers) {
        boolean pressed = action == 1;
        activeButton = pressed ? button : -1;
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            double x = guiX(), y = guiY();
            if (pressed) {
                if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)))
                    screen.m_6375_(x, y, button);
            } else if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button))) {
                screen.m_6348_(x, y, button);
            }
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.m_84895_(button);
        KeyMapping.m_90837_(key, pressed);
        if (pressed) KeyMapping.m_90835_(key);
    }

    public void m_91561_(long window, double x, double y) {
        Window w = minecraft.m_91268_();
        double dx = (x - xpos) * w.m_85445_() / w.m_85441_(), dy = (y - ypos) * w.m_85446_() / w.m_85442_();
        xpos = x;
        ypos = y;
        Screen screen = minecraft.f_91080_;
        if (screen == null) return;
        if (activeButton != -1
                && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, guiX(), guiY(), activeButton, dx, dy)))
            screen.m_7979_(guiX(), guiY(), activeButton, dx, dy);
    }

    /** The wheel: an open screen scrolls; otherwise Forge's scroll event, then the hotbar if no handler took it. */
    public void m_91526_(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            screen.m_6050_(guiX(), guiY(), yOffset);
            return;
        }
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || yOffset == 0) return;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(yOffset, activeButton == 0, activeButton == 2,
                activeButton == 1, guiX(), guiY()))) return;
        Inventory inventory = player.m_150109_();
        inventory.f_35977_ = Math.floorMod(inventory.f_35977_ - (int) Math.signum(yOffset), 9);
    }

    private double guiX() {
        Window w = minecraft.m_91268_();
        return xpos * w.m_85445_() / w.m_85441_();
    }

    private double guiY() {
        Window w = minecraft.m_91268_();
        return ypos * w.m_85446_() / w.m_85442_();
    }
}
