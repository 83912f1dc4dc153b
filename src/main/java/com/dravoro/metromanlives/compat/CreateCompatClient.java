/*
 * Registers the client-only rendering for the dynamo: the renderer for DYNAMO_BE and the ROTOR
 * model, which CopperDynamoRenderer looks up by name every frame.
 */
package com.dravoro.metromanlives.compat;

import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.IEventBus;

final class CreateCompatClient {

    private CreateCompatClient() { }

    static void init(IEventBus bus) {
        bus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                e.registerBlockEntityRenderer(CreateCompat.DYNAMO_BE.get(), CopperDynamoRenderer::new));
        bus.addListener((ModelEvent.RegisterAdditional e) -> e.register(CopperDynamoRenderer.ROTOR));
    }
}
