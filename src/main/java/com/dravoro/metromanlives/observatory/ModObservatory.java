/*
 * Declares the observatory's blocks, items and block entity type on Forge deferred registers under
 * the "metromanlives" namespace, and adds the items to the mod's own creative tab. register
 * attaches all three registers and the tab listener to the mod event bus, and it also sets up
 * ObservatoryNet. Entries are only built when Forge fires the matching registry event, so the
 * suppliers here may reference one another through get().
 */
package com.dravoro.metromanlives.observatory;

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
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers + creative tabs for the shipped telescope. */
public final class ModObservatory {
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "metromanlives");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "metromanlives");

    /**
     * Telescope block; its property chain also gives every state a constant value of 6 through the
     * lambda.
     */
    public static final RegistryObject<Block> TELESCOPE = BLOCKS.register("death_ray_telescope",
            () -> new TelescopeBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283750_)
                    .m_60913_(8.0f, 1200.0f)
                    .m_60918_(SoundType.f_154663_)
                    .m_60955_().m_60999_()
                    .m_60953_(s -> 6)
                    .m_278166_(PushReaction.BLOCK)));
    /**
     * Console block, built the same way with lower strength values and its own map colour and
     * sound.
     */
    public static final RegistryObject<Block> CONSOLE = BLOCKS.register("death_ray_console",
            () -> new ConsoleBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(4.0f, 600.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_().m_60999_()
                    .m_60953_(s -> 9)));

    /**
     * Safe to call TELESCOPE.get() here only because the supplier runs during item registration,
     * after blocks have been registered.
     */
    public static final RegistryObject<Item> TELESCOPE_ITEM = ITEMS.register("death_ray_telescope",
            () -> new BlockItem(TELESCOPE.get(), new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1)));
    public static final RegistryObject<Item> CONSOLE_ITEM = ITEMS.register("death_ray_console",
            () -> new BlockItem(CONSOLE.get(), new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * A plain item with no block behind it, offered in the creative tab beside the two block
     * items.
     */
    public static final RegistryObject<Item> SOLAR_FOCUS_LENS = ITEMS.register("solar_focus_lens",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41487_(16)));

    /**
     * Block entity type valid for the telescope block alone; the console gets no block entity from
     * this register.
     */
    public static final RegistryObject<BlockEntityType<TelescopeBlockEntity>> TELESCOPE_BE =
            BLOCK_ENTITIES.register("death_ray_telescope",
                    () -> BlockEntityType.Builder.m_155273_(TelescopeBlockEntity::new, TELESCOPE.get())
                            .m_58966_(null));

    private ModObservatory() {}

    /**
     * Needs the mod event bus, since deferred registers and the creative tab event only fire
     * there.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener(ModObservatory::creativeTabs);
        // Called directly rather than through an event listener.
        ObservatoryNet.register();
    }

    /** MML's own creative tab ("metromanlives"). */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_,
                    new ResourceLocation("metromanlives", "metromanlives"));

    private static void creativeTabs(BuildCreativeModeTabContentsEvent e) {
        // Only the tab whose key equals MML_TAB receives entries; accept order sets their display
        // order there.
        if (e.getTabKey().equals(MML_TAB)) {
            e.accept(SOLAR_FOCUS_LENS);
            e.accept(TELESCOPE_ITEM);
            e.accept(CONSOLE_ITEM);
        }
    }
}
