/*
 * Client state and event handlers for remotely controlling one entity by id. set() starts or ends
 * a session. While the id is non-negative, the start of each client tick sends the movement keys,
 * two more held keys, attack and use, and the player's yaw and pitch through EngNet, and the end
 * of each tick counts the remaining time down unless the game is paused. The camera handler steers
 * the view only when the camera entity is the controlled one, and the HUD handler draws a pulsing
 * frame, a time bar and the entity's name. Logging out clears the session.
 */
package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.engineer.EngNet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of remote control. While active it forwards the movement/attack/use keys
 * as control packets, steers the controlled entity's camera and draws the control HUD.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class TotalControlClient {
    private TotalControlClient() {}

    /**
     * -1 means no session; any non-negative value is the controlled entity's id.
     */
    private static int entity = -1;
    private static int ticksLeft;
    /**
     * Largest duration seen in the current session, reset to 0 by a negative id; it is the time
     * bar's denominator.
     */
    private static int total;

    public static void set(int id, int ticks) {
        entity = id;
        ticksLeft = ticks;
        // Example: set(id, 600) followed by set(id, 300) keeps total at 600, so the bar shows
        // half.
        if (id < 0) total = 0;
        else if (ticks > total) total = ticks; // the bar reads against the largest duration seen
    }

    public static boolean active() {
        return entity >= 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (entity < 0 || mc.f_91074_ == null) return;
        if (event.phase == TickEvent.Phase.START) {
            // held or clicked this tick; consuming the clicks keeps them from acting on the player
            boolean attack = mc.f_91066_.f_92096_.m_90857_();
            boolean use = mc.f_91066_.f_92095_.m_90857_();
            while (mc.f_91066_.f_92096_.m_90859_()) {
                attack = true;
            }
            while (mc.f_91066_.f_92095_.m_90859_()) {
                use = true;
            }

            // fwd and strafe are each -1, 0 or 1; opposite keys held together cancel to 0.
            float fwd = (mc.f_91066_.f_92085_.m_90857_() ? 1 : 0)
                    - (mc.f_91066_.f_92087_.m_90857_() ? 1 : 0);
            float strafe = (mc.f_91066_.f_92086_.m_90857_() ? 1 : 0)
                    - (mc.f_91066_.f_92088_.m_90857_() ? 1 : 0);
            EngNet.sendControlInput(fwd, strafe,
                    mc.f_91066_.f_92089_.m_90857_(), mc.f_91066_.f_92090_.m_90857_(),
                    attack, use,
                    mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_());
        } else if (ticksLeft > 0 && !mc.m_91104_()) {
            // Counted down only in the END phase and only while the game is not paused; it never
            // goes below 0.
            ticksLeft--;
        }
    }

    /** In first person, point the controlled entity's camera along the player's look. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        Entity cam = mc.m_91288_();
        if (entity < 0 || mc.f_91074_ == null || cam == null || cam == mc.f_91074_) return;
        if (cam.m_19879_() != entity) return; // only the controlled entity
        if (!mc.f_91066_.m_92176_().m_90612_()) return;

        float pt = (float) event.getPartialTick();
        // Yaw and pitch are the player's own, interpolated between last tick and this one at the
        // frame's partial tick.
        event.setYaw(Mth.m_14189_(pt, mc.f_91074_.f_19859_, mc.f_91074_.m_146908_()));
        event.setPitch(Mth.m_14179_(pt, mc.f_91074_.f_19860_, mc.f_91074_.m_146909_()));
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (entity < 0 || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = g.m_280182_(), h = g.m_280206_();
        float pulse = 0.6f + 0.4f * Mth.m_14031_((mc.f_91074_.f_19797_ + event.getPartialTick()) * 0.25f);
        // Alpha follows pulse, which ranges from 0.2 to 1.0, e.g. 0x46 at pulse 1 and 0x0E at 0.2,
        // over a fixed RGB.
        int edge = ((int) (0x46 * pulse)) << 24 | 0x00C9CED6;
        int band = 6;
        // Four 6-pixel bands: the top and bottom run the full width, and the sides fill only the
        // space between them, so the corners are not drawn twice.
        g.m_280509_(0, 0, w, band, edge);
        g.m_280509_(0, h - band, w, h, edge);
        g.m_280509_(0, band, band, h - band, edge);
        g.m_280509_(w - band, band, w, h - band, edge);

        // Fraction of time left, clamped to 0–1 and set to 0 when no total is known; e.g. 300 of
        // 600 ticks fills 60 of the 120 pixels.
        float frac = total > 0 ? Mth.m_14036_((float) ticksLeft / total, 0, 1) : 0f;
        int bw = 120, bx = (w - bw) / 2, by = 14;
        g.m_280509_(bx - 1, by - 1, bx + bw + 1, by + 4, 0xA0000000);
        // The bar turns red once fewer than 200 ticks remain.
        g.m_280509_(bx, by, bx + (int) (bw * frac), by + 3, ticksLeft < 200 ? 0xFFFF5040 : 0xFFF2F6FF);

        Entity cam = mc.m_91288_();
        // Shows "?" when the camera is the player itself or there is no camera entity.
        Component name = cam != null && cam != mc.f_91074_ ? cam.m_5446_() : Component.m_237113_("?");
        // (ticksLeft + 19) / 20 rounds up to whole seconds, e.g. 21 ticks show 2 and 0 ticks show
        // 0.
        g.m_280653_(mc.f_91062_,
                Component.m_237110_("engineer.metromanlives.control.hud", name, (ticksLeft + 19) / 20),
                w / 2, by + 7, 0xF2F6FF);
        g.m_280653_(mc.f_91062_, Component.m_237115_("engineer.metromanlives.control.keys"),
                w / 2, h - 50, 0xA0C9CED6);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        set(-1, 0);
    }
}
