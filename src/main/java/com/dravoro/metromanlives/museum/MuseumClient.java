/*
 * Binds a renderer to each of the three museum block entity types, only on the client, when the
 * mod bus fires the renderer registration event.
 */
package com.dravoro.metromanlives.museum;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "metromanlives",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MuseumClient {
    private MuseumClient() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw BlockEntityType casts drop the generic check between each type and its
        // renderer's constructor reference.
        event.registerBlockEntityRenderer((BlockEntityType) ModMuseum.EXHIBIT_CASE_BE.get(), ExhibitCaseRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) ModMuseum.LORE_PLAQUE_BE.get(), LorePlaqueRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) ModMuseum.VAULT_DOOR_BE.get(), VaultDoorRenderer::new);
    }
}
