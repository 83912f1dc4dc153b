// Stand-in for Jade's runtime (host): keeps a plug-in's registrations and asks its providers for a tooltip.
package snownee.jade.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import snownee.jade.api.Accessor;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.callback.JadeRayTraceCallback;
import snownee.jade.api.config.IPluginConfig;

public class JadeHost implements IWailaCommonRegistration, IWailaClientRegistration {

    public final List<Map.Entry<IServerDataProvider<BlockAccessor>, Class<? extends BlockEntity>>> blockData = new ArrayList<>();
    public final List<Map.Entry<IBlockComponentProvider, Class<? extends Block>>> blockComponents = new ArrayList<>();
    public final List<Map.Entry<IEntityComponentProvider, Class<? extends Entity>>> entityComponents = new ArrayList<>();
    public final List<JadeRayTraceCallback> rayTraceCallbacks = new ArrayList<>();
    private final IPluginConfig config = new IPluginConfig() {};

    public void load(IWailaPlugin plugin) {
        plugin.register(this);
        plugin.registerClient(this);
    }

    /** The tooltip lines for the block at pos, as the player looking at it would see them. */
    public List<Component> blockTooltip(Level level, Player player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        Accessor<?> accessor = blockAccessor().level(level).player(player).hit(hit)
                .blockState(level.m_8055_(pos)).blockEntity(() -> level.m_7702_(pos)).build();
        for (JadeRayTraceCallback cb : rayTraceCallbacks) accessor = cb.onRayTrace(hit, accessor, accessor);
        BlockAccessor ba = (BlockAccessor) accessor;
        CompoundTag data = ba.getServerData();
        for (var e : blockData) {
            if (e.getValue().isInstance(ba.getBlockEntity())) e.getKey().appendServerData(data, ba);
        }
        List<Component> lines = new ArrayList<>();
        for (var e : blockComponents) {
            if (e.getValue().isInstance(ba.getBlock())) e.getKey().appendTooltip(lines::add, ba, config);
        }
        return lines;
    }

    /** The tooltip lines for an entity. */
    public List<Component> entityTooltip(Level level, Player player, Entity entity) {
        CompoundTag data = new CompoundTag();
        EntityHitResult hit = new EntityHitResult(entity);
        EntityAccessor ea = new EntityAccessor() {
            public Entity getEntity() { return entity; }
            public Level getLevel() { return level; }
            public Player getPlayer() { return player; }
            public CompoundTag getServerData() { return data; }
            public EntityHitResult getHitResult() { return hit; }
        };
        List<Component> lines = new ArrayList<>();
        for (var e : entityComponents) {
            if (e.getValue().isInstance(entity)) e.getKey().appendTooltip(lines::add, ea, config);
        }
        return lines;
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> type) {
        blockData.add(Map.entry(provider, type));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> type) {
        blockComponents.add(Map.entry(provider, type));
    }

    @Override
    public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> type) {
        entityComponents.add(Map.entry(provider, type));
    }

    @Override
    public void addRayTraceCallback(JadeRayTraceCallback callback) {
        rayTraceCallbacks.add(callback);
    }

    @Override
    public BlockAccessor.Builder blockAccessor() {
        return new BlockAccessor.Builder() {
            Level level;
            Player player;
            CompoundTag data = new CompoundTag();
            BlockHitResult hit;
            BlockState state;
            Supplier<BlockEntity> be = () -> null;

            public BlockAccessor.Builder level(Level l) { level = l; return this; }
            public BlockAccessor.Builder player(Player p) { player = p; return this; }
            public BlockAccessor.Builder serverData(CompoundTag d) { data = d; return this; }
            public BlockAccessor.Builder hit(BlockHitResult h) { hit = h; return this; }
            public BlockAccessor.Builder blockState(BlockState s) { state = s; return this; }
            public BlockAccessor.Builder blockEntity(Supplier<BlockEntity> b) { be = b; return this; }

            public BlockAccessor.Builder from(BlockAccessor a) {
                level = a.getLevel(); player = a.getPlayer(); data = a.getServerData(); hit = a.getHitResult();
                state = a.getBlockState(); BlockEntity b = a.getBlockEntity(); be = () -> b;
                return this;
            }

            public BlockAccessor build() {
                Level l = level; Player p = player; CompoundTag d = data; BlockHitResult h = hit; BlockState s = state;
                BlockEntity b = be.get();
                return new BlockAccessor() {
                    public Block getBlock() { return s.m_60734_(); }
                    public BlockState getBlockState() { return s; }
                    public BlockEntity getBlockEntity() { return b; }
                    public BlockPos getPosition() { return h.m_82425_(); }
                    public Level getLevel() { return l; }
                    public Player getPlayer() { return p; }
                    public CompoundTag getServerData() { return d; }
                    public BlockHitResult getHitResult() { return h; }
                };
            }
        };
    }
}
