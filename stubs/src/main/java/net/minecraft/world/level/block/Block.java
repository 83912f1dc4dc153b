// Stand-in for Minecraft 1.20.1's Block (host): only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A base block that builds its state definition, records each state in a static id table with the
 * first air state at id 0, and supplies shape tests, drop helpers and Forge defaults, some of them
 * simpler than Minecraft's and Forge's.
 */
public class Block extends BlockBehaviour implements ItemLike {
    private static final List<BlockState> STATE_BY_ID = new ArrayList<>(java.util.Collections.singletonList(null));
    private static final Map<BlockState, Integer> ID_BY_STATE = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultBlockState;
    private String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.m_7926_(builder);
        this.f_49792_ = builder.m_61101_(Block::m_49966_, BlockState::new);
        this.m_49959_(this.f_49792_.m_61090_());
        synchronized (STATE_BY_ID) {
            for (BlockState s : this.f_49792_.m_61056_()) {
                if (this instanceof AirBlock && STATE_BY_ID.get(0) == null) {
                    ID_BY_STATE.put(s, 0);
                    STATE_BY_ID.set(0, s);
                    continue;
                }
                ID_BY_STATE.put(s, STATE_BY_ID.size());
                STATE_BY_ID.add(s);
            }
        }
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }

    protected final void m_49959_(BlockState state) { this.defaultBlockState = state; }

    public final BlockState m_49966_() { return defaultBlockState; }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) { return this.m_49966_(); }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}

    /**
     * Only drops loot; Minecraft also awards the block-mined statistic and adds food exhaustion to
     * the player.
     */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        m_49881_(state, level, pos, blockEntity, player, tool);
    }


    public void m_7592_(Level level, BlockPos pos, Explosion explosion) {}

    public boolean m_6903_(Explosion explosion) { return true; }

    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {}

    public boolean m_6724_(BlockState state) { return this.f_60445_; }

    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return !state.m_60804_(level, pos); }

    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {}

    public float m_7325_() { return this.f_60444_; }

    public float m_155943_() { return this.destroyTime(); }

    public SoundType m_49962_(BlockState state) { return this.f_60446_; }

    public String m_7705_() {
        if (descriptionId == null) {
            net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
            descriptionId = id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public MutableComponent m_49954_() { return Component.m_237115_(this.m_7705_()); }

    @Override
    public Item m_5456_() {
        return Item.m_41439_(this);
    }

    public void m_213646_(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropXp) {}

    // Forge's IForgeBlock members.
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return m_49962_(state);
    }

    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) {
        return new ItemStack(this);
    }

    /**
     * Fixed at 0 in this stub, as is the spread speed below; Forge reads both from the fire
     * block's burn and ignite odds.
     */
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return 0; }

    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return 0; }

    public void onCaughtFire(BlockState state, Level level, BlockPos pos, @Nullable Direction face, @Nullable LivingEntity igniter) {}

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public static int m_49956_(@Nullable BlockState state) {
        if (state == null) return 0;
        Integer id;
        synchronized (STATE_BY_ID) {
            id = ID_BY_STATE.get(state);
        }
        return id == null ? -1 : id;
    }

    public static BlockState m_49803_(int id) {
        BlockState s;
        synchronized (STATE_BY_ID) {
            s = id >= 0 && id < STATE_BY_ID.size() ? STATE_BY_ID.get(id) : null;
        }
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    /**
     * True when any single box covers the unit cube; a shape built from several boxes that
     * together fill the cube gives false here but true in Minecraft.
     */
    public static boolean m_49916_(VoxelShape shape) {
        for (AABB b : shape.m_83299_()) {
            if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) return true;
        }
        return false;
    }

    /**
     * Needs one box that covers the whole face, where Minecraft tests the combined face shape.
     */
    public static boolean m_49918_(VoxelShape shape, Direction face) {
        for (AABB b : shape.m_83299_()) {
            boolean covers = switch (face.m_122434_()) {
                case X -> b.f_82289_ <= 0 && b.f_82292_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
                case Y -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
                case Z -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82289_ <= 0 && b.f_82292_ >= 1;
            };
            if (!covers) continue;
            double edge = face.m_122421_() == Direction.AxisDirection.POSITIVE ? b.m_82374_(face.m_122434_()) : b.m_82340_(face.m_122434_());
            if (face.m_122421_() == Direction.AxisDirection.POSITIVE ? edge >= 1 : edge <= 0) return true;
        }
        return false;
    }

    /**
     * Reads the collision shape, where Minecraft uses the block support shape.
     */
    public static boolean m_49863_(LevelReader level, BlockPos pos, Direction face) {
        BlockState state = level.m_8055_(pos);
        VoxelShape shape = state.m_60812_(level, pos);
        for (AABB b : shape.m_83299_()) {
            boolean center = b.f_82288_ <= 0.4375 && b.f_82291_ >= 0.5625 && b.f_82290_ <= 0.4375 && b.f_82293_ >= 0.5625
                    && b.f_82289_ <= 0.4375 && b.f_82292_ >= 0.5625;
            if (face.m_122434_() == Direction.Axis.Y) {
                center = b.f_82288_ <= 0.4375 && b.f_82291_ >= 0.5625 && b.f_82290_ <= 0.4375 && b.f_82293_ >= 0.5625
                        && (face == Direction.UP ? b.f_82292_ >= 1 : b.f_82289_ <= 0);
            }
            if (center) return true;
        }
        return false;
    }

    public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState out = state;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            out = out.m_60728_(d, level.m_8055_(n), level, pos, n);
        }
        return out;
    }

    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        LootParams.Builder params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, net.minecraft.world.phys.Vec3.m_82512_(pos))
                .m_287286_(LootContextParams.f_81463_, tool)
                .m_287286_(LootContextParams.f_81461_, state)
                .m_287289_(LootContextParams.f_81455_, entity)
                .m_287289_(LootContextParams.f_81462_, blockEntity);
        return state.m_60734_().m_49635_(state, params);
    }

    public static void m_49950_(BlockState state, Level level, BlockPos pos) {
        BlockEntity be = state.m_155947_() ? level.m_7702_(pos) : null;
        m_49881_(state, level, pos, be, null, ItemStack.f_41583_);
    }

    public static void m_49881_(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel sl) {
            for (ItemStack s : m_49874_(state, sl, pos, blockEntity, entity, tool)) m_49840_(level, pos, s);
            state.m_222967_(sl, pos, tool, true);
        }
    }

    /**
     * Does not check the tile-drops game rule that Minecraft's version consults.
     */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_()) return;
        double x = pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        double y = pos.m_123342_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5 - 0.125;
        double z = pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.m_32060_();
        level.m_7967_(item);
    }


    @Override
    public String toString() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
