/*
 * Runs only on the client, on the mod bus: it pairs each of the two Titan entity types with its
 * renderer and registers TitanModel's body and cape layer definitions.
 */
package com.dravoro.metromanlives.titan;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only registration of the Titan and boulder renderers and Titan's model layers. */
@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TitanClient {
    private TitanClient() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Renderers are given as constructor references; the event's context is passed to each
        // constructor when the renderer is built.
        event.registerEntityRenderer(ModTitan.TITAN.get(), TitanRenderer::new);
        event.registerEntityRenderer(ModTitan.BOULDER.get(), TitanBoulderRenderer::new);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each layer key is paired with the TitanModel method that builds that layer.
        event.registerLayerDefinition(TitanModel.LAYER, TitanModel::createBodyLayer);
        event.registerLayerDefinition(TitanModel.CAPE, TitanModel::createCapeLayer);
    }
}
