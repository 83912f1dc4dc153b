/*
 * Registers two grenade items built from CopperGrenadeItem that differ only in the gas flag, a
 * plain shard item, and entity types for the thrown grenade and the stuck shard. register must be
 * called with the mod event bus so the deferred registers and both listeners attach. Common setup
 * then hooks dispensers to fire either grenade, and the tab event lists both grenades in the mod's
 * tab and one vanilla tab.
 */
package com.dravoro.metromanlives.grenade;

import net.minecraft.core.Position;
import net.minecraft.core.dispenser.AbstractProjectileDispenseBehavior;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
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

/** Registers the copper grenade, the venting gas grenade, the copper shard item and their
 *  entities, plus dispenser behaviour and creative tab entries. */
public final class ModGrenades
{
	/**
	 * Both registers use the "metromanlives" namespace. Their RegistryObjects resolve only after
	 * register has attached them to the bus.
	 */
	private static final DeferredRegister<Item> ITEMS =
		DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
	private static final DeferredRegister<EntityType<?>> ENTITIES =
		DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");

	/**
	 * Stacks to 16, with gas false.
	 */
	public static final RegistryObject<Item> GRENADE = ITEMS.register("copper_grenade",
		() -> new CopperGrenadeItem(new Item.Properties().m_41487_(16), false));

	/**
	 * Stacks to 16, with gas true. It throws the same entity type, flagged to vent.
	 */
	public static final RegistryObject<Item> GAS_GRENADE = ITEMS.register("copper_gas_grenade",
		() -> new CopperGrenadeItem(new Item.Properties().m_41487_(16), true));

	/** Item the shard particles are drawn from; not added to any creative tab. */
	public static final RegistryObject<Item> COPPER_SHARD = ITEMS.register("copper_shard",
		() -> new Item(new Item.Properties()));

	/**
	 * A 0.25 by 0.25 box with tracking range 4 and an update interval of 10 ticks, so the client
	 * position is resynced while the grenade flies.
	 */
	public static final RegistryObject<EntityType<CopperGrenadeEntity>> GRENADE_ENTITY =
		ENTITIES.register("copper_grenade", () -> EntityType.Builder.<CopperGrenadeEntity>m_20704_(
				CopperGrenadeEntity::new, MobCategory.MISC)
			.m_20699_(0.25F, 0.25F)
			.m_20702_(4).m_20717_(10)
			.m_20712_("copper_grenade"));

	/** Stuck shards don't move; an update interval of MAX_VALUE means no periodic resync. */
	public static final RegistryObject<EntityType<StuckShardEntity>> STUCK_SHARD =
		ENTITIES.register("stuck_copper_shard", () -> EntityType.Builder.<StuckShardEntity>m_20704_(
				StuckShardEntity::new, MobCategory.MISC)
			.m_20699_(0.2F, 0.2F)
			.m_20702_(4).m_20717_(Integer.MAX_VALUE)
			.m_20716_()
			.m_20712_("stuck_copper_shard"));

	private ModGrenades() {}

	public static void register(IEventBus modBus)
	{
		// Both registers must join the mod bus before registration runs, or every get() on these
		// objects fails.
		ITEMS.register(modBus);
		ENTITIES.register(modBus);
		modBus.addListener(ModGrenades::commonSetup);
		modBus.addListener(ModGrenades::creativeTabs);
	}

	private static void commonSetup(FMLCommonSetupEvent event)
	{
		// The work is queued to run after the parallel setup phase. The loop registers one
		// behaviour per item and captures g, so each dispensed entity gets the matching gas flag.
		event.enqueueWork(() -> { for (boolean g : new boolean[] {false, true}) DispenserBlock.m_52672_(
			g ? GAS_GRENADE.get() : GRENADE.get(), new AbstractProjectileDispenseBehavior()
			{
				@Override protected Projectile m_6895_(Level level, Position pos, ItemStack stack)
				{
					// Uses the position-based constructor. The base behaviour then aims and
					// launches the projectile.
					return new CopperGrenadeEntity(level, pos.m_7096_(), pos.m_7098_(), pos.m_7094_(), g);
				}
				// Launch power of 0.9 for dispensed grenades.
				@Override protected float m_7104_() { return 0.9F; }
			}); });
	}

	/**
	 * Matched by key equality against the tab with this id, which has to be registered under the
	 * same name for the grenades to appear there.
	 */
	private static final ResourceKey<CreativeModeTab> MML_TAB = ResourceKey.m_135785_(
		Registries.f_279569_, new ResourceLocation("metromanlives", "metromanlives"));

	private static void creativeTabs(BuildCreativeModeTabContentsEvent event)
	{
		// the mod's own tab and one vanilla tab
		if (event.getTabKey().equals(MML_TAB) || event.getTabKey().equals(CreativeModeTabs.f_256797_))
		{
			// The shard item is left out, so only these two grenade items are listed in either
			// tab.
			event.accept(GRENADE);
			event.accept(GAS_GRENADE);
		}
	}
}
