/*
 * Registers the client-only pieces of the Megamind content on the mod event bus: four entity
 * renderers, the model layer definitions registered beside them, one key mapping and an extra
 * BlueSkin layer on player renderers. Forge calls each handler once during client setup.
 */
package com.dravoro.metromanlives.megamind;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MegamindClient {

    private MegamindClient() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModMegamind.BRAINBOT_ENTITY.get(), BrainbotRenderer::new);
        event.registerEntityRenderer(ModMegamind.MINION_ENTITY.get(), MinionRenderer::new);
        event.registerEntityRenderer(ModMegamind.INVISIBLE_CAR_ENTITY.get(), InvisibleCarRenderer::new);
        event.registerEntityRenderer(ModMegamind.SPIDER_BOT_ENTITY.get(), SpiderBotRenderer::new);
    }

    @SubscribeEvent
    @SuppressWarnings("unchecked")
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // adds the BlueSkin layer to every player renderer
        for (String type : event.getSkins()) {
            // The Object cast lets the pattern test any renderer returned for a skin name; skins
            // whose renderer is not a PlayerRenderer get no BlueSkin layer.
            if ((Object) event.getSkin(type) instanceof PlayerRenderer renderer) {
                renderer.m_115326_(new BlueSkin.Layer(renderer));
            }
        }
    }

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        // A key mapping must go through this event to be listed and bindable in the controls
        // screen.
        event.register(HoloWatchClient.KEY);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each LAYER location is paired with the method that builds its mesh.
        event.registerLayerDefinition(BrainbotModel.LAYER, BrainbotModel::createBodyLayer);
        event.registerLayerDefinition(MinionModel.LAYER, MinionModel::createBodyLayer);
        event.registerLayerDefinition(InvisibleCarModel.LAYER, InvisibleCarModel::createBodyLayer);
        event.registerLayerDefinition(SpiderBotModel.LAYER, SpiderBotModel::createBodyLayer);
    }
}
