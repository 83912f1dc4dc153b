package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.metro.MetroNet;
import com.dravoro.metromanlives.metro.MmPower;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Eye Power scroll input. While the eye view is held or Eye Power is
 * enabled, the mouse scroll wheel is forwarded to the server instead of
 * changing the hotbar slot.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class EyeInput {
    private EyeInput() {}

    /**
     * Runs first and also sees already-canceled scrolls, so Eye scrolling takes precedence over
     * other handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // With a screen open, scrolling behaves normally.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        if (!EyeVision.isHeld() && !MmPower.enabled(mc.f_91074_, "Eye Power")) return;
        double delta = event.getScrollDelta();
        // Only the direction is sent: one step per event, whatever the magnitude.
        if (delta == 0) return;
        MetroNet.toServer(new MetroNet.EyeScroll(delta > 0 ? (byte) 1 : (byte) -1));
        // Canceling keeps the hotbar slot from changing.
        event.setCanceled(true);
    }

}
