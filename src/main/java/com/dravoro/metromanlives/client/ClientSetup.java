/*
 * Forge calls each handler here once while the client starts, passing an event that collects
 * registrations. Most calls hand over constructors or factory methods that the game calls later,
 * not finished objects. The shader handler is different: it builds its shader right away and then
 * puts it in GhostWorld.shader through a callback.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.dravoro.metromanlives.ModParticles;
import com.dravoro.metromanlives.darts.ModDarts;
import com.dravoro.metromanlives.grenade.ModGrenades;
import com.dravoro.metromanlives.mech.ModMech;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only registration on the MOD bus: overlays, entity renderers, model
 * layers, particles and shaders.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {}

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // The eye vision overlay sits below all other GUI overlays.
        event.registerBelowAll("eye_vision", EyeVisionOverlay::render);
        // Each registerAboveAll call goes above those made before it, so the order here is the
        // draw order and the dust fog ends up on top.
        event.registerAboveAll("eye_gauge", EyeGauge::render);
        event.registerAboveAll("impact_flash", ImpactFx::renderFlash);
        event.registerAboveAll("knockout", KnockoutFx::render);
        event.registerAboveAll("dust_fog", DustFx::render);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModDarts.DART_ENTITY.get(), CopperDartRenderer::new);
        // The grenade uses the vanilla thrown-item renderer: its item is drawn as a sprite at 0.8
        // scale, lit by the world's light rather than at full brightness.
        event.registerEntityRenderer(ModGrenades.GRENADE_ENTITY.get(),
                ctx -> new ThrownItemRenderer<>(ctx, 0.8F, false));
        event.registerEntityRenderer(ModMech.MECH.get(), CopperMechRenderer::new);
        event.registerEntityRenderer(ModMech.DEBRIS.get(), MechDebrisRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each layer is paired with the factory that builds its mesh; renderers later get the
        // baked model through their context.
        event.registerLayerDefinition(CopperMechModel.LAYER, CopperMechModel::createBodyLayer);
        event.registerLayerDefinition(CopperMechRenderer.PILOT_HEAD, CopperMechRenderer::createPilotHeadLayer);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.BIG_SMOKE.get(), BigSmokeParticle.Provider::new);
    }

    /**
     * ShaderInstance is AutoCloseable and is not closed here, because the event keeps it; a
     * failure reading the shader files leaves the handler as an IOException.
     */
    @SubscribeEvent
    @SuppressWarnings("resource")
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("metromanlives", "xray_ghost"), DefaultVertexFormat.f_85811_),
                shader -> GhostWorld.shader = shader);
    }
}
