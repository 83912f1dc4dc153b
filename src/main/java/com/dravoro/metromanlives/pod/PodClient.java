/*
 * Registers CrashedPodRenderer for the shared pod block entity type, on the mod event bus and only
 * on the client side.
 */
package com.dravoro.metromanlives.pod;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class PodClient {

    private PodClient() {
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // POD_BE is built for both pod blocks, so this single registration covers both of them.
        event.registerBlockEntityRenderer(ModPods.POD_BE.get(), CrashedPodRenderer::new);
    }
}
