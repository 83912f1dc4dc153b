/*
 * Declares and queues the museum content: blocks, block items, eight plain exhibit items, three
 * block entity types, a structure type and two structure piece types, all under the metromanlives
 * namespace. Every entry is added to one of five deferred registers while the class initialises.
 * register must then attach those registers to the mod event bus before the game builds its
 * registries, and only after that do the RegistryObject fields resolve through get. The same call
 * adds a listener that fills the mod's creative tab from those fields.
 */
package com.dravoro.metromanlives.museum;

import java.util.List;
import java.util.stream.Stream;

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

public final class ModMuseum {
    private ModMuseum() {}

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

    public static final RegistryObject<Block> STATUE_MARBLE = BLOCKS.register("statue_marble",
            () -> new StatueBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283942_)
                    .m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_154660_)));
    public static final RegistryObject<Block> STATUE_GOLD = BLOCKS.register("statue_gold",
            () -> new StatueBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_)
                    .m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56743_)));

    public static final RegistryObject<Block> GILDED_TILE = BLOCKS.register("gilded_tile",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_)
                    .m_60913_(2.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    /**
     * The last state function returns 6 for every block state, so its value never varies with
     * state.
     */
    public static final RegistryObject<Block> EXHIBIT_CASE = BLOCKS.register("exhibit_case",
            () -> new ExhibitCaseBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283942_)
                    .m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56744_).m_60955_()
                    .m_60953_(state -> 6)));

    public static final RegistryObject<Block> LORE_PLAQUE = BLOCKS.register("lore_plaque",
            () -> new LorePlaqueBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_)
                    .m_60913_(1.0F, 6.0F).m_60918_(SoundType.f_56743_).m_60910_().m_60955_()));

    /**
     * VAULT_DOOR and VAULT_SEAL each call vaultProps, so the extra call the seal adds goes onto
     * its own properties and leaves the door's unchanged.
     */
    public static final RegistryObject<Block> VAULT_DOOR = BLOCKS.register("vault_door",
            () -> new VaultDoorBlock(vaultProps()));
    /**
     * VAULT_SEAL gets no BlockItem and no block entity type in this class, and so is absent from
     * the creative tab below.
     */
    public static final RegistryObject<Block> VAULT_SEAL = BLOCKS.register("vault_seal",
            () -> new VaultSealBlock(vaultProps().m_60955_()));
    /**
     * Built inline rather than through vaultProps, so it lacks PushReaction.BLOCK and takes 1200
     * as its second m_60913_ argument.
     */
    public static final RegistryObject<Block> VAULT_WALL = BLOCKS.register("vault_wall",
            () -> new VaultWallBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60913_(25.0F, 1200.0F).m_60918_(SoundType.f_56725_).m_60999_()));

    /**
     * Item suppliers call the matching block's get, which works only once that block is in its
     * registry; Forge fills blocks before items, so this holds when the item register fires.
     */
    public static final RegistryObject<Item> STATUE_MARBLE_ITEM = ITEMS.register("statue_marble",
            () -> new BlockItem(STATUE_MARBLE.get(), new Item.Properties()));
    public static final RegistryObject<Item> STATUE_GOLD_ITEM = ITEMS.register("statue_gold",
            () -> new BlockItem(STATUE_GOLD.get(), new Item.Properties()));
    public static final RegistryObject<Item> GILDED_TILE_ITEM = ITEMS.register("gilded_tile",
            () -> new BlockItem(GILDED_TILE.get(), new Item.Properties()));
    public static final RegistryObject<Item> EXHIBIT_CASE_ITEM = ITEMS.register("exhibit_case",
            () -> new BlockItem(EXHIBIT_CASE.get(), new Item.Properties()));
    public static final RegistryObject<Item> LORE_PLAQUE_ITEM = ITEMS.register("lore_plaque",
            () -> new BlockItem(LORE_PLAQUE.get(), new Item.Properties()));
    public static final RegistryObject<Item> VAULT_DOOR_ITEM = ITEMS.register("vault_door",
            () -> new BlockItem(VAULT_DOOR.get(), new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> VAULT_WALL_ITEM = ITEMS.register("vault_wall",
            () -> new BlockItem(VAULT_WALL.get(), new Item.Properties()));
    public static final RegistryObject<Item> SPRAY_CAN = ITEMS.register("spray_can", SprayCanItem::new);
    public static final RegistryObject<Item> FIRST_CAPE = ITEMS.register("first_cape", FirstCapeItem::new);
    /** Plain items the museum shows in its exhibit cases (MuseumPiece.EXHIBITS). */
    public static final List<RegistryObject<Item>> EXHIBITS = Stream.of("mmtunic", "mmpants", "mmboots",
                    "metropoliton_fabric", "metropoliton_ingot", "ingot_of_justice", "mmjuice",
                    "cracked_metropoliton_ingot")
            .map(id -> ITEMS.register(id, () -> new Item(new Item.Properties()))).toList();

    /**
     * Each block entity type accepts only its one block, fetched with get inside the supplier so
     * the block already exists when the builder runs.
     */
    public static final RegistryObject<BlockEntityType<ExhibitCaseBlockEntity>> EXHIBIT_CASE_BE =
            BLOCK_ENTITIES.register("exhibit_case",
                    () -> BlockEntityType.Builder.m_155273_(ExhibitCaseBlockEntity::new, EXHIBIT_CASE.get())
                            .m_58966_(null));
    public static final RegistryObject<BlockEntityType<LorePlaqueBlockEntity>> LORE_PLAQUE_BE =
            BLOCK_ENTITIES.register("lore_plaque",
                    () -> BlockEntityType.Builder.m_155273_(LorePlaqueBlockEntity::new, LORE_PLAQUE.get())
                            .m_58966_(null));
    public static final RegistryObject<BlockEntityType<VaultDoorBlockEntity>> VAULT_DOOR_BE =
            BLOCK_ENTITIES.register("vault_door",
                    () -> BlockEntityType.Builder.m_155273_(VaultDoorBlockEntity::new, VAULT_DOOR.get())
                            .m_58966_(null));

    /**
     * The register expects a supplier of a StructureType; the inner lambda is that StructureType,
     * returning LandmarkStructure.CODEC whenever asked.
     */
    public static final RegistryObject<StructureType<LandmarkStructure>> LANDMARK =
            STRUCTURE_TYPES.register("metro_landmark", () -> () -> LandmarkStructure.CODEC);
    /**
     * The cast gives the constructor reference a single functional target, so MuseumPiece::new
     * becomes that type's one method; STATUE_PIECE does the same for StatuePiece.
     */
    public static final RegistryObject<StructurePieceType> MUSEUM_PIECE =
            PIECES.register("metro_museum", () -> (StructurePieceType.ContextlessType) MuseumPiece::new);
    public static final RegistryObject<StructurePieceType> STATUE_PIECE =
            PIECES.register("metro_statue", () -> (StructurePieceType.ContextlessType) StatuePiece::new);

    /**
     * Shared by the vault door and seal: PushReaction.BLOCK keeps pistons from moving them, and
     * the second m_60913_ argument of 3,600,000 is far above VAULT_WALL's 1200.
     */
    private static BlockBehaviour.Properties vaultProps() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                .m_60913_(25.0F, 3_600_000.0F)
                .m_60918_(SoundType.f_56725_)
                .m_278166_(PushReaction.BLOCK)
                .m_222994_();
    }

    /**
     * Call once with the mod event bus during mod setup; until a register is attached, its
     * RegistryObject fields stay empty and get throws.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        STRUCTURE_TYPES.register(modBus);
        PIECES.register(modBus);
        modBus.addListener(ModMuseum::creativeTabs);
    }

    /**
     * Fires for each creative tab; the key check leaves every other tab unchanged, and the accept
     * order below is the order the entries show in this tab.
     */
    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(MML_TAB)) {
            event.accept(SPRAY_CAN);
            event.accept(FIRST_CAPE);
            event.accept(EXHIBIT_CASE_ITEM);
            event.accept(LORE_PLAQUE_ITEM);
            event.accept(STATUE_MARBLE_ITEM);
            event.accept(STATUE_GOLD_ITEM);
            event.accept(GILDED_TILE_ITEM);
            event.accept(VAULT_WALL_ITEM);
            event.accept(VAULT_DOOR_ITEM);
            // The eight exhibit items follow in list order; that list was built by a stream run at
            // class initialisation, so those items were queued before register attached the item
            // register.
            EXHIBITS.forEach(event::accept);
        }
    }

    /**
     * Declared after creativeTabs but set when the class initialises, before any tab event can
     * reach that method.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_,
                    new ResourceLocation("metromanlives", "metromanlives"));
}
