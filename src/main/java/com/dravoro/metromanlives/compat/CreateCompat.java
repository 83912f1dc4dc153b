/*
 * Holds everything that exists only when Create is loaded: deferred registers for the dynamo
 * block, its item and its block entity type, plus listeners for stress registration and
 * creative-tab placement. register() attaches the registers to the mod bus, hooks the listeners,
 * points Kinetics.source at rpm and starts client setup only on the client. Create's stress system
 * then charges STRESS per RPM for each dynamo.
 */
package com.dravoro.metromanlives.compat;

import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.dravoro.metromanlives.MetroManLives;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the Copper Dynamo when Create is installed, and feeds shaft RPM
 * into {@link Kinetics#source} for the shaft-driven spinner head.
 */
public final class CreateCompat {

    /**
     * All three registers use the metromanlives namespace and are attached to the bus only inside
     * register().
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "metromanlives");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "metromanlives");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "metromanlives");

    /** Stress impact per RPM. */
    static final double STRESS = 4.0;

    public static final RegistryObject<Block> DYNAMO =
            BLOCKS.register("copper_dynamo", () -> new CopperDynamoBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283750_)
                            .m_60913_(3.0f, 6.0f)
                            .m_60918_(SoundType.f_154663_)
                            .m_60999_()
                            .m_60955_()));

    public static final RegistryObject<Item> DYNAMO_ITEM =
            ITEMS.register("copper_dynamo", () -> new BlockItem(
                    DYNAMO.get(), new Item.Properties()));

    /**
     * The factory reads DYNAMO_BE lazily inside the lambda, which works because entities are
     * created only after this type has been registered.
     */
    public static final RegistryObject<BlockEntityType<CopperDynamoBlockEntity>> DYNAMO_BE =
            BLOCK_ENTITIES.register("copper_dynamo", () -> BlockEntityType.Builder.m_155273_(
                    (pos, state) -> new CopperDynamoBlockEntity(CreateCompat.DYNAMO_BE.get(), pos, state),
                    DYNAMO.get()).m_58966_(null));

    private static final ResourceKey<CreativeModeTab> MML_TAB =
            ResourceKey.m_135785_(Registries.f_279569_,
                    new ResourceLocation("metromanlives", "metromanlives"));

    private CreateCompat() { }

    /** Call when Create is present. */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);

        modBus.addListener(CreateCompat::setup);
        modBus.addListener(CreateCompat::creativeTabs);

        // Hands rpm to Kinetics so the spinner head can read shaft speed at a position.
        Kinetics.source = CreateCompat::rpm;

        // The double supplier keeps CreateCompatClient and its client-only classes from loading on
        // a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CreateCompatClient.init(modBus));

        MetroManLives.LOGGER.info("Create found: Copper Dynamo and shaft-driven Spinner Head enabled");
    }

    private static void setup(FMLCommonSetupEvent event) {
        // enqueueWork runs the stress registration on the main thread after parallel setup, and
        // the supplier returns STRESS each time Create asks for it.
        event.enqueueWork(() ->
                BlockStressValues.IMPACTS.register(DYNAMO.get(), () -> STRESS));
    }

    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab gets the dynamo; every other tab event is ignored.
        if (event.getTabKey().equals(MML_TAB)) {
            event.accept(DYNAMO_ITEM);
        }
    }

    /**
     * Fastest |RPM| among the un-stressed Create kinetic blocks touching
     * {@code pos} with a shaft facing it. {@code 0} = no powered shaft.
     */
    private static float rpm(Level level, BlockPos pos) {
        float best = 0f;
        // A neighbour counts only if its block is an IRotate whose shaft points back at pos, its
        // block entity is a KineticBlockEntity, and it is not overstressed. The fastest absolute
        // speed wins, so neighbours at 32 and -64 give 64.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState s = level.m_8055_(n);
            if (s.m_60734_() instanceof IRotate r
                    && r.hasShaftTowards(level, n, s, d.m_122424_())
                    && level.m_7702_(n) instanceof KineticBlockEntity k
                    && !k.isOverStressed()) {
                best = Math.max(best, Math.abs(k.getSpeed()));
            }
        }
        return best;
    }
}
