/*
 * Declares the bomb content through three Forge deferred registers. These cover two bomb blocks
 * built from one shared property set, a copper dust layer block, block items for both bombs and
 * the primed bomb entity type. register must receive the mod event bus before registration runs,
 * both to attach the registers and to add the creative tab listener. Until then the
 * RegistryObjects cannot be read. The item suppliers read the block RegistryObjects lazily, so
 * blocks are resolved only when the items are built.
 */
package com.dravoro.metromanlives.bomb;

import com.dravoro.metromanlives.dust.CopperDustLayerBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBomb {
    private ModBomb() {}

    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "metromanlives");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");

    /**
     * Both bombs share these properties; only the map colour passed in differs.
     */
    private static BlockBehaviour.Properties bombProps(MapColor color) {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(color)
                .m_60966_()
                .m_60918_(SoundType.f_154663_)
                .m_278183_()
                .m_60955_();
    }

    public static final RegistryObject<Block> COPPER_BOMB =
            BLOCKS.register("copper_bomb",
                    () -> new CopperBombBlock(bombProps(MapColor.f_283750_), false));

    /**
     * Same class as COPPER_BOMB, built with the compressed flag set to true and a different map
     * colour.
     */
    public static final RegistryObject<Block> COMPRESSED_COPPER_BOMB =
            BLOCKS.register("compressed_copper_bomb",
                    () -> new CopperBombBlock(bombProps(MapColor.f_283749_), true));

    /**
     * The dust layer block is registered here but gets no item in this class, so the tab listener
     * below never adds it.
     */
    public static final RegistryObject<Block> COPPER_DUST_LAYER =
            BLOCKS.register("copper_dust_layer",
                    () -> new CopperDustLayerBlock(BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283750_)
                            .m_60910_()
                            .m_60966_()
                            .m_60918_(SoundType.f_56746_)
                            .m_60955_()
                            .m_280170_()
                            .m_278166_(PushReaction.DESTROY)));

    /**
     * The block and the item use the same name in their separate registries. The block is read
     * through get() inside the supplier, when the item is built after the block registry is
     * filled.
     */
    public static final RegistryObject<Item> COPPER_BOMB_ITEM =
            ITEMS.register("copper_bomb",
                    () -> new BlockItem(COPPER_BOMB.get(), new Item.Properties()));

    public static final RegistryObject<Item> COMPRESSED_COPPER_BOMB_ITEM =
            ITEMS.register("compressed_copper_bomb",
                    () -> new BlockItem(COMPRESSED_COPPER_BOMB.get(), new Item.Properties()));

    /**
     * The entity type also uses the name copper_bomb, in the entity registry, with m_20699_ given
     * 0.98 by 0.98.
     */
    public static final RegistryObject<EntityType<PrimedCopperBomb>> PRIMED_BOMB =
            ENTITIES.register("copper_bomb", () -> EntityType.Builder
                    .<PrimedCopperBomb>m_20704_(PrimedCopperBomb::new, MobCategory.MISC)
                    .m_20719_()
                    .m_20699_(0.98F, 0.98F)
                    .m_20702_(10)
                    .m_20717_(10)
                    .m_20712_("copper_bomb"));

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        modBus.addListener(ModBomb::creativeTabs);
    }

    /**
     * Key for the mod's own tab, compared by equality against each tab being built.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_,
                    new ResourceLocation("metromanlives", "metromanlives"));

    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Both bomb items go into that tab and two vanilla tabs; every other tab is left
        // untouched.
        if (event.getTabKey().equals(MML_TAB)
                || event.getTabKey().equals(CreativeModeTabs.f_256797_)
                || event.getTabKey().equals(CreativeModeTabs.f_257028_)) {
            event.accept(COPPER_BOMB_ITEM);
            event.accept(COMPRESSED_COPPER_BOMB_ITEM);
        }
    }
}
