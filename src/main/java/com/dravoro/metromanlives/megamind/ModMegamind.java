/*
 * Holds the mod's deferred registers for items and entity types, the entries queued in them, and
 * small tag-based helpers used by Megamind items. The static fields and the spider-bot loop queue
 * every entry when the class loads, before register() attaches the registers to the mod event bus.
 * register() also sets up networking and adds the listeners that give entity types their
 * attributes and fill the creative tabs. Megamind status, unlocks and tiers are all read from the
 * player's tags.
 */
package com.dravoro.metromanlives.megamind;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers Megamind's items and entities, their attributes and their
 * creative-tab entries.
 */
public final class ModMegamind {
    /**
     * Both registers use the namespace "metromanlives", so entries get ids like
     * metromanlives:de_gun.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
            ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(
            ForgeRegistries.ENTITY_TYPES, "metromanlives");

    public static final RegistryObject<Item> DE_GUN = ITEMS.register("de_gun",
            () -> new DeGunItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> DEHYDRATED_CUBE = ITEMS.register("dehydrated_cube",
            () -> new DehydratedCubeItem(new Item.Properties().m_41487_(1)));

    /**
     * Entity types use the MISC category, and sizes are given as width then height; the brainbot
     * hitbox, for example, is 0.7 wide and 1.1 tall.
     */
    public static final RegistryObject<EntityType<BrainbotEntity>> BRAINBOT_ENTITY = ENTITIES.register("brainbot",
            () -> EntityType.Builder.<BrainbotEntity>m_20704_(BrainbotEntity::new, MobCategory.MISC)
                    .m_20699_(0.7f, 1.1f).m_20702_(8).m_20712_("brainbot"));
    public static final RegistryObject<Item> BRAINBOT = ITEMS.register("brainbot",
            () -> new BrainbotItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> FORGET_ME_STICK = ITEMS.register("forget_me_stick",
            () -> new ForgetMeStickItem(new Item.Properties().m_41487_(1)));

    // Minion: sent out and taken back with the Minion Fishbowl.
    public static final RegistryObject<EntityType<MinionEntity>> MINION_ENTITY = ENTITIES.register("minion",
            () -> EntityType.Builder.<MinionEntity>m_20704_(MinionEntity::new, MobCategory.MISC)
                    .m_20699_(1.4f, 2.6f).m_20702_(10).m_20712_("minion"));
    public static final RegistryObject<EntityType<InvisibleCarEntity>> INVISIBLE_CAR_ENTITY = ENTITIES.register("invisible_car",
            () -> EntityType.Builder.<InvisibleCarEntity>m_20704_(InvisibleCarEntity::new, MobCategory.MISC)
                    .m_20699_(2.2f, 1.3f).m_20702_(10).m_20712_("invisible_car"));
    /**
     * Stack size 1, so sending Minion out with the bowl leaves the hand empty.
     */
    public static final RegistryObject<Item> MINION_FISHBOWL = ITEMS.register("minion_fishbowl",
            () -> new MinionFishbowlItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> INVISIBLE_CAR_KEYS = ITEMS.register("invisible_car_keys",
            () -> new InvisibleCarKeysItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> TITAN_SERUM = ITEMS.register("titan_serum",
            () -> new TitanSerumItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> HOLO_WATCH = ITEMS.register("holo_watch",
            () -> new HoloWatchItem(new Item.Properties().m_41487_(1)));
    /** Worn in the chest slot, it draws the wearer blue (BlueSkin). */
    public static final RegistryObject<Item> MEGAMIND_SUIT = ITEMS.register("megamind_suit",
            () -> new Item(new Item.Properties()) {
                // Forge hook that makes this item go into the chest slot when equipped; a plain
                // Item declares no such slot.
                @Override
                public EquipmentSlot getEquipmentSlot(ItemStack stack) {
                    return EquipmentSlot.CHEST;
                }
            });
    // Spider-bots: one entity type, one item per variant.
    public static final RegistryObject<EntityType<SpiderBotEntity>> SPIDER_BOT_ENTITY = ENTITIES.register("spider_bot",
            () -> EntityType.Builder.<SpiderBotEntity>m_20704_(SpiderBotEntity::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.5f).m_20702_(8).m_20712_("spider_bot"));
    /**
     * EnumMap iterates in Variant declaration order, which is also the order the items are added
     * to the creative tabs.
     */
    public static final Map<SpiderBotEntity.Variant, RegistryObject<Item>> SPIDER_BOTS =
            new EnumMap<>(SpiderBotEntity.Variant.class);

    static {
        // Runs at class load, after the fields above, so the variant items are queued with the
        // rest; each id is the variant's id plus "_spider_bot".
        for (SpiderBotEntity.Variant v : SpiderBotEntity.Variant.values()) {
            SPIDER_BOTS.put(v, ITEMS.register(v.id + "_spider_bot",
                    () -> new SpiderBotItem(v, new Item.Properties().m_41487_(16))));
        }
    }

    /**
     * Key for the mod's own creative tab, metromanlives:metromanlives; creativeTabs matches events
     * against it by key.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(
                    Registries.f_279569_,
                    new ResourceLocation("metromanlives", "metromanlives"));

    private ModMegamind() {}

    /**
     * Meant to be called with the mod event bus; the registers must be attached there so their
     * queued entries get created during registration.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        MegamindNet.register();
        modBus.addListener(ModMegamind::attributes);
        modBus.addListener(ModMegamind::creativeTabs);
    }

    /** Megamind check: the player carries the "mega" tag. */
    static boolean isMegamind(Player p) { return p.m_19880_().contains("mega"); }

    /**
     * Returns the highest tier t, checking from 3 down to 1, for which the player has the tag
     * prefix+t, or 0 if none. Tags mega_genius1 and mega_genius3 give 3; tiers above 3 are never
     * checked.
     */
    static int tier(Player p, String prefix) {
        for (int t = 3; t >= 1; t--) if (p.m_19880_().contains(prefix + t)) return t;
        return 0;
    }

    /** Cooldown scaler: genius tiers cut cast cooldowns by 20% each. */
    static int cooldown(Player p, int base) {
        // Tier 2 on a base of 100 gives round(100 × 0.6) = 60, and tier 3 gives 40. The floor of 1
        // keeps small bases positive: base 1 at tier 3 rounds 0.4 to 0, which becomes 1.
        return Math.max(1, Math.round(base * (1.0f - 0.2f * tier(p, "mega_genius"))));
    }

    /**
     * Supplies an attribute set, built from each class's createAttributes(), for each of the four
     * entity types.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(BRAINBOT_ENTITY.get(), BrainbotEntity.createAttributes().m_22265_());
        event.put(MINION_ENTITY.get(), MinionEntity.createAttributes().m_22265_());
        event.put(INVISIBLE_CAR_ENTITY.get(), InvisibleCarEntity.createAttributes().m_22265_());
        event.put(SPIDER_BOT_ENTITY.get(), SpiderBotEntity.createAttributes().m_22265_());
    }

    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Items go into both the mod's own tab and one built-in tab; every other tab is skipped.
        if (event.getTabKey().equals(MML_TAB) || event.getTabKey().equals(CreativeModeTabs.f_256797_)) {
            event.accept(DE_GUN);
            event.accept(BRAINBOT);
            event.accept(FORGET_ME_STICK);
            event.accept(MINION_FISHBOWL);
            event.accept(INVISIBLE_CAR_KEYS);
            event.accept(TITAN_SERUM);
            event.accept(HOLO_WATCH);
            event.accept(MEGAMIND_SUIT);
            SPIDER_BOTS.values().forEach(event::accept);
        }
    }
}
