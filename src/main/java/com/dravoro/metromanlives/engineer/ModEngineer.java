/*
 * Registers the Engineer's items and entity types through deferred registers, puts four of the
 * items into one creative tab, and sets up the Engineer's network channel. The static
 * RegistryObject fields resolve only after register attaches both deferred registers to the mod
 * event bus, so nothing should read them before registration runs. register also adds creativeTabs
 * as a listener and calls EngNet.register, which adds the channel's eight message types.
 */
package com.dravoro.metromanlives.engineer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Engineer's content: the three nanite injectors, the puppet earpiece, and the nanite blade and
 * nanite sphere entities. Also registers the Engineer's network channel.
 */
public final class ModEngineer {

    private ModEngineer() {}

    /**
     * Entries are only queued here; they enter the game's registry once this register is attached
     * to the mod bus in register.
     */
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");

    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");

    /**
     * The three injectors share one item class and differ only in rarity and their Load value;
     * each supplier runs at registration time, not when this class loads.
     */
    public static final RegistryObject<Item> INJECTOR = ITEMS.register("nanite_injector",
            () -> new NaniteInjectorItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON), NaniteInjectorItem.Load.EMPTY));

    public static final RegistryObject<Item> UNSTABLE_INJECTOR = ITEMS.register("unstable_nanite_injector",
            () -> new NaniteInjectorItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), NaniteInjectorItem.Load.UNSTABLE));

    public static final RegistryObject<Item> ENGINEER_INJECTOR = ITEMS.register("engineer_nanite_injector",
            () -> new NaniteInjectorItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), NaniteInjectorItem.Load.ENGINEER));

    public static final RegistryObject<Item> EARPIECE = ITEMS.register("puppet_earpiece",
            () -> new PuppetEarpieceItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * Plain item with default properties, and it is never offered in the creative tab.
     */
    public static final RegistryObject<Item> BLADE_ITEM = ITEMS.register("nanite_blade", () -> new Item(new Item.Properties()));
    /**
     * NaniteBladeEntity::new is the factory the type uses to create each blade, in the MISC
     * category; the name given last matches the registered id.
     */
    public static final RegistryObject<EntityType<NaniteBladeEntity>> BLADE = ENTITIES.register("nanite_blade",
            () -> EntityType.Builder.<NaniteBladeEntity>m_20704_(NaniteBladeEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.2F)
                    .m_20702_(6).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("nanite_blade"));

    public static final RegistryObject<EntityType<NaniteSphereEntity>> SPHERE = ENTITIES.register("nanite_sphere",
            () -> EntityType.Builder.<NaniteSphereEntity>m_20704_(NaniteSphereEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20702_(8).m_20717_(2).m_20716_().m_20719_()
                    .m_20712_("nanite_sphere"));

    /**
     * Both deferred registers must be attached here, or every RegistryObject above stays empty.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        modBus.addListener(ModEngineer::creativeTabs);
        EngNet.register();
    }

    /**
     * Tabs are matched by this key alone, so the tab object itself is never needed.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_,
                    new ResourceLocation("metromanlives", "metromanlives"));

    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        // The event fires for every tab; any tab other than metromanlives:metromanlives returns
        // before adding anything.
        if (!event.getTabKey().equals(MML_TAB)) return;
        event.accept(INJECTOR);
        event.accept(UNSTABLE_INJECTOR);
        event.accept(ENGINEER_INJECTOR);
        event.accept(EARPIECE);
    }
}
