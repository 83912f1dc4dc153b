/*
 * Registers the scheme's client-side rendering and input on the mod event bus, on the client dist
 * only. Entity renderers go to four entity types and block-entity renderers to four block
 * entities. A TabletHoloLayer is added to each skin whose renderer is a PlayerRenderer, and the
 * tablet attack key mapping is registered. Each handler runs when Forge fires its event, and
 * nothing here holds state.
 */
package com.dravoro.metromanlives.scheme;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client registration: entity renderers, tablet holo overlays, keybinds. */
@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SchemeClient {

    private SchemeClient() {
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType and BlockEntityType casts drop the generic parameters, so each
        // registry supplier's type is accepted alongside a renderer constructor reference without
        // matching type arguments.
        event.registerEntityRenderer((EntityType) ModScheme.MEGA_BRAINBOT.get(), MegaBrainbotRenderer::new);
        event.registerEntityRenderer((EntityType) ModScheme.DROP_POD.get(), DropPodRenderer::new);
        event.registerEntityRenderer((EntityType) ModScheme.RAID_HOLOGRAM.get(), RaidHologramRenderer::new);
        // The seat entity gets a renderer that draws nothing, so it stays invisible.
        event.registerEntityRenderer((EntityType) ModScheme.LAIR_SEAT.get(), NoopRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) ModScheme.HATCHERY_BE.get(), HatcheryRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) ModScheme.SCREEN_BE.get(), LairScreenRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) ModScheme.DOOR_BE.get(), LairDoorRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) ModScheme.CHAIR_BE.get(), LairChairRenderer::new);
    }

    /** Holographic tablet layer on the player renderer of every skin type. */
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            // Casting to Object first lets the pattern match against PlayerRenderer compile; skins
            // whose renderer is not a PlayerRenderer get no layer.
            if ((Object) event.getSkin(skin) instanceof PlayerRenderer r) {
                r.m_115326_(new TabletHoloLayer((RenderLayerParent) r));
            }
        }
    }

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(TabletClient.ATTACK_KEY);
    }
}
