package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.assembler.BasinMenu;
import com.dravoro.metromanlives.assembler.ModAssembler;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only registration: the basin's GUI screen + the animated block-entity renderers. Auto-wired
 *  onto the MOD bus on the physical client only. */
@Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AssemblerClient {
    private AssemblerClient() {}

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Screen binding is queued onto the main thread because setup events can fire in parallel
        // and the screen registry is not thread-safe.
        event.enqueueWork(() ->
                MenuScreens.<BasinMenu, BasinScreen>m_96206_(ModAssembler.BASIN_MENU.get(),
                        (menu, inv, title) -> new BasinScreen(menu, inv, title)));
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Renderers are bound per block-entity type; a type with no entry here has no renderer.
        event.registerBlockEntityRenderer(ModAssembler.BASIN_BE.get(), BasinRenderer::new);
        event.registerBlockEntityRenderer(ModAssembler.SPINNER_HEAD_BE.get(), SpinnerHeadRenderer::new);
    }
}
