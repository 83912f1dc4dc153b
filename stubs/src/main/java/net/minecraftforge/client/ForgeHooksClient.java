// Stand-in for Forge 47's ForgeHooksClient (host): only the hooks the stand-in client calls.
package net.minecraftforge.client;

import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ForgeHooksClient {
    /** Asks the mods for their model layers and adds them to the vanilla ones. */
    public static void loadLayerDefinitions(Map<ModelLayerLocation, LayerDefinition> builder) {
        EntityRenderersEvent.RegisterLayerDefinitions event = new EntityRenderersEvent.RegisterLayerDefinitions();
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
        event.getLayerDefinitions().forEach((layer, definition) -> builder.put(layer, definition.get()));
    }
}
