/*
 * Registers the Reanimen block, item, block-entity and entity content under the "metromanlives"
 * namespace, and declares a game rule key whose integer default is 4. Entries are held in four
 * deferred registers and only come into existence after register() attaches those registers to the
 * mod event bus. The same call adds listeners that give the Reanimen entity its attributes and
 * fill the "metromanlives" creative tab, then sets up the Reanimen network channel. Entries that
 * point at other entries, such as the table's item and block entity type, call get() inside their
 * suppliers, so the lookup runs at registration time rather than at class load.
 */
package com.dravoro.metromanlives.reanimen;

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
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModReanimen
{
    private ModReanimen() {}

    /**
     * All four registers share one namespace, and each stays empty until register() hands it the
     * mod bus.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "metromanlives");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "metromanlives");
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");

    /**
     * The key is created as soon as the class initializes. It is an integer rule in the MOBS
     * category with a default value of 4.
     */
    public static final GameRules.Key<GameRules.IntegerValue> MAX_REANIMEN = GameRules.m_46189_("mmlMaxReanimen", GameRules.Category.MOBS, GameRules.IntegerValue.m_46312_(4));

    /**
     * The last builder step supplies a lambda that gives every block state the same value, 3.
     */
    public static final RegistryObject<Block> TABLE = BLOCKS.register("reanimation_table", () -> new ReanimationTableBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(4f, 10f).m_60918_(SoundType.f_56743_).m_60955_().m_60999_().m_60953_(state -> 3)));
    /**
     * TABLE.get() sits inside the supplier because the RegistryObject has no value until the block
     * registry has been filled. Forge registers blocks before items, so the lookup succeeds here
     * but would fail at class load.
     */
    public static final RegistryObject<Item> TABLE_ITEM = ITEMS.register("reanimation_table", () -> new BlockItem(TABLE.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /**
     * The supplier passes TABLE as the block the type is valid for. This ties the block entity to
     * every state of that block, so the block itself has to restrict creation to the MIDDLE part.
     */
    public static final RegistryObject<BlockEntityType<ReanimationTableBlockEntity>> TABLE_BE = BLOCK_ENTITIES.register("reanimation_table", () -> BlockEntityType.Builder.m_155273_(ReanimationTableBlockEntity::new, TABLE.get()).m_58966_(null));

    /** Plain parts a Reanimen costs (Tier.STANDARD, Tier.MASTERMIND). */
    public static final RegistryObject<Item> COPPER_CIRCUIT = ITEMS.register("copper_circuit", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> INGOT_OF_VILLAINY = ITEMS.register("ingot_of_villainy", () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> CONTROLLER = ITEMS.register("reanimen_controller", () -> new ReanimenControllerItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * There is one egg per Tier, and the four entries differ only in the tier and the two int
     * arguments passed alongside it.
     */
    public static final RegistryObject<Item> STANDARD_EGG = ITEMS.register("reanimen_standard_spawn_egg",
        () -> new ReanimenSpawnEggItem(Tier.STANDARD, 0x5E6B4E, 0xB03A2E, new Item.Properties()));
    public static final RegistryObject<Item> TIGHTEN_EGG = ITEMS.register("reanimen_tighten_spawn_egg",
        () -> new ReanimenSpawnEggItem(Tier.TIGHTEN, 0x3B3F4A, 0xE0B040, new Item.Properties()));
    public static final RegistryObject<Item> ENGINEER_EGG = ITEMS.register("reanimen_engineer_spawn_egg",
        () -> new ReanimenSpawnEggItem(Tier.ENGINEER, 0xB8BCC6, 0x202228, new Item.Properties()));
    public static final RegistryObject<Item> MASTERMIND_EGG = ITEMS.register("reanimen_mastermind_spawn_egg",
        () -> new ReanimenSpawnEggItem(Tier.MASTERMIND, 0x2E6FD8, 0xD03030, new Item.Properties()));

    /**
     * The entity type is built lazily like the other entries, and the last builder call receives
     * the same name as its registry path.
     */
    public static final RegistryObject<EntityType<ReanimenEntity>> REANIMEN = ENTITIES.register("reanimen", () ->
        EntityType.Builder.<ReanimenEntity>m_20704_(ReanimenEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.95f).m_20702_(10).m_20712_("reanimen"));
    /**
     * SAW is built the same way as REANIMEN, but its second size argument is much smaller and it
     * has two extra builder calls.
     */
    public static final RegistryObject<EntityType<ReanimenSawEntity>> SAW = ENTITIES.register("reanimen_saw", () ->
        EntityType.Builder.<ReanimenSawEntity>m_20704_(ReanimenSawEntity::new, MobCategory.MISC).m_20699_(0.6f, 0.2f).m_20702_(8).m_20717_(1).m_20716_().m_20712_("reanimen_saw"));

    /**
     * Call this once with the mod bus, before registry events fire. If it runs late, every
     * RegistryObject here stays empty and its get() throws.
     */
    public static void register(IEventBus modBus)
    {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ENTITIES.register(modBus);

        modBus.addListener(ModReanimen::attributes);
        modBus.addListener(ModReanimen::creativeTabs);

        // The channel's only message is registered in the same call, so networking is ready
        // whenever the registries are.
        ReanNet.register();
    }

    /**
     * Only REANIMEN gets an attribute map, which is built from ReanimenEntity.createAttributes().
     */
    private static void attributes(EntityAttributeCreationEvent event)
    {
        event.put(REANIMEN.get(), ReanimenEntity.createAttributes().m_22265_());
    }

    /**
     * The key points to a tab with namespace and path both "metromanlives". This class never
     * creates that tab; it only matches the tab's key when the event fires.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB = ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("metromanlives", "metromanlives"));

    private static void creativeTabs(BuildCreativeModeTabContentsEvent event)
    {
        // The event fires once for each tab, and every tab whose key differs is left untouched.
        // The eight items are added only to the matching tab, in the order written below.
        if (event.getTabKey().equals(MML_TAB))
        {
            event.accept(TABLE_ITEM);
            event.accept(CONTROLLER);
            event.accept(STANDARD_EGG);
            event.accept(TIGHTEN_EGG);
            event.accept(ENGINEER_EGG);
            event.accept(MASTERMIND_EGG);
            event.accept(COPPER_CIRCUIT);
            event.accept(INGOT_OF_VILLAINY);
        }
    }
}
