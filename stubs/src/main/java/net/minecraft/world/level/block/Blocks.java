// Stand-in for Minecraft 1.20.1's Blocks (host): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registers a small set of vanilla blocks in the built-in registry, in declaration order, and
 * binds one block tag in code; Minecraft registers far more blocks and binds its tags from data
 * packs, not in a static block.
 */
public class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60993_().m_60996_().m_280170_()));
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(11)).m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50387_ = register("polished_andesite", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(11)).m_60999_().m_60913_(1.5F, 6.0F)));
    /**
     * A plain Block here, so behaviour from Minecraft's own grass class, such as spreading, is
     * missing; the same holds for the other plain-Block entries whose Minecraft blocks have their
     * own classes.
     */
    public static final Block f_50440_ = register("grass_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(1)).m_60978_(0.6F)));
    public static final Block f_50493_ = register("dirt", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(10)).m_60978_(0.5F)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(10)).m_60978_(0.5F)));
    public static final Block f_50599_ = register("podzol", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(34)).m_60978_(0.5F)));
    public static final Block f_50652_ = register("cobblestone", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(11)).m_60999_().m_60913_(2.0F, 6.0F)));
    public static final Block f_50752_ = register("bedrock", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(11)).m_60913_(-1.0F, 3600000.0F).m_60993_()));
    public static final Block f_49990_ = register("water", new LiquidBlock(() -> Fluids.f_76193_, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(12)).m_278788_().m_60910_().m_60978_(100.0F).m_60993_().m_280170_().m_278166_(PushReaction.DESTROY)));
    public static final Block f_49991_ = register("lava", new LiquidBlock(() -> Fluids.f_76195_, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(4)).m_278788_().m_60910_().m_60978_(100.0F).m_60953_(s -> 15).m_60993_().m_280170_().m_278166_(PushReaction.DESTROY)));
    public static final Block f_49994_ = register("gravel", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(11)).m_60978_(0.6F)));
    /**
     * A plain Block, so it does not slow entities as Minecraft's cobweb does.
     */
    public static final Block f_50033_ = register("cobweb", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(3)).m_60910_().m_60999_().m_60978_(4.0F).m_278166_(PushReaction.DESTROY)));
    public static final Block f_50040_ = register("piston_head", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(11)).m_60978_(1.5F).m_60993_().m_278166_(PushReaction.BLOCK)));
    public static final Block f_50050_ = register("cyan_wool", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(23)).m_60978_(0.8F).m_60918_(SoundType.f_56745_).m_278183_()));
    public static final Block f_50052_ = register("blue_wool", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(25)).m_60978_(0.8F).m_60918_(SoundType.f_56745_).m_278183_()));
    public static final Block f_50058_ = register("glass", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.3F).m_60918_(SoundType.f_56744_).m_60955_()));
    public static final Block f_50080_ = register("obsidian", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(29)).m_60999_().m_60913_(50.0F, 1200.0F)));
    public static final Block f_50083_ = register("fire", new FireBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(4)).m_280170_().m_60910_().m_60966_().m_60953_(s -> 15).m_60993_().m_278166_(PushReaction.DESTROY)));
    public static final Block f_50087_ = register("chest", new ChestBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(13)).m_60978_(2.5F).m_278183_()));
    public static final Block f_50061_ = register("dispenser", new DispenserBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(11)).m_60999_().m_60978_(3.5F)));
    public static final Block f_50330_ = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(4)).m_60999_().m_60913_(5.0F, 6.0F)));
    /**
     * The flowers are plain Blocks with no survival check, unlike Minecraft's flower class.
     */
    public static final Block f_50111_ = register("dandelion", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(7)).m_60910_().m_60966_().m_278166_(PushReaction.DESTROY)));
    public static final Block f_50112_ = register("poppy", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(7)).m_60910_().m_60966_().m_278166_(PushReaction.DESTROY)));
    public static final Block f_50115_ = register("azure_bluet", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(7)).m_60910_().m_60966_().m_278166_(PushReaction.DESTROY)));
    public static final Block f_50116_ = register("red_tulip", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(7)).m_60910_().m_60966_().m_278166_(PushReaction.DESTROY)));
    public static final Block f_50120_ = register("oxeye_daisy", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(7)).m_60910_().m_60966_().m_278166_(PushReaction.DESTROY)));
    public static final Block f_50121_ = register("cornflower", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(7)).m_60910_().m_60966_().m_278166_(PushReaction.DESTROY)));
    public static final Block f_50125_ = register("snow", new SnowLayerBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(8)).m_280170_().m_60978_(0.1F).m_60999_()));
    /**
     * A plain Block that never melts, unlike Minecraft's ice.
     */
    public static final Block f_50126_ = register("ice", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(5)).m_60911_(0.98F).m_60978_(0.5F).m_60955_()));
    public static final Block f_50127_ = register("snow_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(8)).m_60999_().m_60978_(0.2F)));
    public static final Block f_50137_ = register("basalt", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(29)).m_60999_().m_60913_(1.25F, 4.2F)));
    public static final Block f_152597_ = register("smooth_basalt", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(29)).m_60999_().m_60913_(1.25F, 4.2F)));
    public static final Block f_50183_ = register("iron_bars", new IronBarsBlock(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F).m_60955_()));
    public static final Block f_50184_ = register("chain", new ChainBlock(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F).m_60955_()));
    public static final Block f_50195_ = register("mycelium", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(24)).m_60978_(0.6F)));
    public static final Block f_50376_ = register("iron_trapdoor", new TrapDoorBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(6)).m_60999_().m_60978_(5.0F).m_60955_()));
    /**
     * A plain Block that does no damage to entities standing on it, unlike Minecraft's.
     */
    public static final Block f_50450_ = register("magma_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(35)).m_60999_().m_60953_(s -> 3).m_60978_(0.5F)));
    public static final Block f_50730_ = register("blackstone", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(29)).m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block f_152480_ = register("light", new LightBlock(BlockBehaviour.Properties.m_284310_().m_280170_().m_60913_(-1.0F, 3600000.8F).m_60993_().m_60955_().m_60953_(s -> s.m_61143_(LightBlock.f_153657_))));
    public static final Block f_152481_ = register("dirt_path", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(10)).m_60978_(0.65F)));
    public static final Block f_152496_ = register("tuff", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(43)).m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block f_152498_ = register("tinted_glass", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(24)).m_60978_(0.3F).m_60918_(SoundType.f_56744_).m_60955_()));
    public static final Block f_152544_ = register("moss_block", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(27)).m_60978_(0.1F).m_278166_(PushReaction.DESTROY)));
    public static final Block f_152549_ = register("rooted_dirt", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(10)).m_60978_(0.5F)));
    public static final Block f_152551_ = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(59)).m_60999_().m_60913_(3.5F, 6.0F)));
    public static final Block f_152587_ = register("lightning_rod", new LightningRodBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(15)).m_60999_().m_60913_(3.0F, 6.0F).m_60918_(SoundType.f_154663_).m_60955_()));
    /**
     * A plain Block with no block entity and no ringing, unlike Minecraft's bell.
     */
    public static final Block f_50680_ = register("bell", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(30)).m_60999_().m_60978_(5.0F).m_60955_()));
    public static final Block f_220864_ = register("mud", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.m_284175_(43)).m_60978_(0.5F)));
    /**
     * These entries are registered with their field names as registry paths, which are not the ids
     * Minecraft uses.
     */
    public static final Block f_50204_ = register("f_50204_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50222_ = register("f_50222_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50269_ = register("f_50269_", new StairBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50282_ = register("f_50282_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50283_ = register("f_50283_", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50284_ = register("f_50284_", new StairBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50333_ = register("f_50333_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50350_ = register("f_50350_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.1F)));
    public static final Block f_50470_ = register("f_50470_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50472_ = register("f_50472_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50489_ = register("f_50489_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50650_ = register("f_50650_", new SlabBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50681_ = register("f_50681_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50711_ = register("f_50711_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50714_ = register("f_50714_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50734_ = register("f_50734_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));

    static {
        // Tag membership is added by editing each block's registry holder, and a block not found
        // in the registry is skipped.
        bindTag(BlockTags.f_144274_, f_50493_, f_50440_, f_50599_, f_50546_, f_50195_, f_152549_, f_152544_, f_220864_);
    }

    private static void bindTag(TagKey<Block> tag, Block... blocks) {
        for (Block b : blocks) {
            BuiltInRegistries.f_256975_.m_7854_(b).flatMap(BuiltInRegistries.f_256975_::m_203636_).ifPresent(ref -> {
                List<TagKey<Block>> tags = new ArrayList<>(ref.m_203616_().toList());
                if (!tags.contains(tag)) tags.add(tag);
                ref.m_205769_(tags);
            });
        }
    }

    private static Block register(String name, Block block) {
        return Registry.m_122961_(BuiltInRegistries.f_256975_, new ResourceLocation("minecraft", name), block);
    }
}
