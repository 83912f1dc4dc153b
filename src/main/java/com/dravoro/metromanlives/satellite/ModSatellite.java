/*
 * Creates four DeferredRegister queues under the metromanlives namespace and fills them through
 * static RegistryObject fields. The suppliers of those fields run only when Forge fires the
 * matching registry event, and the results are read through get(). register(IEventBus) must be
 * given the mod event bus before any field is read; it also hooks creativeTabs and calls
 * SatNet.register(). Two game rules hold the per-kind caps that LaunchPadBlockEntity reads, TAG
 * names the player tag that the pad checks, and itemFor maps the relay and mega flags back to an
 * item.
 */
package com.dravoro.metromanlives.satellite;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the satellite program's blocks, items, block entities and entities.
 */
public final class ModSatellite {

    /**
     * Private constructor, because the class is used only through its static members.
     */
    private ModSatellite() {}

    /**
     * Entries stay queued until register(modBus) attaches this queue. A path such as
     * satellite_launch_pad can appear in several queues because each targets a different registry.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "metromanlives");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "metromanlives");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");

    /** Cap on how many satellites of each type a player may have in orbit. */
    public static final GameRules.Key<GameRules.IntegerValue> MAX_SATELLITES =
            GameRules.m_46189_("mmlMaxSatellitesPerType", GameRules.Category.MISC,
                    GameRules.IntegerValue.m_46312_(16));

    /** The same cap, for mega satellites. */
    public static final GameRules.Key<GameRules.IntegerValue> MAX_MEGA =
            GameRules.m_46189_("mmlMaxMegaPerType", GameRules.Category.MISC,
                    GameRules.IntegerValue.m_46312_(4));

    /** Entity tag a player needs to load a satellite onto a launch pad. */
    public static final String TAG = "mega_satellite";

    // ---- Items -----------------------------------------------------------

    public static final RegistryObject<Item> SOLAR_WING =
            ITEMS.register("solar_wing", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> SATELLITE_CORE =
            ITEMS.register("satellite_core", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /**
     * The four satellite items use three SatelliteItem constructors. LaunchPadBlockEntity copies
     * the relay and mega fields of whichever one is loaded, and itemFor returns one of these four
     * when a pad gives a satellite back.
     */
    public static final RegistryObject<Item> SATELLITE_ITEM =
            ITEMS.register("megamind_satellite", () -> new SatelliteItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> RELAY_ITEM =
            ITEMS.register("relay_satellite", () -> new SatelliteItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), true));

    /**
     * Only the two mega variants add m_41486_ to their properties.
     */
    public static final RegistryObject<Item> MEGA_ITEM =
            ITEMS.register("mega_satellite", () -> new SatelliteItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(), false, true));

    public static final RegistryObject<Item> MEGA_RELAY_ITEM =
            ITEMS.register("mega_relay_satellite", () -> new SatelliteItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(), true, true));

    /** Mega-Mind's glasses, worn on the head. */
    public static final RegistryObject<Item> GLASSES =
            ITEMS.register("megamind_glasses", () -> new GlassesItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    // ---- Blocks ----------------------------------------------------------

    public static final RegistryObject<Block> LAUNCH_PAD =
            BLOCKS.register("satellite_launch_pad", () -> new LaunchPadBlock(BlockBehaviour.Properties
                    .m_284310_().m_284180_(MapColor.f_283818_).m_60913_(5f, 12f)
                    .m_60918_(SoundType.f_56725_).m_60955_().m_60999_()
                    .m_60953_(s -> 5)));

    /**
     * Shares the pad's m_60913_ values and differs in map colour, sound, and the value its state
     * lambda returns (8 against the pad's 5).
     */
    public static final RegistryObject<Block> UPLINK =
            BLOCKS.register("satellite_uplink", () -> new UplinkBlock(BlockBehaviour.Properties
                    .m_284310_().m_284180_(MapColor.f_283743_).m_60913_(5f, 12f)
                    .m_60918_(SoundType.f_56743_).m_60955_().m_60999_()
                    .m_60953_(s -> 8)));

    // ---- Block items -----------------------------------------------------

    public static final RegistryObject<Item> LAUNCH_PAD_ITEM =
            ITEMS.register("satellite_launch_pad", () -> new BlockItem(LAUNCH_PAD.get(),
                    new Item.Properties().m_41497_(Rarity.RARE)));

    /**
     * Each block item calls get() on its block inside the supplier, so it resolves only after the
     * block registry has been filled.
     */
    public static final RegistryObject<Item> UPLINK_ITEM =
            ITEMS.register("satellite_uplink", () -> new BlockItem(UPLINK.get(),
                    new Item.Properties().m_41497_(Rarity.RARE)));

    // ---- Block entities --------------------------------------------------

    public static final RegistryObject<BlockEntityType<LaunchPadBlockEntity>> LAUNCH_PAD_BE =
            BLOCK_ENTITIES.register("satellite_launch_pad", () -> BlockEntityType.Builder
                    .m_155273_(LaunchPadBlockEntity::new, LAUNCH_PAD.get()).m_58966_(null));

    /**
     * Built against UPLINK.get(), so this type is tied to the uplink block alone, with
     * UplinkBlockEntity::new as its factory.
     */
    public static final RegistryObject<BlockEntityType<UplinkBlockEntity>> UPLINK_BE =
            BLOCK_ENTITIES.register("satellite_uplink", () -> BlockEntityType.Builder
                    .m_155273_(UplinkBlockEntity::new, UPLINK.get()).m_58966_(null));

    // ---- Entities --------------------------------------------------------

    public static final RegistryObject<EntityType<SatelliteEntity>> SATELLITE =
            ENTITIES.register("satellite", () -> EntityType.Builder
                    .m_20704_(SatelliteEntity::new, MobCategory.MISC)
                    .m_20699_(5.0f, 1.6f)
                    .m_20719_().m_20716_()
                    .m_20702_(16).m_20717_(20).m_20712_("satellite"));

    /**
     * The only entity type here built without m_20716_. It shares the m_20717_ value of 1 with
     * DEBRIS and BEAM; STRIKE uses 5, and the remaining types use 20.
     */
    public static final RegistryObject<EntityType<SatLaunchEntity>> LAUNCH =
            ENTITIES.register("satellite_launch", () -> EntityType.Builder
                    .m_20704_(SatLaunchEntity::new, MobCategory.MISC)
                    .m_20699_(1.2f, 3.0f) // rocket-shaped, tall and narrow
                    .m_20719_().m_20702_(16).m_20717_(1) // updated every tick
                    .m_20712_("satellite_launch"));

    public static final RegistryObject<EntityType<OrbitalStrikeEntity>> STRIKE =
            ENTITIES.register("orbital_strike", () -> EntityType.Builder
                    .m_20704_(OrbitalStrikeEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f).m_20719_().m_20716_()
                    .m_20702_(16).m_20717_(5)
                    .m_20712_("orbital_strike"));

    /**
     * Uses 10 for m_20702_, the lowest here; BEAM and HOLOGRAM use 32 and the others 16.
     */
    public static final RegistryObject<EntityType<SatDecoyEntity>> DECOY =
            ENTITIES.register("satellite_decoy", () -> EntityType.Builder
                    .m_20704_(SatDecoyEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f) // player-sized
                    .m_20719_().m_20716_()
                    .m_20702_(10).m_20717_(20)
                    .m_20712_("satellite_decoy"));

    public static final RegistryObject<EntityType<SatDebrisEntity>> DEBRIS =
            ENTITIES.register("satellite_debris", () -> EntityType.Builder
                    .m_20704_(SatDebrisEntity::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f).m_20719_().m_20716_()
                    .m_20702_(16).m_20717_(1)
                    .m_20712_("satellite_debris"));

    public static final RegistryObject<EntityType<SatBeamEntity>> BEAM =
            ENTITIES.register("satellite_beam", () -> EntityType.Builder
                    .m_20704_(SatBeamEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f).m_20719_().m_20716_().m_20702_(32).m_20717_(1)
                    .m_20712_("satellite_beam"));

    public static final RegistryObject<EntityType<ShieldDomeEntity>> SHIELD =
            ENTITIES.register("satellite_shield", () -> EntityType.Builder
                    .m_20704_(ShieldDomeEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f).m_20719_().m_20716_()
                    .m_20702_(16).m_20717_(20)
                    .m_20712_("satellite_shield"));

    public static final RegistryObject<EntityType<SkyHologramEntity>> HOLOGRAM =
            ENTITIES.register("sky_hologram", () -> EntityType.Builder
                    .m_20704_(SkyHologramEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f).m_20719_().m_20716_()
                    .m_20702_(32).m_20717_(20)
                    .m_20712_("sky_hologram"));

    // ---- Registration ----------------------------------------------------

    /** Satellite kind → its item. */
    public static Item itemFor(boolean relay, boolean mega) {
        // mega picks the pair first, then relay picks within it: relay true with mega false gives
        // RELAY_ITEM, and both true give MEGA_RELAY_ITEM. get() only works after the items are
        // registered.
        return (mega ? (relay ? MEGA_RELAY_ITEM : MEGA_ITEM)
                : relay ? RELAY_ITEM : SATELLITE_ITEM).get();
    }

    /**
     * Must run before the registry events fire, because entries not attached by then are never
     * registered. SatNet.register() runs last, after the creative-tab listener is added.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ENTITIES.register(modBus);
        modBus.addListener(ModSatellite::creativeTabs);
        SatNet.register();
    }

    /** The mod's own creative tab, which receives every satellite-program item. */
    private static final ResourceKey<CreativeModeTab> MML_TAB = ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("metromanlives", "metromanlives"));

    /**
     * Adds the nine program items only to the tab whose key equals MML_TAB, in the order listed;
     * the build events of all other tabs pass through untouched.
     */
    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(MML_TAB)) {
            event.accept(SOLAR_WING);
            event.accept(SATELLITE_CORE);
            event.accept(SATELLITE_ITEM);
            event.accept(RELAY_ITEM);
            event.accept(MEGA_ITEM);
            event.accept(MEGA_RELAY_ITEM);
            event.accept(GLASSES);
            event.accept(LAUNCH_PAD_ITEM);
            event.accept(UPLINK_ITEM);
        }
    }
}
