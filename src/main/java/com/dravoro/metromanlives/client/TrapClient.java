/*
 * Registers client renderers for the three trap entities when Forge fires the
 * renderer-registration event on the mod bus; the net projectile and cage capsule draw as
 * thrown-item sprites.
 */
package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.trap.ModTraps;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TrapClient {
    private TrapClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The float is the sprite scale, so the net draws 1.4 times the capsule's size; false
        // keeps both lit by world light rather than full-bright.
        event.registerEntityRenderer(ModTraps.NET_PROJECTILE.get(), ctx -> new ThrownItemRenderer<>(ctx, 1.4f, false));
        event.registerEntityRenderer(ModTraps.CAGE_CAPSULE_ENTITY.get(), ctx -> new ThrownItemRenderer<>(ctx, 1.0f, false));
        event.registerEntityRenderer(ModTraps.NET_WRAP.get(), NetRenderer::new);
    }
}
