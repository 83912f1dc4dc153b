/*
 * Wires the Chronicle into mod loading: a deferred item register holding the Key to the City, the
 * reputation channel's message registration, and a listener that places the key in one creative
 * tab. register must be called once with the mod event bus, since the deferred register only takes
 * effect once it is attached there.
 */
package com.dravoro.metromanlives.chronicle;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Chronicle's registry bindings: its item, the creative tab entry and the
 * reputation channel.
 */
public final class ModChronicle {
    private ModChronicle() {}

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");

    public static final RegistryObject<Item> KEY_TO_THE_CITY =
            ITEMS.register("key_to_the_city", KeyToTheCityItem::new);

    /**
     * Only a key is built here, so creativeTabs matches only if a tab exists under exactly
     * metromanlives:metromanlives.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB = ResourceKey.m_135785_(
            Registries.f_279569_, new ResourceLocation("metromanlives", "metromanlives"));

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        // Registers the Score message on the reputation channel; send relies on that having run.
        RepNet.register();
        modBus.addListener(ModChronicle::creativeTabs);
    }

    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Other tabs pass through unchanged.
        if (event.getTabKey().equals(MML_TAB))
            event.accept(KEY_TO_THE_CITY);
    }

}
