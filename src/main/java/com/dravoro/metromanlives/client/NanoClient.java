/*
 * Registers this mod's client-side visuals on the mod event bus: item property predicates for the
 * gauntlets and the kill switch, particle sprite-set providers, and entity renderers. Each kind of
 * registration runs in the handler for its own Forge event. Each predicate returns only 1.0 or
 * 0.0, so item model overrides can switch on it.
 */
package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.nano.ModNano;
import com.dravoro.metromanlives.nano.NanoGauntletItem;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-side registration: item properties, particle providers and entity renderers.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NanoClient {

    private NanoClient() {}

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Work passed to enqueueWork runs on the main thread after the setup event, not in the
        // event handler itself.
        event.enqueueWork(() -> {
            // Build-mode and in-use properties for every gauntlet tier.
            for (Item g : new Item[]{ModNano.NANO_GAUNTLET_MK1.get(), ModNano.NANO_GAUNTLET_MK2.get(),
                    ModNano.NANO_GAUNTLET_MK3.get()}) {
                ItemProperties.register(g, new ResourceLocation("metromanlives", "nano_build"),
                        (stack, level, entity, seed) -> stack.m_41720_() instanceof NanoGauntletItem gg && gg.mode(stack).build ? 1.0F : 0.0F);
                // The held stack is compared with == (the same object), so an identical gauntlet
                // in the other hand still reads 0.
                ItemProperties.register(g, new ResourceLocation("metromanlives", "nano_active"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_() && entity.m_21211_() == stack ? 1.0F : 0.0F);
            }
            // Reads 1 only when the holder is a Player and the check on the stack's item passes; a
            // null or non-player holder gives 0.
            ItemProperties.register(ModNano.NANITE_KILL_SWITCH.get(), new ResourceLocation("metromanlives", "pressed"),
                    (stack, level, entity, seed) -> entity instanceof Player p && p.m_36335_().m_41519_(stack.m_41720_()) ? 1.0F : 0.0F);
        });
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModNano.NANITE.get(), NaniteParticle.Provider::nanite);
        event.registerSpriteSet(ModNano.GOO.get(), NaniteParticle.Provider::goo);
        event.registerSpriteSet(ModNano.UNSTABLE.get(), NaniteParticle.Provider::unstable);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Nano charges use the vanilla thrown-item renderer at scale 1.0, without full-bright
        // lighting.
        event.registerEntityRenderer(ModNano.NANO_CHARGE.get(),
                ctx -> new ThrownItemRenderer<>(ctx, 1.0f, false));
        event.registerEntityRenderer(ModNano.UNSTABLE_NANOBOT.get(), UnstableNanobotRenderer::new);
    }
}
