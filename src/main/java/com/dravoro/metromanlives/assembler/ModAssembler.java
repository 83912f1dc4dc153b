/*
 * Sets up deferred registers for blocks, items, block entity types, menus, recipe types and recipe
 * serializers, and binds each entry to a name in them. Nothing in them exists until register hooks
 * every register, plus the creativeTabs listener, into the mod event bus. Each supplier runs
 * later, during registration. So cross-references such as items to blocks and block entity types
 * to blocks are resolved then, not when the class loads. Names are reused across registries:
 * assembly_basin is a block, an item, a block entity type and a menu.
 */
package com.dravoro.metromanlives.assembler;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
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
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers the Assembly Basin, the spinner head, their block entities, the basin menu and the
 *  assembling recipe type. */
public final class ModAssembler {

    /**
     * Every register uses the same namespace string, which also appears in the recipe type id and
     * the creative tab key further down.
     */
    private static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, "metromanlives");
    private static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "metromanlives");
    private static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(ForgeRegistries.MENU_TYPES, "metromanlives");
    private static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
        DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "metromanlives");
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
        DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "metromanlives");

    /** The core block of the basin multiblock. */
    public static final RegistryObject<Block> BASIN = BLOCKS.register("assembly_basin",
        () -> new BasinBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283757_)
            .m_60913_(3.5f, 1200f)
            .m_60918_(SoundType.f_56743_)
            .m_60955_()
            .m_278166_(PushReaction.BLOCK)));

    /** Filler block for the rest of the footprint; it has no loot table. */
    public static final RegistryObject<Block> BASIN_PART = BLOCKS.register("assembly_basin_part",
        () -> new BasinPartBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283757_)
            .m_60913_(3.5f, 1200f)
            .m_60918_(SoundType.f_56743_)
            .m_60955_()
            .m_222994_()
            .m_278166_(PushReaction.BLOCK)));

    /** Ceiling-mounted spinner head that hangs above the basin. */
    public static final RegistryObject<Block> SPINNER_HEAD = BLOCKS.register("spinner_head",
        () -> new SpinnerHeadBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283927_)
            .m_60913_(3.5f, 1200f)
            .m_60918_(SoundType.f_56725_)
            .m_60955_()
            .m_60953_(state -> 6)));

    /**
     * BASIN.get() is called inside the supplier, not at class load, so the item is built only
     * during registration. Only the core block and the spinner head get items here; the filler
     * block has none.
     */
    public static final RegistryObject<Item> BASIN_ITEM = ITEMS.register("assembly_basin",
        () -> new BlockItem(BASIN.get(), new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> SPINNER_HEAD_ITEM = ITEMS.register("spinner_head",
        () -> new BlockItem(SPINNER_HEAD.get(), new Item.Properties().m_41497_(Rarity.RARE)));

    /**
     * Each type lists a single valid block, so a BasinBlockEntity is tied to BASIN and a
     * SpinnerHeadBlockEntity to SPINNER_HEAD.
     */
    public static final RegistryObject<BlockEntityType<BasinBlockEntity>> BASIN_BE =
        BLOCK_ENTITIES.register("assembly_basin",
            () -> BlockEntityType.Builder.m_155273_(BasinBlockEntity::new, BASIN.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<SpinnerHeadBlockEntity>> SPINNER_HEAD_BE =
        BLOCK_ENTITIES.register("spinner_head",
            () -> BlockEntityType.Builder.m_155273_(SpinnerHeadBlockEntity::new, SPINNER_HEAD.get()).m_58966_(null));

    public static final RegistryObject<MenuType<BasinMenu>> BASIN_MENU =
        MENUS.register("assembly_basin", () -> new MenuType<>(BasinMenu::new, FeatureFlags.f_244377_));

    /**
     * The recipe type id is metromanlives:assembling, the same path the serializer below is
     * registered under, so the type and its serializer share one id.
     */
    public static final RegistryObject<RecipeType<AssemblingRecipe>> ASSEMBLING =
        RECIPE_TYPES.register("assembling",
            () -> RecipeType.simple(new ResourceLocation("metromanlives", "assembling")));

    public static final RegistryObject<RecipeSerializer<AssemblingRecipe>> ASSEMBLING_SERIALIZER =
        RECIPE_SERIALIZERS.register("assembling", AssemblingRecipe.Serializer::new);

    private ModAssembler() {}

    /**
     * Must run with the mod event bus before registration begins; otherwise none of the
     * RegistryObject fields above are filled and their get() calls fail.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        RECIPE_TYPES.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);
        // The listener is called for each creative tab as its contents are built, and creativeTabs
        // keeps only the one keyed by MML_TAB.
        modEventBus.addListener(ModAssembler::creativeTabs);
    }

    /**
     * The tab is matched by key alone, so if no tab is registered under
     * metromanlives:metromanlives, the two items appear in no tab.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
        ResourceKey.m_135785_(
            Registries.f_279569_,
            new ResourceLocation("metromanlives", "metromanlives"));

    /** Adds the basin and spinner head items to the mod's own creative tab. */
    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Keys are compared rather than tab instances, so the tab object itself is never needed
        // here.
        if (event.getTabKey().equals(MML_TAB)) {
            event.accept(BASIN_ITEM);
            event.accept(SPINNER_HEAD_ITEM);
        }
    }
}
