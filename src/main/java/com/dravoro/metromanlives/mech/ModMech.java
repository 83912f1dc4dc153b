/*
 * Declares the mech content under the "metromanlives" namespace: the mech and debris entity types,
 * the folded mech block with its block entity type, and the Copper Mech Core item. Each entry is a
 * lazy supplier in a DeferredRegister, so nothing is built until register attaches the four
 * registers to the mod event bus. The block entity type and the core item both fetch
 * FOLDED_MECH.get() inside their suppliers, so they depend on block registration running before
 * theirs. register also hooks the attribute and creative-tab events.
 */
package com.dravoro.metromanlives.mech;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Foundation: the Copper Mech entity, the break-up debris entity, the folded
 * mech (block + block entity), the Copper Mech Core, and the packet channel.
 */
public final class ModMech {

    /**
     * The four registers share one namespace, so every id below resolves to metromanlives:<name>;
     * they hold entries only after register(mod) is called.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "metromanlives");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "metromanlives");
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");

    /** Destroy time of the folded mech. */
    private static final float FOLDED_HP = 4f;

    /**
     * The mech is built from CopperMechEntity's constructor in the MISC category; its attribute
     * set must be supplied in attributes, or the type has none to spawn with.
     */
    public static final RegistryObject<EntityType<CopperMechEntity>> MECH =
            ENTITIES.register("copper_mech", () -> EntityType.Builder
                    .<CopperMechEntity>m_20704_(CopperMechEntity::new, MobCategory.MISC)
                    .m_20699_(1.47f, 2.66f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("copper_mech"));

    public static final RegistryObject<EntityType<MechDebrisEntity>> DEBRIS =
            ENTITIES.register("mech_debris", () -> EntityType.Builder
                    .<MechDebrisEntity>m_20704_(MechDebrisEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.3f)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20712_("mech_debris"));

    /**
     * FOLDED_HP feeds the block's destroy time, so changing that constant changes how long the
     * folded mech takes to break.
     */
    public static final RegistryObject<FoldedMechBlock> FOLDED_MECH =
            BLOCKS.register("folded_copper_mech", () -> new FoldedMechBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(FOLDED_HP, 12f)
                    .m_60918_(SoundType.f_154663_)
                    .m_60955_()
                    .m_278166_(PushReaction.BLOCK)));

    /**
     * The type accepts only the folded mech block; FOLDED_MECH.get() fails if this supplier runs
     * before blocks are registered.
     */
    public static final RegistryObject<BlockEntityType<FoldedMechBlockEntity>> FOLDED_MECH_BE =
            BLOCK_ENTITIES.register("folded_copper_mech", () -> BlockEntityType.Builder
                    .m_155273_(FoldedMechBlockEntity::new, FOLDED_MECH.get())
                    .m_58966_(null));

    /**
     * The core item is given the folded mech block, so it needs the same block-first order as the
     * block entity type.
     */
    public static final RegistryObject<Item> MECH_CORE =
            ITEMS.register("copper_mech_core", () -> new CopperMechCoreItem(
                    FOLDED_MECH.get(),
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    private ModMech() {
    }

    /**
     * Call once with the mod event bus during mod construction; registering the deferred registers
     * later misses the registry events and leaves every RegistryObject empty.
     */
    public static void register(IEventBus mod) {
        BLOCKS.register(mod);
        BLOCK_ENTITIES.register(mod);
        ITEMS.register(mod);
        ENTITIES.register(mod);
        MechNet.register();

        mod.addListener(ModMech::attributes);
        mod.addListener(ModMech::creativeTabs);
    }

    /**
     * Supplies the mech type's attributes from CopperMechEntity.createAttributes when entity
     * attributes are collected.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(MECH.get(), CopperMechEntity.createAttributes().m_22265_());
    }

    /**
     * Tabs are matched by this key, so the tab itself is never looked up here.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("metromanlives", "metromanlives"));

    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        // The core is added only to the mod's own tab and one vanilla tab; any other tab key adds
        // nothing.
        if (event.getTabKey().equals(MML_TAB) || event.getTabKey().equals(CreativeModeTabs.f_256797_)) {
            event.accept(MECH_CORE);
        }
    }
}
