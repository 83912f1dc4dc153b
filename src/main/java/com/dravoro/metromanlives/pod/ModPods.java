/*
 * Declares the pod content through Forge deferred registers under the metromanlives namespace: two
 * crashed pod blocks with matching block items, four plain items, one block entity type shared by
 * both blocks, and a structure type with its piece type. The RegistryObject fields resolve only
 * after register(modBus) hands each register to the mod event bus. The suppliers that call get()
 * on other entries run during registration, after the entries they read are filled. register also
 * adds creativeTabs, which puts all six items into the mod's own tab.
 */
package com.dravoro.metromanlives.pod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registrations for every pod asset: blocks, their items, the BE, the structure and its piece, and
 * the plain items of the power cycle (the Infuser, its filled form and the two pods handed out by
 * crashed pods, InfuserUse and Identity).
 */
public final class ModPods {

    /**
     * Five registers, one per registry; each stays empty in the game until register(modBus) is
     * called.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "metromanlives");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "metromanlives");
    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "metromanlives");
    private static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "metromanlives");

    /**
     * The two pod blocks differ in map colour and in the second constructor argument, which is
     * true only for metroman_pod.
     */
    public static final RegistryObject<Block> MEGAMIND_POD = BLOCKS.register("megamind_pod",
            () -> new CrashedPodBlock(podProps(MapColor.f_283869_), false));
    public static final RegistryObject<Block> METROMAN_POD = BLOCKS.register("metroman_pod",
            () -> new CrashedPodBlock(podProps(MapColor.f_283757_), true));

    /**
     * Block items call get() on the block entries inside their suppliers, which works only once
     * the block registry has been filled.
     */
    public static final RegistryObject<Item> MEGAMIND_POD_ITEM = ITEMS.register("megamind_pod",
            () -> new BlockItem(MEGAMIND_POD.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> METROMAN_POD_ITEM = ITEMS.register("metroman_pod",
            () -> new BlockItem(METROMAN_POD.get(), new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> INFUSER = ITEMS.register("infuser",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> FILLED_INFUSER = ITEMS.register("filled_infuser",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> GOLDEN_POD = ITEMS.register("golden_pod",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> ESCAPE_POD = ITEMS.register("escape_pod",
            () -> new Item(new Item.Properties()));

    /**
     * One block entity type covers both pod blocks and is built with a null data-fixer type.
     */
    public static final RegistryObject<BlockEntityType<CrashedPodBlockEntity>> POD_BE =
            BLOCK_ENTITIES.register("crashed_pod",
                    () -> BlockEntityType.Builder.m_155273_(CrashedPodBlockEntity::new,
                            MEGAMIND_POD.get(), METROMAN_POD.get()).m_58966_(null));

    /**
     * The inner lambda implements StructureType by returning PodStructure.CODEC, which reads and
     * writes the structure.
     */
    public static final RegistryObject<StructureType<PodStructure>> POD_STRUCTURE =
            STRUCTURE_TYPES.register("crashed_pod", () -> () -> PodStructure.CODEC);

    /**
     * The cast picks the piece type form that rebuilds a piece from its saved tag, so
     * PodPiece::new resolves to that constructor.
     */
    public static final RegistryObject<StructurePieceType> POD_PIECE =
            PIECES.register("crashed_pod", () -> (StructurePieceType.ContextlessType) PodPiece::new);

    private ModPods() {
    }

    private static BlockBehaviour.Properties podProps(MapColor color) {
        // Both pods share these settings except map colour; every block state gives light level 9,
        // and PushReaction.BLOCK stops pistons from moving the pod.
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(color)
                .m_60913_(30.0F, 1200.0F) // very slow to mine, highly blast resistant
                .m_60918_(SoundType.f_56725_)
                .m_60955_()
                .m_222994_()
                .m_60953_(s -> 9)          // running lights
                .m_278166_(PushReaction.BLOCK);
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        STRUCTURE_TYPES.register(modBus);
        PIECES.register(modBus);

        // The tab listener goes on the mod bus alongside the registers.
        modBus.addListener(ModPods::creativeTabs);
    }

    /**
     * Key for this mod's own creative tab in the tab registry; creativeTabs compares each event's
     * tab key against it.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_,
                    new ResourceLocation("metromanlives", "metromanlives"));

    /**
     * These items are added only to the tab with this mod's tab key; other tabs are ignored.
     */
    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(MML_TAB)) {
            // Items appear in the tab in this order.
            event.accept(MEGAMIND_POD_ITEM);
            event.accept(METROMAN_POD_ITEM);
            event.accept(INFUSER);
            event.accept(FILLED_INFUSER);
            event.accept(GOLDEN_POD);
            event.accept(ESCAPE_POD);
        }
    }
}
