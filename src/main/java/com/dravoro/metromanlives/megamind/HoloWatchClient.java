package com.dravoro.metromanlives.megamind;

import com.mojang.blaze3d.platform.InputConstants;
import com.dravoro.metromanlives.client.MechClient;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Client side of the Holo-Watch: the key, the menu opener, and display name refresh. */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class HoloWatchClient {
    private HoloWatchClient() {}

    public static final KeyMapping KEY = new KeyMapping(
            "key.metromanlives.holo_watch", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            "key.categories.metromanlives");

    private static boolean clashChecked;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, at the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // The clash check runs only once per client session, on the first tick, so a binding the
        // user later sets to the same key stays as set.
        if (!clashChecked) {
            clashChecked = true;
            // If this binding clashes with the headlight key, reset it to its default once.
            if (KEY.m_90850_(MechClient.HEADLIGHT_KEY)) {
                // Reset to this key's default, then the key lookup is rebuilt and the options are
                // saved so the change lasts.
                KEY.m_90848_(KEY.m_90861_());
                KeyMapping.m_90854_();
                mc.f_91066_.m_92169_();
            }
        }
        // Every queued press is drained, including ones made while another screen is open, so they
        // are not carried over.
        while (KEY.m_90859_()) {
            if (mc.f_91074_ == null || mc.f_91080_ != null) {
                continue;
            }
            MegamindNet.sendOpenMenu();
        }
    }

    /** Options for the disguise menu have arrived (called from the packet handler). */
    static void openMenu(MegamindNet.Options options) {
        Minecraft mc = Minecraft.m_91087_();
        // An incoming menu only replaces an open Holo-Watch screen, for example after reopening,
        // and never closes some other screen.
        if (mc.f_91074_ == null || (mc.f_91080_ != null && !(mc.f_91080_ instanceof HoloWatchScreen))) {
            return;
        }
        mc.m_91152_(new HoloWatchScreen(options));
    }

    /** A disguise changed: refresh that player's display name if they are loaded. */
    static void refreshName(UUID id) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // Players who are not loaded are skipped; their name is worked out when they next load.
        Player p = mc.f_91073_.m_46003_(id);
        if (p != null) {
            p.refreshDisplayName();
        }
    }
}
