/*
 * Builds every station-related registry entry under the "metromanlives" namespace, namely blocks,
 * items, a block-entity type, a menu, the drone entity, and a recipe type and serializer, and puts
 * a chosen set of items into one creative tab. Each entry is held as a RegistryObject whose
 * supplier only runs when Forge fires that registry's event, so entries can refer to one another
 * through get() inside their suppliers. The static initializer adds the module items to ITEMS and
 * fills TAB_ORDER when the class loads, before register() hands the seven registers to the mod
 * bus. creativeTabs then reads TAB_ORDER each time a tab's contents are built.
 */
package com.dravoro.metromanlives.station;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mech station and everything it needs to be a real machine:
 * its block-entity, menu, the repair drone, its recipes, and the cells.
 */
public final class ModStation {

    /**
     * All seven registers use the same namespace; none of them produces entries until register()
     * attaches it to the mod bus.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "metromanlives");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "metromanlives");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "metromanlives");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");
    private static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "metromanlives");
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "metromanlives");

    // The station block itself: heavy, not pushable, lit at level 7.
    public static final RegistryObject<Block> STATION = BLOCKS.register("mech_station",
            () -> new MechStationBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(4.0F, 1200.0F)
                    .m_60918_(SoundType.f_154663_)
                    .m_60955_()
                    .m_60999_()
                    .m_278166_(PushReaction.BLOCK)
                    .m_60953_(state -> 7)));

    // A helper part of the station: no loot, no spawns, never suffocates or
    // blocks vision.
    public static final RegistryObject<Block> GARAGE_PART = BLOCKS.register("mech_garage_part",
            () -> new GaragePartBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(4.0F, 1200.0F)
                    .m_60918_(SoundType.f_154663_)
                    .m_60955_()
                    .m_222994_()
                    .m_278166_(PushReaction.BLOCK)
                    .m_60953_(GaragePartBlock::light)
                    .m_60922_((state, level, pos, type) -> false)
                    .m_60924_((state, level, pos) -> false)
                    .m_60960_((state, level, pos) -> false)
                    .m_60971_((state, level, pos) -> false)));
    /**
     * STATION.get() runs inside the supplier, so it is only evaluated when the item registry
     * fires, after the block registry has already been filled.
     */
    public static final RegistryObject<Item> STATION_ITEM =
            ITEMS.register("mech_station", () -> new BlockItem(STATION.get(),
                    new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * The block-entity type is tied to the STATION block alone; GARAGE_PART blocks do not get this
     * block entity.
     */
    public static final RegistryObject<BlockEntityType<MechStationBlockEntity>> STATION_BE =
            BLOCK_ENTITIES.register("mech_station",
                    () -> BlockEntityType.Builder.m_155273_(MechStationBlockEntity::new, STATION.get())
                            .m_58966_(null));

    /**
     * IForgeMenuType.create takes a factory that also receives the buffer sent when the menu is
     * opened, so StationMenu::new must accept that extra argument.
     */
    public static final RegistryObject<MenuType<StationMenu>> STATION_MENU =
            MENUS.register("mech_station",
                    () -> IForgeMenuType.create(StationMenu::new));

    public static final RegistryObject<EntityType<RepairDroneEntity>> DRONE =
            ENTITIES.register("repair_drone",
                    () -> EntityType.Builder.<RepairDroneEntity>m_20704_(RepairDroneEntity::new, MobCategory.MISC)
                            .m_20699_(0.5F, 0.45F)
                            .m_20719_().m_20702_(8).m_20717_(1)
                            .m_20712_("repair_drone"));

    /**
     * The recipe type's id is metromanlives:mech_station, the same path used by the block, item,
     * block entity, menu and serializer; they sit in separate registries, so the shared path does
     * not clash.
     */
    public static final RegistryObject<RecipeType<StationRecipe>> STATION_RECIPE =
            RECIPE_TYPES.register("mech_station",
                    () -> RecipeType.simple(new ResourceLocation("metromanlives", "mech_station")));
    /**
     * The constructor reference is the supplier, so one Serializer instance is created when the
     * serializer registry fires.
     */
    public static final RegistryObject<RecipeSerializer<StationRecipe>> STATION_SERIALIZER =
            RECIPE_SERIALIZERS.register("mech_station", StationRecipe.Serializer::new);

    // The four cell tiers, 0 to 3.
    public static final RegistryObject<Item> COPPER_CELL =
            ITEMS.register("copper_cell", () -> new MechCellItem(0, new Item.Properties().m_41487_(1)));
    /**
     * Tier 1; cellFor(1) returns this item.
     */
    public static final RegistryObject<Item> COMPRESSED_CELL =
            ITEMS.register("compressed_copper_cell", () -> new MechCellItem(1,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    /**
     * Tier 2; cellFor(2) returns this item.
     */
    public static final RegistryObject<Item> SUPER_CELL =
            ITEMS.register("super_compressed_copper_cell", () -> new MechCellItem(2,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
    /**
     * Tier 3, the top tier; cellFor(3) returns this item.
     */
    public static final RegistryObject<Item> SUPER_DUPER_CELL =
            ITEMS.register("super_duper_copper_cell", () -> new MechCellItem(3,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    /** The cell item of the given tier; unknown tiers give the copper cell. */
    public static Item cellFor(int tier) {
        // The tier is mapped straight to its item, for example cellFor(2) gives SUPER_CELL, and
        // any other value such as 0, -1 or 7 falls to the copper cell. It should only be called
        // once items are registered, because it calls get() on the RegistryObject.
        return switch (tier) {
            case 1 -> COMPRESSED_CELL.get();
            case 2 -> SUPER_CELL.get();
            case 3 -> SUPER_DUPER_CELL.get();
            default -> COPPER_CELL.get();
        };
    }

    /** Shown top to bottom in the mod's creative tab. */
    public static final List<RegistryObject<Item>> TAB_ORDER = new ArrayList<>();
    static {
        // The order of these adds is the order the items appear in the tab, with the station first
        // and then the cells from tier 0 to 3.
        TAB_ORDER.add(STATION_ITEM);
        TAB_ORDER.add(COPPER_CELL);
        TAB_ORDER.add(COMPRESSED_CELL);
        TAB_ORDER.add(SUPER_CELL);
        TAB_ORDER.add(SUPER_DUPER_CELL);
        // The arm and pod modules as plain items, refunded when an upgrade replaces one
        // (MechStationBlockEntity.moduleItem).
        for (String arm : new String[]{"duster", "lazer", "cannon", "grapple", "tesla", "drill",
                "shield"})
            TAB_ORDER.add(ITEMS.register("mech_" + arm + "_arm", () -> new Item(new Item.Properties())));
        // The pods follow the seven arms in the tab, each named "mech_" + name + "_pod", for
        // example mech_mortar_pod. Their RegistryObjects are kept only in TAB_ORDER.
        for (String pod : new String[]{"darts", "mortar", "smoke"})
            TAB_ORDER.add(ITEMS.register("mech_" + pod + "_pod", () -> new Item(new Item.Properties())));
    }

    /**
     * The key is metromanlives:metromanlives; creativeTabs compares each tab being built against
     * it, so the listed items appear only in that tab.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("metromanlives", "metromanlives"));

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private ModStation() {}

    /**
     * Call this once with the mod event bus. It attaches each register so its entries are created
     * during the registry events, and it subscribes the creative-tab filler.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        ENTITIES.register(modBus);
        RECIPE_TYPES.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);
        // The listener is called for every creative tab, not only this mod's.
        modBus.addListener(ModStation::creativeTabs);
    }

    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Every other tab is left unchanged.
        if (event.getTabKey().equals(MML_TAB)) {
            // Items are added in list order, for example the station item, then copper_cell,
            // through to mech_smoke_pod last.
            for (var item : TAB_ORDER) event.accept(item);
        }
    }
}
