/*
 * Registers four tiers of dart item, a dart gun and one shared dart entity type through deferred
 * registers, then wires them into game setup. register must be handed the mod event bus first. It
 * attaches both registers and two listeners, and only after registration may the RegistryObject
 * getters used by dartItem and the tab listener be called. Tier numbers 0 to 3 run through
 * everything: they index TIER_NAMES, TIER_COLORS and tierLine, they are passed to each
 * CopperDartItem, dartItem maps them back to items, and tierOf reads them from stacks. During
 * common setup each tier gets a dispenser behavior that launches a dart entity carrying that tier.
 */
package com.dravoro.metromanlives.darts;

import net.minecraft.core.Position;
import net.minecraft.core.dispenser.AbstractProjectileDispenseBehavior;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModDarts {

    /**
     * Indexed by tier, so entry i names the item built with tier i below.
     */
    public static final String[] TIER_NAMES = {"Copper Dart", "Compressed Copper Dart", "Super Compressed Copper Dart",
            "Dampener Dart"};

    /** Tooltip colors per dart tier. */
    public static final int[] TIER_COLORS = {0xE07B39, 0xB5562B, 0x4FB89A, 0x9FD8FF};

    /** Tier of the Dampener Dart. */
    public static final int DAMPENER = 3;

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");

    /**
     * The second constructor argument gives tiers 0 to 3. DAMPENER keeps the last one in step with
     * the tier checks elsewhere in this class.
     */
    public static final RegistryObject<Item> COPPER_DART = ITEMS.register("copper_dart",
            () -> new CopperDartItem(new Item.Properties(), 0));
    public static final RegistryObject<Item> COMPRESSED_COPPER_DART = ITEMS.register("compressed_copper_dart",
            () -> new CopperDartItem(new Item.Properties(), 1));
    public static final RegistryObject<Item> SUPER_COMPRESSED_COPPER_DART = ITEMS.register("super_compressed_copper_dart",
            () -> new CopperDartItem(new Item.Properties(), 2));
    public static final RegistryObject<Item> DAMPENER_DART = ITEMS.register("dampener_dart",
            () -> new CopperDartItem(new Item.Properties(), DAMPENER));

    /** The Copper Dart Gun. */
    public static final RegistryObject<Item> DART_GUN = ITEMS.register("copper_dart_gun",
            () -> new DartGunItem(new Item.Properties().m_41487_(1)));

    /**
     * One entity type serves all four tiers, and each entity gets its tier from its constructor,
     * as the dispenser behavior below shows. Sharing the name copper_dart with the first item
     * causes no clash, since items and entity types live in separate registries.
     */
    public static final RegistryObject<EntityType<CopperDartEntity>> DART_ENTITY = ENTITIES.register("copper_dart",
            () -> EntityType.Builder.<CopperDartEntity>m_20704_(CopperDartEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(4)
                    .m_20717_(20)
                    .m_20712_("copper_dart"));

    private ModDarts() {}

    /**
     * Reverses the tier numbers given at registration. Tier 0, and any value outside 1 to 3 (such
     * as the -1 from tierOf), falls back to the plain copper dart.
     */
    public static Item dartItem(int tier) {
        return switch (tier) {
            case 1 -> COMPRESSED_COPPER_DART.get();
            case 2 -> SUPER_COMPRESSED_COPPER_DART.get();
            case 3 -> DAMPENER_DART.get();
            default -> COPPER_DART.get();
        };
    }

    /** Dart tier of the stack, or -1 if it holds no dart. */
    public static int tierOf(ItemStack stack) {
        return stack.m_41720_() instanceof CopperDartItem dart ? dart.tier : -1;
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        modBus.addListener(ModDarts::commonSetup);
        modBus.addListener(ModDarts::creativeTabs);
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the registrations on the main thread rather than in the parallel setup
        // phase. By then the RegistryObjects read through dartItem are filled.
        event.enqueueWork(() -> {
            for (int tier = 0; tier <= 3; tier++) {
                // Copied into an effectively final local so the anonymous behavior can capture it.
                int t = tier;
                DispenserBlock.m_52672_(dartItem(tier), new AbstractProjectileDispenseBehavior() {
                    @Override
                    protected Projectile m_6895_(Level level, Position position, ItemStack stack) {
                        CopperDartEntity dart = new CopperDartEntity(level, position.m_7096_(), position.m_7098_(),
                                position.m_7094_(), t);
                        // Lets dispensed darts be picked back up.
                        dart.f_36705_ = AbstractArrow.Pickup.ALLOWED;
                        return dart;
                    }

                    @Override
                    protected float m_7104_() {
                        // The same value for every tier, so dispensed darts differ only in the
                        // tier passed to the entity.
                        return 2.2F;
                    }
                });
            }
        });
    }

    /**
     * Matched by key alone, so the items go into whichever tab is registered under
     * metromanlives:metromanlives, as well as into one vanilla tab.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB = ResourceKey.m_135785_(
            Registries.f_279569_,
            new ResourceLocation("metromanlives", "metromanlives"));

    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(MML_TAB) || event.getTabKey().equals(CreativeModeTabs.f_256797_)) {
            // The order of the accept calls sets the order in the tab: gun first, then tiers 0 to
            // 3.
            event.accept(DART_GUN);
            event.accept(COPPER_DART);
            event.accept(COMPRESSED_COPPER_DART);
            event.accept(SUPER_COMPRESSED_COPPER_DART);
            event.accept(DAMPENER_DART);
        }
    }

    /** Tooltip line for a dart tier. */
    static Component tierLine(int tier) {
        String[] lines = {
                "Grounds Metro Man and poisons him. Never knocks him out.",
                "Grounds and poisons Metro Man. Two hits knock him out.",
                "One hit knocks Metro Man out cold.",
                "Nanites that switch any power off for up to 30 s."
        };
        // tier must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException here, unlike
        // dartItem, which falls back to the plain dart. The text takes the colour of the tier's
        // TIER_COLORS entry.
        return Component.m_237113_(lines[tier]).m_130938_(style -> style.m_178520_(TIER_COLORS[tier]));
    }

}
