/*
 * Client-only handlers on the mod event bus wire up the station's client side: setup binds the
 * station menu type to its screen, renderer registration attaches the drone entity renderer and
 * the station block entity renderer, and layer registration supplies the drone model's layer.
 */
package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.station.ModStation;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-side wiring for the mech station: the station menu screen, the drone
 * and station renderers, and the drone model layer.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class StationClient {

    /**
     * Private so the class is never instantiated; Forge calls its static handlers.
     */
    private StationClient() {
    }

    /** Binds the station menu to its screen. */
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork defers the screen binding to the main thread instead of running it during
        // parallel mod setup.
        event.enqueueWork(() -> MenuScreens.m_96206_(ModStation.STATION_MENU.get(),
                StationScreen::new));
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModStation.DRONE.get(), RepairDroneRenderer::new);
        event.registerBlockEntityRenderer(ModStation.STATION_BE.get(), StationRenderer::new);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // StationRenderer bakes its cradled drone from this same layer, so the layer must be
        // registered here.
        event.registerLayerDefinition(RepairDroneModel.LAYER, RepairDroneModel::createBodyLayer);
    }
}
