/*
 * Mutes flight sounds on the client as they are about to play. Any sound whose runtime class name
 * equals the constant is muted. The elytra flight sound is muted unless the local player has an
 * ElytraItem in the chest slot. Matching by class name avoids a compile-time dependency on that
 * class.
 */
package com.dravoro.metromanlives.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.ElytraOnPlayerSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ElytraItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FlightSoundMute {

    private static final String PALLADIUM_FLIGHT_SOUND = "net.threetag.palladium.sound.FlightSound";

    private FlightSoundMute() {
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();

        if (sound == null) {
            return;
        }

        // getName checks the exact runtime class, so subclasses are not matched.
        if (PALLADIUM_FLIGHT_SOUND.equals(sound.getClass().getName())) {
            event.setSound(null);
            return;
        }

        if (sound instanceof ElytraOnPlayerSoundInstance) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;

            // Also mutes when there is no local player.
            if (player == null || !(player.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof ElytraItem)) {
                event.setSound(null);
            }
        }
    }
}
