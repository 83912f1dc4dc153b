// Stand-in for Minecraft 1.20.1's BlockBehaviour (host): only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties f_60439_;
    protected final boolean f_60443_;
    protected final float f_60444_;
    protected final boolean f_60445_;
    protected final SoundType f_60446_;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
        this.f_60444_ = properties.explosionResistance;
        this.f_60445_ = properties.isRandomlyTicking;
        this.f_60446_ = properties.soundType;
    }

    protected float destroyTime() { return f_60439_.destroyTime; }

    protected boolean hasNoDrops() { return f_60439_.noDrops; }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {}

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {}

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {}

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        this.m_213897_(state, level, pos, random);
    }

    public void m_5581_(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {}

    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.f_60443_ ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }

    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.m_60804_(level, pos)) return 15;
        // Minecraft returns 0 here only when skylight passes down through the block (no full shape
        // and no fluid), else 1; this stub keys on the occlusion flag instead.
        return f_60439_.canOcclude ? 0 : 1;
    }

    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60838_(level, pos) ? 0.2F : 1.0F;
    }

    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float speed = state.m_60800_(level, pos);
        if (speed < 0.0F) return 0.0F;
        // Ignores the player: Minecraft divides the player's dig speed by the hardness and then by
        // 30 with the correct tool or 100 without, and returns 0 only for hardness -1.
        return speed == 0.0F ? 1.0F : 1.0F / speed / 30.0F;
    }

    public boolean m_7278_(BlockState state) { return false; }

    public int m_6782_(BlockState state, Level level, BlockPos pos) { return 0; }

    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }

    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }

    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        return f_60439_.replaceable && (context.m_43722_().m_41619_() || !context.m_43722_().m_150930_(this.m_5456_()));
    }

    public java.util.List<ItemStack> m_49635_(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        if (this.f_60439_.noDrops || state.m_60795_()) return out;
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey((Block) this);
        if (id != null) {
            net.minecraft.world.level.storage.loot.LootTable table = params.m_287258_().m_7654_().m_278653_()
                    .m_278676_(new net.minecraft.resources.ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()));
            if (table != net.minecraft.world.level.storage.loot.LootTable.f_79105_) {
                params.m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81461_, state);
                return table.m_287195_(params.m_287235_(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81421_));
            }
        }
        // Falls back to one stack of the block's own item when no table is found; in Minecraft a
        // missing table is the empty table and the block drops nothing.
        net.minecraft.world.item.Item item = this.m_5456_();
        if (item != net.minecraft.world.item.Items.f_41852_) out.add(new ItemStack(item));
        return out;
    }

    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) { return null; }

    public abstract net.minecraft.world.item.Item m_5456_();

    public static class Properties {
        MapColor mapColor = MapColor.f_283808_;
        boolean hasCollision = true;
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        boolean canOcclude = true;
        boolean isAir;
        boolean ignitedByLava;
        boolean liquid;
        boolean forceSolidOff;
        boolean forceSolidOn;
        boolean replaceable;
        boolean noDrops;
        boolean spawnParticlesOnBreak = true;
        PushReaction pushReaction = PushReaction.NORMAL;
        StateArgumentPredicate<EntityType<?>> isValidSpawn = (s, l, p, t) -> s.m_60783_(l, p, Direction.UP) && s.m_60791_() < 14;
        StatePredicate isRedstoneConductor = (s, l, p) -> s.m_60838_(l, p);
        StatePredicate isSuffocating = (s, l, p) -> s.m_280296_() && s.m_60838_(l, p);
        StatePredicate isViewBlocking = (s, l, p) -> s.m_280296_() && s.m_60838_(l, p);

        private Properties() {}

        public static BlockBehaviour.Properties m_284310_() { return new BlockBehaviour.Properties(); }

        public BlockBehaviour.Properties m_284180_(MapColor color) { this.mapColor = color; return this; }

        public BlockBehaviour.Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }

        public BlockBehaviour.Properties m_60955_() { this.canOcclude = false; return this; }

        public BlockBehaviour.Properties m_60911_(float friction) { this.friction = friction; return this; }

        public BlockBehaviour.Properties m_60918_(SoundType sound) { this.soundType = sound; return this; }

        public BlockBehaviour.Properties m_60953_(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }

        public BlockBehaviour.Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public BlockBehaviour.Properties m_60966_() { return m_60978_(0.0F); }

        public BlockBehaviour.Properties m_60978_(float strength) { return m_60913_(strength, strength); }

        public BlockBehaviour.Properties m_60993_() { this.noDrops = true; return this; }

        public BlockBehaviour.Properties m_60996_() { this.isAir = true; return this; }

        public BlockBehaviour.Properties m_60999_() { this.requiresCorrectToolForDrops = true; return this; }

        public BlockBehaviour.Properties m_278166_(PushReaction reaction) { this.pushReaction = reaction; return this; }

        public BlockBehaviour.Properties m_278183_() { this.ignitedByLava = true; return this; }

        public BlockBehaviour.Properties m_278788_() { this.liquid = true; return this; }

        public BlockBehaviour.Properties m_280170_() { this.replaceable = true; return this; }

        public BlockBehaviour.Properties m_222994_() { this.spawnParticlesOnBreak = false; return this; }

        public BlockBehaviour.Properties m_60922_(StateArgumentPredicate<EntityType<?>> predicate) { this.isValidSpawn = predicate; return this; }

        public BlockBehaviour.Properties m_60924_(StatePredicate predicate) { this.isRedstoneConductor = predicate; return this; }

        public BlockBehaviour.Properties m_60960_(StatePredicate predicate) { this.isSuffocating = predicate; return this; }

        public BlockBehaviour.Properties m_60971_(StatePredicate predicate) { this.isViewBlocking = predicate; return this; }
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean m_61030_(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState m_7160_();

        public Block m_60734_() { return this.f_61112_; }

        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return this.f_61112_.m_6227_(m_7160_(), level, hit.m_82425_(), player, hand, hit);
        }

        public void m_60686_(Level level, BlockPos pos, Player player) {
            this.f_61112_.m_6256_(m_7160_(), level, pos, player);
        }

        public boolean m_60713_(Block block) { return this.f_61112_ == block; }

        public boolean m_204336_(TagKey<Block> tag) { return net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_263177_(this.f_61112_).m_203656_(tag); }

        public boolean m_60795_() { return this.f_61112_.f_60439_.isAir; }

        public boolean m_155947_() { return this.f_61112_ instanceof net.minecraft.world.level.block.EntityBlock; }

        public boolean m_247087_() { return this.f_61112_.f_60439_.replaceable; }

        public boolean m_60629_(BlockPlaceContext context) { return this.f_61112_.m_6864_(m_7160_(), context); }

        public boolean m_278721_() { return this.f_61112_.f_60439_.liquid; }

        public boolean m_280296_() {
            Block b = this.f_61112_;
            return b != net.minecraft.world.level.block.Blocks.f_50033_ && !b.f_60439_.isAir && !b.f_60439_.liquid && m_280555_();
        }

        public boolean m_280555_() {
            Properties p = this.f_61112_.f_60439_;
            if (p.forceSolidOn) return true;
            if (p.forceSolidOff || p.isAir || p.liquid || !p.hasCollision) return false;
            VoxelShape shape = m_60812_(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
            if (shape.m_83281_()) return false;
            AABB b = shape.m_83215_();
            // Multiplies the three box sizes, while Minecraft compares their average: a full-width
            // box half a block tall averages about 0.83 and counts as solid there, but its product
            // 0.5 fails here.
            return b.m_82362_() * b.m_82376_() * b.m_82385_() >= 0.7291666666666666 || b.m_82376_() >= 1.0;
        }

        public int m_60791_() { return this.f_61112_.f_60439_.lightEmission.applyAsInt(m_7160_()); }

        public MapColor m_284242_(BlockGetter level, BlockPos pos) { return this.f_61112_.f_60439_.mapColor; }

        public SoundType m_60827_() { return this.f_61112_.m_49962_(m_7160_()); }

        public FluidState m_60819_() { return this.f_61112_.m_5888_(m_7160_()); }

        public RenderShape m_60799_() { return this.f_61112_.m_7514_(m_7160_()); }

        public float m_60800_(BlockGetter level, BlockPos pos) { return this.f_61112_.f_60439_.destroyTime; }

        public float m_60625_(Player player, BlockGetter level, BlockPos pos) { return this.f_61112_.m_5880_(m_7160_(), player, level, pos); }

        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }

        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return this.f_61112_.m_5940_(m_7160_(), level, pos, context);
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }

        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return this.f_61112_.m_5939_(m_7160_(), level, pos, context);
        }

        public boolean m_60838_(BlockGetter level, BlockPos pos) { return Block.m_49916_(m_60812_(level, pos)); }

        public boolean m_60804_(BlockGetter level, BlockPos pos) {
            return this.f_61112_.f_60439_.canOcclude && Block.m_49916_(m_60808_(level, pos));
        }

        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
            return Block.m_49918_(m_60812_(level, pos), face);
        }

        public boolean m_60710_(LevelReader level, BlockPos pos) { return this.f_61112_.m_7898_(m_7160_(), level, pos); }

        public BlockState m_60717_(Rotation rotation) { return this.f_61112_.m_6843_(m_7160_(), rotation); }

        public BlockState m_60728_(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return this.f_61112_.m_7417_(m_7160_(), direction, neighborState, level, pos, neighborPos);
        }

        public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean moving) {
            this.f_61112_.m_6807_(m_7160_(), level, pos, oldState, moving);
        }

        public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moving) {
            this.f_61112_.m_6810_(m_7160_(), level, pos, newState, moving);
        }

        public void m_60690_(Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
            this.f_61112_.m_6861_(m_7160_(), level, pos, block, fromPos, moving);
        }

        public void m_60682_(Level level, BlockPos pos, Entity entity) { this.f_61112_.m_7892_(m_7160_(), level, pos, entity); }

        public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) { this.f_61112_.m_213897_(m_7160_(), level, pos, random); }

        public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { this.f_61112_.m_213898_(m_7160_(), level, pos, random); }

        public boolean m_60823_() { return this.f_61112_.m_6724_(m_7160_()); }

        public void m_60669_(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
            this.f_61112_.m_5581_(level, state, hit, projectile);
        }

        public int m_60746_(BlockGetter level, BlockPos pos, Direction direction) {
            return this.f_61112_.m_6378_(m_7160_(), level, pos, direction);
        }

        public MenuProvider m_60750_(Level level, BlockPos pos) { return this.f_61112_.m_7246_(m_7160_(), level, pos); }

        public void m_222967_(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropXp) {
            this.f_61112_.m_213646_(m_7160_(), level, pos, tool, dropXp);
        }
    }
}
