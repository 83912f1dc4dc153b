/*
 * Registers the trap blocks, items and entity types through three deferred registers, then adds
 * dispenser behaviour and creative tab contents through the mod event bus. The static initializers
 * run in declaration order: one net item per NetType, the launcher, the blocks, a BlockItem for
 * each block in BLOCK_ITEMS, the capsule item, and the three entity types. register(modBus) must
 * be called once with the mod bus for any of these entries to exist, and accessors such as net()
 * and bars() only resolve after the registries have fired. commonSetup then attaches dispenser
 * behaviour to every net item and the cage capsule, and creativeTabs fills the tabs from the same
 * NETS map and BLOCK_ITEMS list.
 */
package com.dravoro.metromanlives.trap;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Position;
import net.minecraft.core.dispenser.AbstractProjectileDispenseBehavior;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All state is static, and the private constructor keeps the class from being instantiated.
 */
public final class ModTraps {

    /**
     * All three registers share the "metromanlives" namespace, which MML_TAB also uses.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "metromanlives");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "metromanlives");

    // ---- Items ----
    private static final Map<NetType, RegistryObject<Item>> NETS = new EnumMap<>(NetType.class);

    static {
        // one thrown net item per net type, registered ahead of the launcher
        for (NetType n : NetType.values())
            NETS.put(n, ITEMS.register(n.id,
                    () -> new NetItem(new Item.Properties().m_41487_(16), n)));
    }

    /** The net launcher. */
    public static final RegistryObject<Item> NET_LAUNCHER = ITEMS.register("net_launcher",
            () -> new NetLauncherItem(new Item.Properties().m_41487_(1)));

    // ---- Blocks ----
    public static final RegistryObject<Block> COPPER_BARS = BLOCKS.register("copper_bars",
            () -> new CopperBarsBlock(barProps(MapColor.f_283750_, 5F, 6F), 0));
    /**
     * The trailing int is the tier that bars(int) maps back to a block: 0 for COPPER_BARS, 1 here,
     * and 2 for the super variant. Hardness and resistance rise with the tier: 5/6, then 25/600,
     * then 50/1200.
     */
    public static final RegistryObject<Block> COMPRESSED_COPPER_BARS = BLOCKS.register("compressed_copper_bars",
            () -> new CopperBarsBlock(barProps(MapColor.f_283895_, 25F, 600F), 1));
    public static final RegistryObject<Block> SUPER_COMPRESSED_COPPER_BARS = BLOCKS.register("super_compressed_copper_bars",
            () -> new CopperBarsBlock(barProps(MapColor.f_283798_, 50F, 1200F), 2));

    /**
     * The four cage traps share plateProps() and differ only in their CageBuilder.Kind.
     */
    public static final RegistryObject<Block> COPPER_CAGE_TRAP = BLOCKS.register("copper_cage_trap",
            () -> new CageTrapBlock(plateProps(), CageBuilder.Kind.COPPER));
    public static final RegistryObject<Block> COMPRESSED_CAGE_TRAP = BLOCKS.register("compressed_cage_trap",
            () -> new CageTrapBlock(plateProps(), CageBuilder.Kind.COMPRESSED));
    public static final RegistryObject<Block> SUPER_COMPRESSED_CAGE_TRAP = BLOCKS.register("super_compressed_cage_trap",
            () -> new CageTrapBlock(plateProps(), CageBuilder.Kind.SUPER));
    public static final RegistryObject<Block> GAS_CAGE_TRAP = BLOCKS.register("gas_cage_trap",
            () -> new CageTrapBlock(plateProps(), CageBuilder.Kind.GAS));

    /**
     * The net snares likewise share plateProps() and differ only in their NetType, and only COPPER
     * and COMPRESSED have a snare.
     */
    public static final RegistryObject<Block> COPPER_NET_SNARE = BLOCKS.register("copper_net_snare",
            () -> new NetSnareBlock(plateProps(), NetType.COPPER));
    public static final RegistryObject<Block> COMPRESSED_NET_SNARE = BLOCKS.register("compressed_net_snare",
            () -> new NetSnareBlock(plateProps(), NetType.COMPRESSED));

    /** The cage dropper block. */
    public static final RegistryObject<Block> CAGE_DROPPER = BLOCKS.register("cage_dropper",
            () -> new CageDropperBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283895_)
                    .m_60913_(3.5F, 6F).m_60999_().m_60918_(SoundType.f_154663_)));

    /**
     * Every block in this list gets a BlockItem under the block's own registry path, and
     * creativeTabs walks the same list in this order. A block left out of it has no item and no
     * tab entry.
     */
    private static final List<RegistryObject<Block>> BLOCK_ITEMS =
            List.of(COPPER_BARS, COMPRESSED_COPPER_BARS, SUPER_COMPRESSED_COPPER_BARS,
                    COPPER_CAGE_TRAP, COMPRESSED_CAGE_TRAP, SUPER_COMPRESSED_CAGE_TRAP, GAS_CAGE_TRAP,
                    CAGE_DROPPER,
                    COPPER_NET_SNARE, COMPRESSED_NET_SNARE);

    static {
        // The supplier captures b and calls b.get() only when the item registry fires, not while
        // this static block runs.
        for (var b : BLOCK_ITEMS)
            ITEMS.register(b.getId().m_135815_(),
                    () -> new BlockItem(b.get(), new Item.Properties()));
    }

    // Throwable cage capsule.
    public static final RegistryObject<Item> CAGE_CAPSULE = ITEMS.register("cage_capsule",
            () -> new CageCapsuleItem(new Item.Properties().m_41487_(16)));
    /**
     * The factory here serves spawning by type, while the net dispenser behaviour in commonSetup
     * constructs NetProjectile directly.
     */
    public static final RegistryObject<EntityType<NetProjectile>> NET_PROJECTILE =
            ENTITIES.register("thrown_net", () -> EntityType.Builder
                    .<NetProjectile>m_20704_(NetProjectile::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F).m_20702_(6).m_20717_(5).m_20712_("thrown_net"));
    /**
     * NetEntity's server-side constructor passes NET_WRAP.get() to itself, so this type must be
     * registered before any net can be applied.
     */
    public static final RegistryObject<EntityType<NetEntity>> NET_WRAP =
            ENTITIES.register("net_wrap", () -> EntityType.Builder
                    .<NetEntity>m_20704_(NetEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 2.0F).m_20702_(8).m_20717_(2).m_20716_()
                    .m_20719_()
                    .m_20712_("net_wrap"));

    /**
     * This shares the "cage_capsule" path with the CAGE_CAPSULE item, but the two live in separate
     * registries.
     */
    public static final RegistryObject<EntityType<CageCapsule>> CAGE_CAPSULE_ENTITY =
            ENTITIES.register("cage_capsule", () -> EntityType.Builder
                    .<CageCapsule>m_20704_(CageCapsule::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.3F).m_20702_(6).m_20717_(5).m_20712_("cage_capsule"));

    /**
     * Only a key: creativeTabs compares each event's tab key with metromanlives:metromanlives to
     * decide whether to add everything.
     */
    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("metromanlives", "metromanlives"));

    private ModTraps() {
    }

    /**
     * Shared by the three bar tiers; only the map colour, hardness and resistance vary.
     */
    private static BlockBehaviour.Properties barProps(net.minecraft.world.level.material.MapColor color, float hardness, float resistance) {
        return BlockBehaviour.Properties.m_284310_().m_284180_(color).m_60913_(hardness, resistance)
                .m_60999_().m_60918_(SoundType.f_154663_).m_60955_();
    }

    /**
     * Shared by every cage trap and net snare. PushReaction.DESTROY makes a piston break the block
     * instead of moving it.
     */
    private static BlockBehaviour.Properties plateProps() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283750_).m_60978_(0.8F)
                .m_60910_().m_60918_(SoundType.f_154663_).m_278166_(PushReaction.DESTROY);
    }

    /**
     * NETS holds an entry for every NetType, because the static block loops over values(), so the
     * map lookup never misses. The RegistryObject still has to be populated first.
     */
    public static Item net(NetType n) {
        return NETS.get(n).get();
    }

    /**
     * Any tier other than 0 or 1 falls to the default branch. For example, bars(2), bars(5) and
     * bars(-1) all return SUPER_COMPRESSED_COPPER_BARS.
     */
    static Block bars(int tier) {
        return switch (tier) {
            case 0 -> COPPER_BARS.get();
            case 1 -> COMPRESSED_COPPER_BARS.get();
            default -> SUPER_COMPRESSED_COPPER_BARS.get();
        };
    }

    /**
     * This attaches the registers and both listeners to the bus, and must be called once during
     * mod construction.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        modBus.addListener(ModTraps::commonSetup);
        modBus.addListener(ModTraps::creativeTabs);
    }

    /**
     * The dispenser registrations go through enqueueWork so that they run on the main thread, not
     * during the parallel common-setup phase.
     */
    private static void commonSetup(FMLCommonSetupEvent e) {
        e.enqueueWork(() -> {
            // Dispensers fire nets as thrown net projectiles.
            for (NetType n : NetType.values())
                DispenserBlock.m_52672_(net(n), new AbstractProjectileDispenseBehavior() {
                    // Each net item gets its own anonymous behaviour, which spawns a NetProjectile
                    // at the dispense position.
                    @Override
                    protected Projectile m_6895_(Level level, Position pos,
                            ItemStack stack) {
                        var p = new NetProjectile(level, pos.m_7096_(), pos.m_7098_(), pos.m_7094_());
                        p.m_37446_(stack.m_255036_(1));
                        return p;
                    }

                    // Only the net behaviour overrides m_7104_; the capsule behaviour below keeps
                    // the base class value.
                    @Override
                    protected float m_7104_() {
                        return 1.6F;
                    }
                });
            // Dispensers launch the cage capsule.
            DispenserBlock.m_52672_(CAGE_CAPSULE.get(), new AbstractProjectileDispenseBehavior() {
                // Unlike the net behaviour, the capsule is created without being given the
                // dispensed stack.
                @Override protected Projectile m_6895_(Level level, Position pos, ItemStack stack) {
                    return new CageCapsule(level, pos.m_7096_(), pos.m_7098_(), pos.m_7094_());
                }
            });
        });
    }

    /**
     * Called once for every tab being built, so the key checks decide which tabs receive entries.
     */
    private static void creativeTabs(BuildCreativeModeTabContentsEvent e) {
        // Items go in the mod's tab and the combat tab; blocks go in the mod's tab and
        // the functional blocks tab.
        var key = e.getTabKey();
        boolean mml = key.equals(MML_TAB);
        // Nets, the launcher and the capsule go to the mod tab or to the tab named by f_256797_.
        if (mml || key.equals(CreativeModeTabs.f_256797_)) {
            for (NetType n : NetType.values())
                e.accept(NETS.get(n));
            e.accept(NET_LAUNCHER);
            e.accept(CAGE_CAPSULE);
        }
        // Block items go to the mod tab or to the tab named by f_257028_, and are reached through
        // each block's m_5456_().
        if (mml || key.equals(CreativeModeTabs.f_257028_)) {
            for (var b : BLOCK_ITEMS)
                e.m_246326_(b.get().m_5456_());
        }
    }
}
