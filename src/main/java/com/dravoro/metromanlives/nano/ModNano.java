/*
 * Registers the nanite items, the two entity types and three particle types through Forge deferred
 * registers, then sorts the items into creative tabs. The static RegistryObject fields hold values
 * only after register(IEventBus) has hooked the three registers onto the mod bus and the registry
 * events have run, so calling get() on them earlier fails. register also adds the creative-tab
 * listener and hands off to NanoNet and UnstableNanobot setup, so it is the one entry point the
 * mod constructor must call, once.
 */
package com.dravoro.metromanlives.nano;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The nanite family: three gauntlets, two charges, the unstable canister, the kill switch,
 * two entities and three particles.
 */
public final class ModNano {
    private ModNano() {
    }

    /**
     * All three registers use the mod id as namespace, so each entry becomes metromanlives:<name>.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");
    private static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "metromanlives");

    /**
     * Each tier's reserve value becomes the item's maximum durability, and the rarity rises from
     * uncommon to epic with the tier.
     */
    public static final RegistryObject<Item> NANO_GAUNTLET_MK1 = ITEMS.register("nano_gauntlet_mk1", () -> new NanoGauntletItem(new Item.Properties().m_41503_(NanoTier.MK1.reserve).m_41497_(Rarity.UNCOMMON), NanoTier.MK1));
    public static final RegistryObject<Item> NANO_GAUNTLET_MK2 = ITEMS.register("nano_gauntlet_mk2", () -> new NanoGauntletItem(new Item.Properties().m_41503_(NanoTier.MK2.reserve).m_41497_(Rarity.RARE), NanoTier.MK2));
    public static final RegistryObject<Item> NANO_GAUNTLET_MK3 = ITEMS.register("nano_gauntlet_mk3", () -> new NanoGauntletItem(new Item.Properties().m_41503_(NanoTier.MK3.reserve).m_41497_(Rarity.EPIC), NanoTier.MK3));

    /**
     * The two numbers are the radius and maximum block hardness that NanoCharge reads back on
     * impact; the swarm charge's 4 and 10 match the fallback NanoCharge uses when its item is not
     * a NanoChargeItem, while the grey goo canister raises them to 7 and 50.
     */
    public static final RegistryObject<Item> NANO_SWARM_CHARGE = ITEMS.register("nano_swarm_charge", () -> new NanoChargeItem(new Item.Properties().m_41487_(16), 4, 10F));
    public static final RegistryObject<Item> GREY_GOO_CANISTER = ITEMS.register("grey_goo_canister", () -> new NanoChargeItem(new Item.Properties().m_41487_(8).m_41497_(Rarity.RARE), 7, 50F));
    /**
     * The unstable canister and the kill switch carry no radius or hardness; the canister stacks
     * to 4 and the kill switch never stacks.
     */
    public static final RegistryObject<Item> UNSTABLE_NANITE_CANISTER = ITEMS.register("unstable_nanite_canister", () -> new UnstableCanisterItem(new Item.Properties().m_41487_(4).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> NANITE_KILL_SWITCH = ITEMS.register("nanite_kill_switch", () -> new NaniteKillSwitchItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * Both entity types are MISC with small square hitboxes, and the constructor references must
     * match the (EntityType, Level) constructors of the entity classes.
     */
    public static final RegistryObject<EntityType<UnstableNanobot>> UNSTABLE_NANOBOT = ENTITIES.register("unstable_nanobot", () -> EntityType.Builder.<UnstableNanobot>m_20704_(UnstableNanobot::new, MobCategory.MISC).m_20699_(0.2F, 0.2F).m_20702_(6).m_20717_(20).m_20716_().m_20719_().m_20712_("unstable_nanobot"));
    public static final RegistryObject<EntityType<NanoCharge>> NANO_CHARGE = ENTITIES.register("nano_charge", () -> EntityType.Builder.<NanoCharge>m_20704_(NanoCharge::new, MobCategory.MISC).m_20699_(0.3F, 0.3F).m_20702_(6).m_20717_(5).m_20712_("nano_charge"));

    public static final RegistryObject<SimpleParticleType> NANITE = PARTICLES.register("nanite", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> GOO = PARTICLES.register("goo", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> UNSTABLE = PARTICLES.register("unstable", () -> new SimpleParticleType(true));

    /**
     * Must run during mod construction, before the registry events fire, or the deferred entries
     * are never registered.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        PARTICLES.register(modBus);
        modBus.addListener(ModNano::creativeTabs);
        NanoNet.register();
        UnstableNanobot.init();
    }

    private static final ResourceKey<CreativeModeTab> MML_TAB = ResourceKey.m_135785_(Registries.f_279569_,
            new ResourceLocation("metromanlives", "metromanlives"));

    /**
     * The mod's own tab gets all seven items; the gauntlets also go into one vanilla tab and the
     * charges and kill switch into another, and any other tab gets nothing.
     */
    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        boolean mml = event.getTabKey().equals(MML_TAB);
        if (mml || event.getTabKey().equals(CreativeModeTabs.f_256869_)) {
            event.accept(NANO_GAUNTLET_MK1);
            event.accept(NANO_GAUNTLET_MK2);
            event.accept(NANO_GAUNTLET_MK3);
        }
        if (mml || event.getTabKey().equals(CreativeModeTabs.f_256797_)) {
            event.accept(NANO_SWARM_CHARGE);
            event.accept(GREY_GOO_CANISTER);
            event.accept(UNSTABLE_NANITE_CANISTER);
            event.accept(NANITE_KILL_SWITCH);
        }
    }
}
