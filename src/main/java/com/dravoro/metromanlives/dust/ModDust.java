/*
 * Registers two items (Copper Dust and the single-stack Dust Sprayer) and two sound events through
 * Forge deferred registers, then adds both items to two creative tabs. The RegistryObjects here
 * are read by DustSprayerItem (Copper Dust for reloading) and MetroDust (cough and gasp sounds)
 * through get(), which resolves only once the registers have run on the mod bus. So register must
 * be called during mod construction for those lookups to work.
 */
package com.dravoro.metromanlives.dust;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the Dust Sprayer, its Copper Dust ammunition and the dust sounds.
 */
public final class ModDust {

    /**
     * The namespace given here must match the ResourceLocations used for the sound events and the
     * creative tab key below.
     */
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "metromanlives");

    /** Cough of a dusted player. */
    public static final RegistryObject<SoundEvent> DUST_COUGH =
            SOUND_EVENTS.register("dust_cough", () -> SoundEvent.m_262824_(
                    new ResourceLocation("metromanlives", "dust_cough")));
    /** Gasp of a choking player. */
    public static final RegistryObject<SoundEvent> DUST_GASP =
            SOUND_EVENTS.register("dust_gasp", () -> SoundEvent.m_262824_(
                    new ResourceLocation("metromanlives", "dust_gasp")));

    /** Reloads the Dust Sprayer. */
    public static final RegistryObject<Item> COPPER_DUST = ITEMS.register("copper_dust",
            () -> new Item(new Item.Properties()));

    /** Non-stacking. */
    public static final RegistryObject<Item> DUST_SPRAYER = ITEMS.register("dust_sprayer",
            () -> new DustSprayerItem(new Item.Properties().m_41487_(1)));

    private ModDust() {}

    /**
     * Give this the mod event bus: the deferred registers and BuildCreativeModeTabContentsEvent
     * are both fired there.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        SOUND_EVENTS.register(modBus);
        modBus.addListener(ModDust::creativeTabs);
    }

    // Dust Sprayer + Copper Dust appear in this mod's own creative tab and in the tools tab.
    private static final ResourceKey<CreativeModeTab> MML_TAB = ResourceKey.m_135785_(Registries.f_279569_,
            new ResourceLocation("metromanlives", "metromanlives"));
    private static void creativeTabs(
	   BuildCreativeModeTabContentsEvent event) {
	   // The event fires once per tab, so every other tab falls through and gets nothing.
	   if (event.getTabKey().equals(MML_TAB)
	   ||  event.getTabKey().equals(CreativeModeTabs.f_256797_)) {
		  // Accept order sets display order: the sprayer comes before its ammunition in both tabs.
		  event.accept(DUST_SPRAYER);
		  event.accept(COPPER_DUST);
	   }
    }
}
