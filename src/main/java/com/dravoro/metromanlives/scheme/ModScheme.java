/*
 * Registers the mod's blocks, block items, block entity types, entity types, structure type and
 * structure piece type through six DeferredRegisters that share the "metromanlives" namespace, and
 * creates one game rule. Each RegistryObject field holds only a supplier until register(IEventBus)
 * attaches the registers to the mod bus. Forge then runs the suppliers during its registry phase.
 * The same method subscribes attributes, which gives the MEGA_BRAINBOT type its attribute set, and
 * creativeTabs, which fills one creative tab with the mod's eight items. No field may have get()
 * called on it before that registry phase has run.
 */
package com.dravoro.metromanlives.scheme;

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
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Megamind's Scheme: registers the Brainbot hatchery, the Lair blocks, raid entities and the lair structure. */
public final class ModScheme {

    private ModScheme() {}

    /**
     * A path may repeat across registers, as brainbot_hatchery does in blocks, items and block
     * entities, because each registry keeps its own set of ids.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "metromanlives");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "metromanlives");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");
    /**
     * These two registers are keyed by vanilla Registries entries, where the four above use
     * ForgeRegistries.
     */
    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "metromanlives");
    private static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "metromanlives");

    // ---- Gamerules ----
    public static final GameRules.Key<GameRules.BooleanValue> RANDOM_RAIDS =
            GameRules.m_46189_("mmlBrainbotRaids", GameRules.Category.MOBS,
                    GameRules.BooleanValue.m_46250_(true));

    // ---- Items ----
    public static final RegistryObject<Item> INVITATION =
            ITEMS.register("megamind_invitation", () -> new InvitationItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * COMMAND_TABLET uses the same property chain and RARE rarity as INVITATION. Its
     * CommandTabletItem is created only when Forge runs this supplier during item registration,
     * not when the field is initialised.
     */
    public static final RegistryObject<Item> COMMAND_TABLET =
            ITEMS.register("command_tablet", () -> new CommandTabletItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    // ---- Blocks ----
    public static final RegistryObject<Block> HATCHERY = BLOCKS.register("brainbot_hatchery",
            () -> new HatcheryBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283750_).m_60913_(6.0f, 12.0f).m_60918_(SoundType.f_154663_)
                    .m_60955_().m_60999_().m_60953_((s) -> 6)));

    /**
     * The light function is evaluated per block state: a state whose LIT value is true gives 13
     * and any other state gives 0, unlike the fixed values 6, 7 and 9 used by the hatchery, screen
     * and core.
     */
    public static final RegistryObject<Block> LAIR_LIGHT = BLOCKS.register("lair_light",
            () -> new LairLightBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56744_)
                    .m_60953_((s) -> s.m_61143_(LairLightBlock.LIT) ? 13 : 0)));

    public static final RegistryObject<Block> LAIR_SCREEN = BLOCKS.register("lair_screen",
            () -> new LairScreenBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_).m_60913_(3.0f, 6.0f).m_60918_(SoundType.f_56743_)
                    .m_60953_((s) -> 7)));

    /**
     * PushReaction.BLOCK, which LAIR_CORE also gets, is the push reaction that makes pistons
     * refuse to move the block.
     */
    public static final RegistryObject<Block> LAIR_DOOR = BLOCKS.register("lair_door",
            () -> new LairDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f).m_60918_(SoundType.f_56742_)
                    .m_60955_().m_278166_(PushReaction.BLOCK)));

    public static final RegistryObject<Block> LAIR_CHAIR = BLOCKS.register("lair_chair",
            () -> new LairChairBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_).m_60913_(2.0f, 6.0f).m_60918_(SoundType.f_56745_)
                    .m_60955_()));

    public static final RegistryObject<Block> LAIR_CORE = BLOCKS.register("lair_core",
            () -> new LairCoreBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_).m_60913_(25.0f, 1200.0f).m_60918_(SoundType.f_56725_)
                    .m_60999_().m_60953_((s) -> 9).m_278166_(PushReaction.BLOCK)));

    /**
     * Each block item supplier calls its block's get(). That works because Forge fills the block
     * registry before the item registry; the same call made at class load would fail, since the
     * block would not exist yet. Each item id matches its block's id.
     */
    public static final RegistryObject<Item> HATCHERY_ITEM = ITEMS.register("brainbot_hatchery",
            () -> new BlockItem(HATCHERY.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> LAIR_LIGHT_ITEM = ITEMS.register("lair_light",
            () -> new BlockItem(LAIR_LIGHT.get(), new Item.Properties()));
    public static final RegistryObject<Item> LAIR_SCREEN_ITEM = ITEMS.register("lair_screen",
            () -> new BlockItem(LAIR_SCREEN.get(), new Item.Properties()));
    public static final RegistryObject<Item> LAIR_DOOR_ITEM = ITEMS.register("lair_door",
            () -> new BlockItem(LAIR_DOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> LAIR_CHAIR_ITEM = ITEMS.register("lair_chair",
            () -> new BlockItem(LAIR_CHAIR.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> LAIR_CORE_ITEM = ITEMS.register("lair_core",
            () -> new BlockItem(LAIR_CORE.get(), new Item.Properties().m_41497_(Rarity.RARE)));

    // ---- Block entities ----
    public static final RegistryObject<BlockEntityType<HatcheryBlockEntity>> HATCHERY_BE = BLOCK_ENTITIES.register("brainbot_hatchery",
            () -> BlockEntityType.Builder.m_155273_(HatcheryBlockEntity::new, HATCHERY.get()).m_58966_(null));
    /**
     * Each type is built with exactly one valid block, the one whose get() is passed in. That
     * block is read only when the supplier runs, after blocks are registered.
     */
    public static final RegistryObject<BlockEntityType<LairScreenBlockEntity>> SCREEN_BE = BLOCK_ENTITIES.register("lair_screen",
            () -> BlockEntityType.Builder.m_155273_(LairScreenBlockEntity::new, LAIR_SCREEN.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<LairDoorBlockEntity>> DOOR_BE = BLOCK_ENTITIES.register("lair_door",
            () -> BlockEntityType.Builder.m_155273_(LairDoorBlockEntity::new, LAIR_DOOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<LairChairBlockEntity>> CHAIR_BE = BLOCK_ENTITIES.register("lair_chair",
            () -> BlockEntityType.Builder.m_155273_(LairChairBlockEntity::new, LAIR_CHAIR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<LairCoreBlockEntity>> CORE_BE = BLOCK_ENTITIES.register("lair_core",
            () -> BlockEntityType.Builder.m_155273_(LairCoreBlockEntity::new, LAIR_CORE.get()).m_58966_(null));

    // ---- Entities ----
    public static final RegistryObject<EntityType<MegaBrainbotEntity>> MEGA_BRAINBOT = ENTITIES.register("mega_brainbot",
            () -> EntityType.Builder.m_20704_(MegaBrainbotEntity::new, MobCategory.MISC)
                    .m_20699_(2.6f, 3.6f).m_20719_().m_20702_(12).m_20712_("mega_brainbot"));

    /**
     * All four entity types use MobCategory.MISC, and each passes its own registry path again as
     * the builder's final string.
     */
    public static final RegistryObject<EntityType<DropPodEntity>> DROP_POD = ENTITIES.register("drop_pod",
            () -> EntityType.Builder.m_20704_(DropPodEntity::new, MobCategory.MISC)
                    .m_20699_(1.4f, 1.8f).m_20719_().m_20702_(16).m_20717_(1).m_20712_("drop_pod"));

    /** The raiders' holographic projection. */
    public static final RegistryObject<EntityType<RaidHologramEntity>> RAID_HOLOGRAM = ENTITIES.register("raid_hologram",
            () -> EntityType.Builder.m_20704_(RaidHologramEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f).m_20719_().m_20702_(16).m_20717_(20).m_20712_("raid_hologram"));

    /** Small riding marker for seats in the lair. */
    public static final RegistryObject<EntityType<LairSeatEntity>> LAIR_SEAT = ENTITIES.register("lair_seat",
            () -> EntityType.Builder.m_20704_(LairSeatEntity::new, MobCategory.MISC)
                    .m_20699_(0.2f, 0.2f).m_20698_().m_20719_().m_20702_(8).m_20712_("lair_seat"));

    // ---- World generation ----
    public static final RegistryObject<StructureType<LairStructure>> LAIR_STRUCTURE = STRUCTURE_TYPES.register("megamind_lair",
            () -> () -> LairStructure.CODEC);

    /**
     * The cast gives LairPiece::new the tag-only ContextlessType as its target, so LairPiece needs
     * a constructor that takes just the tag. The piece can share the id megamind_lair with the
     * structure type because the two live in different registries.
     */
    public static final RegistryObject<StructurePieceType> LAIR_PIECE = PIECES.register("megamind_lair",
            () -> (StructurePieceType.ContextlessType) LairPiece::new);

    /**
     * This method must receive the mod event bus, because the registry, attribute-creation and
     * creative-tab-building events are posted there.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ENTITIES.register(modBus);
        STRUCTURE_TYPES.register(modBus);
        PIECES.register(modBus);
        SchemeNet.register();
        // Each method reference is bound to its event type through the parameter type of the
        // target method.
        modBus.addListener(ModScheme::attributes);
        modBus.addListener(ModScheme::creativeTabs);
    }

    /**
     * Only MEGA_BRAINBOT gets attributes here; the drop pod, hologram and seat types get none. The
     * builder returned by createMegaAttributes is finished with m_22265_ before it is handed to
     * the event.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(MEGA_BRAINBOT.get(), MegaBrainbotEntity.createMegaAttributes().m_22265_());
    }

    /**
     * This key is the id metromanlives:metromanlives. If no tab with exactly this id is built, the
     * check in creativeTabs never matches and the items appear in no tab.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_,
                    new ResourceLocation("metromanlives", "metromanlives"));

    /**
     * Called once for every creative tab being built; events for other tabs pass through
     * untouched. The accept calls run in the order the items appear in the tab.
     */
    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(MML_TAB)) {
            event.accept(INVITATION);
            event.accept(COMMAND_TABLET);
            event.accept(HATCHERY_ITEM);
            event.accept(LAIR_CORE_ITEM);
            event.accept(LAIR_CHAIR_ITEM);
            event.accept(LAIR_SCREEN_ITEM);
            event.accept(LAIR_LIGHT_ITEM);
            event.accept(LAIR_DOOR_ITEM);
        }
    }
}
