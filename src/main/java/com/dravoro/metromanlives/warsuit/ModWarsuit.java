/*
 * Registers the Warsuit's four armor items and its plating item through a deferred item register,
 * and lists all five in the mod's creative tab. `register` ties the pieces together: it attaches
 * the register and the tab listener to the mod event bus, then sets up WarsuitNet.
 */
package com.dravoro.metromanlives.warsuit;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Warsuit's four armor pieces and its repair plating, their registration and their creative
 * tab entries.
 */
public final class ModWarsuit {
    /**
     * The register holds suppliers, not items, so each item is built only when the mod bus fires
     * item registration.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");

    public static final RegistryObject<Item> HELMET = ITEMS.register("warsuit_helmet",
            () -> new WarsuitItem(ArmorItem.Type.HELMET, props()));
    public static final RegistryObject<Item> CHESTPLATE = ITEMS.register("warsuit_chestplate",
            () -> new WarsuitItem(ArmorItem.Type.CHESTPLATE, props()));
    public static final RegistryObject<Item> LEGGINGS = ITEMS.register("warsuit_leggings",
            () -> new WarsuitItem(ArmorItem.Type.LEGGINGS, props()));
    public static final RegistryObject<Item> BOOTS = ITEMS.register("warsuit_boots",
            () -> new WarsuitItem(ArmorItem.Type.BOOTS, props()));
    /** The suit's repair ingredient (WarsuitItem's armour material). */
    public static final RegistryObject<Item> PATINA_PLATING = ITEMS.register("patina_plating",
            () -> new Item(new Item.Properties()));

    /**
     * Entries appear only if a creative tab with exactly this id exists.
     */
    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab> MML_TAB =
            net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_279569_,
                    new net.minecraft.resources.ResourceLocation("metromanlives", "metromanlives"));

    private ModWarsuit() {
    }

    /**
     * A fresh Properties per call, so the four armor pieces never share one builder.
     */
    private static Item.Properties props() {
        return new Item.Properties().m_41497_(Rarity.EPIC).m_41486_();
    }

    /**
     * This must run while the mod is being constructed, before item registration fires, or the
     * register misses that event.
     */
    public static void register(final IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(ModWarsuit::creativeTabs);
        WarsuitNet.register();
    }

    private static void creativeTabs(final net.minecraftforge.event.BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab; only the matching tab gets the five entries, in this
        // order.
        if (event.getTabKey().equals(MML_TAB)) {
            event.accept(HELMET); event.accept(CHESTPLATE);
            event.accept(LEGGINGS); event.accept(BOOTS);
            event.accept(PATINA_PLATING);
        }
    }
}
