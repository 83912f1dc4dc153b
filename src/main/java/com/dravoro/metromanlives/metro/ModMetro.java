/*
 * Declares deferred registers for the mod's items and entity types under the metromanlives
 * namespace, and the registry objects they produce. register must be given the mod event bus: it
 * attaches both registers, adds the creative-tab listener and registers the network messages. The
 * RegistryObject values, such as GUITAR and the entity types, are only resolved through get()
 * after registration has run, as MetroClient does when it registers renderers and compares held
 * items.
 */
package com.dravoro.metromanlives.metro;

import com.dravoro.metromanlives.carry.CarriedBlockEntity;
import com.dravoro.metromanlives.carry.CarryHandle;
import com.dravoro.metromanlives.retire.FakeRemainsEntity;
import com.dravoro.metromanlives.retire.GuitarItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers the Metro-Man items and entities. */
public final class ModMetro {

    /**
     * Entries added here reach the game only once ITEMS.register(modBus) runs in register.
     */
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");

    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");

    /** The small handle entity used while carrying. */
    public static final RegistryObject<EntityType<CarryHandle>> CARRY_HANDLE =
            ENTITIES.register("carry_handle", () -> EntityType.Builder
                    .<CarryHandle>m_20704_(CarryHandle::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f)
                    .m_20716_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("carry_handle"));

    /**
     * Built like the handle but with larger m_20699_ values and without the m_20716_ call.
     */
    public static final RegistryObject<EntityType<CarriedBlockEntity>> CARRIED_BLOCK =
            ENTITIES.register("carried_block", () -> EntityType.Builder
                    .<CarriedBlockEntity>m_20704_(CarriedBlockEntity::new, MobCategory.MISC)
                    .m_20699_(0.98f, 0.98f)
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("carried_block"));

    /** The remains left behind on retirement. */
    public static final RegistryObject<EntityType<FakeRemainsEntity>> FAKE_REMAINS =
            ENTITIES.register("fake_remains", () -> EntityType.Builder
                    .<FakeRemainsEntity>m_20704_(FakeRemainsEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 0.3f)
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("fake_remains"));

    /**
     * The supplier builds the GuitarItem only when the register fires, so GUITAR.get() cannot be
     * used before then.
     */
    public static final RegistryObject<Item> GUITAR =
            ITEMS.register("guitar", () -> new GuitarItem(new Item.Properties().m_41487_(1)));

    /**
     * This is only a key for a tab with id metromanlives:metromanlives. Nothing in this class
     * creates that tab, so the guitar appears there only if a tab with this id is registered.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_,
                    new ResourceLocation(
                            "metromanlives", "metromanlives"));

    private ModMetro() {
    }

    /** Registers items, entities, the creative-tab listener and the packets. */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        // The listener goes on the mod bus, which is the bus that fires
        // BuildCreativeModeTabContentsEvent here.
        modBus.addListener(ModMetro::creativeTabs);
        // Packets are registered in the same call, so the channel's message ids are fixed
        // alongside the registries.
        MetroNet.register();
    }

    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        // The guitar is added to exactly two tabs, the mod's own key and
        // CreativeModeTabs.f_256869_; every other tab's build is left untouched.
        if (event.getTabKey().equals(MML_TAB) || event.getTabKey().equals(CreativeModeTabs.f_256869_)) {
            event.accept(GUITAR);
        }
    }
}
