/*
 * Registers Titan's content under the "metromanlives" namespace: one deferred register for items
 * and one for entity types hold the Titan mob, its boulder projectile, the Titan Core and Titan's
 * spawn egg. register must be given the mod event bus so both registers fill and the two listeners
 * run. The attribute listener pairs the Titan type with TitanEntity.createAttributes, and the
 * creative-tab listener places the two items by tab key. Every entry is built inside a lambda, so
 * a RegistryObject can only be read with get once its register has fired.
 */
package com.dravoro.metromanlives.titan;

import com.dravoro.metromanlives.serum.SerumNet;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/** Registers Titan, its thrown boulder, the Titan Core item and Titan's spawn egg. */
public final class ModTitan {
    private ModTitan() {}

    /**
     * Both registers share the mod id, so every entry here is keyed "metromanlives:<name>".
     */
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");

    /**
     * The factory lambda runs only when the register fires; the last builder argument repeats the
     * registry name "titan".
     */
    public static final RegistryObject<EntityType<TitanEntity>> TITAN = ENTITIES.register("titan",
        () -> EntityType.Builder.m_20704_(TitanEntity::new, MobCategory.MONSTER)
            .m_20699_(0.75F, 2.25F).m_20719_().m_20702_(12).m_20717_(2).m_20712_("titan"));

    /**
     * The boulder is filed under MobCategory.MISC, unlike Titan's MONSTER, and is built with its
     * own size and range values.
     */
    public static final RegistryObject<EntityType<TitanBoulder>> BOULDER = ENTITIES.register("titan_boulder",
        () -> EntityType.Builder.<TitanBoulder>m_20704_(TitanBoulder::new, MobCategory.MISC)
            .m_20699_(1.4F, 1.4F).m_20702_(8).m_20717_(1).m_20712_("titan_boulder"));

    /** Single-stack, fire-resistant, always glinting; tab placement is done in {@link #creativeTabs}. */
    public static final RegistryObject<Item> TITAN_CORE = ITEMS.register("titan_core",
        () -> new Item(new Item.Properties()
                .m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()) {
            // Returns true for every stack, whatever its contents.
            @Override public boolean m_5812_(ItemStack stack) { return true; }
            @Override public void m_7373_(ItemStack stack,
                    @Nullable Level level,
                    List<Component> tooltip,
                    TooltipFlag flag) {
                // The two tooltip lines are always added in this order, gold then gray, and do not
                // depend on level, which may be null, or on the flag.
                tooltip.add(Component.m_237113_("Metro Man's power, torn out of Titan")
                        .m_130940_(ChatFormatting.GOLD));
                tooltip.add(Component.m_237113_("The assembler can grow a Golden Pod around it")
                        .m_130940_(ChatFormatting.GRAY));
            }
        });

    /**
     * Gets the TITAN RegistryObject itself rather than a resolved type, so building the egg does
     * not need TITAN to be filled first; the two hex values are the egg's colours.
     */
    public static final RegistryObject<Item> TITAN_SPAWN_EGG = ITEMS.register("titan_spawn_egg",
        () -> new ForgeSpawnEggItem(TITAN, 0xE9E4DA, 0xC8381E,
                new Item.Properties()));

    /** Hooks the registers, the attribute event and the creative-tab event onto the mod bus, and registers SerumNet. */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        // Called once per register call, alongside hooking the two registers.
        SerumNet.register();
        // The listeners are added after the registers are hooked; both read RegistryObjects only
        // when their events fire.
        modBus.addListener(ModTitan::attributes);
        modBus.addListener(ModTitan::creativeTabs);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // Resolves TITAN and builds the attribute set from TitanEntity.createAttributes when the
        // event fires.
        event.put(TITAN.get(), TitanEntity.createAttributes().m_22265_());
    }

    /** Key of the mod's own creative tab. */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_,
                    new ResourceLocation("metromanlives", "metromanlives"));

    /**
     * Each tab key matches at most one branch, so no item is added to the same tab twice: the mod
     * tab gets both items, one vanilla tab gets only the egg and another gets only the core; other
     * tabs get nothing.
     */
    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(MML_TAB)) {
            event.accept(TITAN_CORE);
            event.accept(TITAN_SPAWN_EGG);
        } else if (event.getTabKey().equals(CreativeModeTabs.f_256731_)) {
            event.accept(TITAN_SPAWN_EGG);
        } else if (event.getTabKey().equals(CreativeModeTabs.f_256968_)) {
            event.accept(TITAN_CORE);
        }
    }
}
