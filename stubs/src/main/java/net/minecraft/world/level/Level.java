// Stand-in for Minecraft 1.20.1's Level (host): only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.m_135788_(new net.minecraft.resources.ResourceLocation("dimension"));
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION, new net.minecraft.resources.ResourceLocation("overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules = new GameRules();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
    private final List<TickingBlockEntity> pendingBlockEntityTickers = new ArrayList<>();
    private final Map<BlockEntity, TickingBlockEntity> tickerByBlockEntity = new java.util.IdentityHashMap<>();
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>();
    private final ChunkSource chunkSource = new ChunkSource() {
        @Override
        public BlockGetter m_7653_() { return Level.this; }
    };
    private DamageSources damageSources;
    private long gameTime;
    private long dayTime;
    private long tickSequence;
    private float rainLevel;
    private float thunderLevel;
    /**
     * Difficulty is fixed at NORMAL here; Minecraft reads it from the level's saved data.
     */
    private final Difficulty difficulty = Difficulty.NORMAL;
    private boolean tickingBlockEntities;
    private int neighborUpdateDepth;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.f_46443_ = isClientSide;
    }

    // ---- identity, time, rules ----

    public ResourceKey<Level> m_46472_() { return dimension; }

    @Override
    public DimensionType m_6042_() { return dimensionType; }

    @Override
    public boolean m_5776_() { return f_46443_; }

    @Override
    public RandomSource m_213780_() { return f_46441_; }

    public GameRules m_46469_() { return gameRules; }

    public long m_46467_() { return gameTime; }

    public long m_46468_() { return dayTime; }

    public void setDayTime(long time) { this.dayTime = time; }

    public float m_46490_(float partialTick) {
        double d = (dayTime % 24000L) / 24000.0 - 0.25;
        d = d - Math.floor(d);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) ((d * 2.0 + e) / 3.0);
    }

    public abstract net.minecraft.world.scores.Scoreboard m_6188_();

    /**
     * Day is judged from the day time alone here; Minecraft's isDay checks the sky darkening it
     * works out each tick.
     */
    public boolean m_46461_() { return !dimensionType.f_63856_() && (dayTime % 24000L) < 12300L; }

    public void m_46734_(float level) { this.rainLevel = Math.max(0.0F, Math.min(1.0F, level)); }

    /**
     * The partial tick is ignored here, where Minecraft interpolates both thunder and rain levels
     * from their previous-tick values.
     */
    public float m_46661_(float partialTick) { return thunderLevel * rainLevel; }

    public void m_46707_(float level) { this.thunderLevel = Math.max(0.0F, Math.min(1.0F, level)); }

    public boolean m_46471_() { return rainLevel > 0.2F; }

    public boolean m_46470_() { return dimensionType.f_223549_() && !dimensionType.f_63856_() && m_46661_(1.0F) > 0.9F; }

    /**
     * Unlike Minecraft, the biome's precipitation is not checked, so snowy or dry biomes count as
     * raining too.
     */
    public boolean m_46758_(BlockPos pos) {
        return m_46471_() && m_45527_(pos) && m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) <= pos.m_123342_();
    }

    @Override
    public Difficulty m_46791_() { return difficulty; }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        // Chunk inhabited time and moon brightness, which Minecraft passes here, are fixed at zero
        // and full.
        return new DifficultyInstance(this.m_46791_(), this.m_46468_(), 0L, 1.0F);
    }

    @Nullable
    @Override
    public MinecraftServer m_7654_() { return null; }

    public RegistryAccess m_9598_() { return RegistryAccess.m_206197_(BuiltInRegistries.f_257047_); }

    @Override
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry) {
        return this.m_9598_().<T>m_175515_(registry).m_255303_();
    }

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(this.m_9598_());
        return damageSources;
    }

    public abstract RecipeManager m_7465_();

    @Override
    public WorldBorder m_6857_() { return worldBorder; }

    public boolean m_7966_(Player player, BlockPos pos) { return true; }

    // ---- height and chunks ----

    @Override
    public int m_141928_() { return dimensionType.f_156648_(); }

    @Override
    public int m_141937_() { return dimensionType.f_156647_(); }

    public boolean m_46739_(BlockPos pos) {
        return !this.m_151562_(pos) && pos.m_123341_() >= -30000000 && pos.m_123343_() >= -30000000
                && pos.m_123341_() < 30000000 && pos.m_123343_() < 30000000;
    }

    public boolean m_46749_(BlockPos pos) { return this.m_46739_(pos); }

    /**
     * Every chunk counts as loaded; m_6325_ creates a missing one on first access rather than
     * loading or generating it.
     */
    @Override
    public boolean m_7232_(int chunkX, int chunkZ) { return true; }

    @Override
    public ChunkSource m_7726_() { return chunkSource; }

    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        synchronized (chunks) {
            return chunks.computeIfAbsent(ChunkPos.m_45589_(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
        }
    }

    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return m_6325_(x >> 4, z >> 4).m_5885_(type, x & 15, z & 15) + 1;
    }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Outside the build height this stub gives plain air, where Minecraft gives void air.
        if (this.m_151562_(pos)) return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        return m_46745_(pos).m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    public boolean m_46597_(BlockPos pos, BlockState state) { return this.m_7731_(pos, state, 3); }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return this.m_6933_(pos, state, flags, 512); }

    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!this.m_46739_(pos)) return false;
        pos = pos.m_7949_();
        LevelChunk chunk = m_46745_(pos);
        BlockState old = chunk.m_6978_(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        BlockState now = this.m_8055_(pos);
        if (now == state) {
            // Client updates go out whenever the state changed, whatever flag 2 says; Minecraft
            // only sends them when that flag is set.
            if (old != now) this.m_7260_(pos, old, now, flags);
            if ((flags & 1) != 0) this.m_46672_(pos, old.m_60734_());
            if ((flags & 16) == 0 && recursionLeft > 0) {
                int f = flags & -34;
                updateNeighbourShapes(now, pos, f, recursionLeft - 1);
            }
            this.m_6559_(pos, old, now);
        }
        return true;
    }

    public void m_6559_(BlockPos pos, BlockState old, BlockState now) {}

    private void updateNeighbourShapes(BlockState state, BlockPos pos, int flags, int recursionLeft) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState neighbour = this.m_8055_(n);
            BlockState updated = neighbour.m_60728_(d.m_122424_(), state, this, n, pos);
            if (updated != neighbour) {
                if (updated.m_60795_()) {
                    if (!this.f_46443_) this.m_7740_(n, (flags & 32) == 0, null, recursionLeft);
                } else {
                    this.m_6933_(n, updated, flags & -33, recursionLeft);
                }
            }
        }
    }

    public void m_46672_(BlockPos pos, Block block) {
        // Neighbour updates run recursively and stop past a nesting depth of 512; Minecraft queues
        // them through its neighbour updater instead.
        if (neighborUpdateDepth > 512) return;
        neighborUpdateDepth++;
        try {
            for (Direction d : Direction.values()) this.m_46586_(pos.m_121945_(d), block, pos);
        } finally {
            neighborUpdateDepth--;
        }
    }

    public void m_46586_(BlockPos pos, Block block, BlockPos fromPos) {
        if (this.f_46443_) return;
        this.m_8055_(pos).m_60690_(this, pos, block, fromPos, false);
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) {
        FluidState fluid = this.m_6425_(pos);
        return this.m_7731_(pos, fluid.m_76188_(), 3 | (moving ? 64 : 0));
    }

    @Override
    public boolean m_7740_(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = this.m_8055_(pos);
        if (state.m_60795_()) return false;
        FluidState fluid = this.m_6425_(pos);
        if (!(state.m_60734_() instanceof BaseFireBlock)) this.m_46796_(2001, pos, Block.m_49956_(state));
        if (drop) {
            BlockEntity be = state.m_155947_() ? this.m_7702_(pos) : null;
            Block.m_49881_(state, this, pos, be, breaker, ItemStack.f_41583_);
        }
        return this.m_6933_(pos, fluid.m_76188_(), 3, recursionLeft);
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void m_6801_(int breakerId, BlockPos pos, int progress) {}

    public void m_7696_(BlockPos pos, Block block, int id, int param) {
        // The event goes straight to the block entity, without the block's own triggerEvent that
        // Minecraft calls, so blocks that handle events themselves get nothing.
        BlockState state = this.m_8055_(pos);
        if (state.m_60713_(block)) {
            BlockEntity be = this.m_7702_(pos);
            if (be != null) be.m_7531_(id, param);
        }
    }

    public boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            if (this.m_8055_(n).m_60746_(this, n, d) > 0) return true;
        }
        return false;
    }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        // Each call queues a tick, even for a position and block already pending; Minecraft drops
        // such a duplicate.
        synchronized (scheduledTicks) {
            scheduledTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay, tickSequence++));
        }
    }

    // ---- block entities ----

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        // No thread check is made; Minecraft's server level returns null when asked from a thread
        // other than its own.
        if (this.m_151562_(pos)) return null;
        LevelChunk chunk = m_46745_(pos);
        BlockEntity be = chunk.m_62954_().get(pos);
        if (be == null) {
            BlockState state = chunk.m_8055_(pos);
            if (state.m_155947_() && state.m_60734_() instanceof EntityBlock eb) {
                be = eb.m_142194_(pos.m_7949_(), state);
                if (be != null) this.m_151523_(be);
            }
        }
        return be == null || be.m_58901_() ? null : be;
    }

    public void m_151523_(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        if (this.m_151562_(pos)) return;
        LevelChunk chunk = m_46745_(pos);
        BlockEntity old = chunk.m_62954_().put(pos, blockEntity);
        if (old != null && old != blockEntity) old.m_7651_();
        blockEntity.m_142339_(this);
        blockEntity.m_6339_();
        updateBlockEntityTicker(blockEntity);
        blockEntity.onLoad();
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity be = m_46745_(pos).m_62954_().remove(pos);
        if (be != null) be.m_7651_();
    }

    public void m_151543_(BlockPos pos) {}

    public void updateBlockEntityTicker(BlockEntity be) {
        BlockState state = be.m_58900_();
        BlockEntityTicker<BlockEntity> ticker = state.m_60734_() instanceof EntityBlock eb ? tickerOf(eb, state, be) : null;
        TickingBlockEntity existing = tickerByBlockEntity.get(be);
        if (existing != null) {
            existing.ticker = ticker;
            return;
        }
        if (ticker == null) return;
        TickingBlockEntity t = new TickingBlockEntity(be, ticker);
        tickerByBlockEntity.put(be, t);
        if (tickingBlockEntities) pendingBlockEntityTickers.add(t);
        else blockEntityTickers.add(t);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> BlockEntityTicker<BlockEntity> tickerOf(EntityBlock eb, BlockState state, BlockEntity be) {
        return (BlockEntityTicker<BlockEntity>) (BlockEntityTicker<?>) eb.m_142354_(this, state, be.m_58903_());
    }

    // ---- entities ----

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        synchronized (entities) {
            if (entities.containsKey(entity.m_19879_())) return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        synchronized (entities) {
            entities.put(entity.m_19879_(), entity);
        }
        entity.onAddedToWorld();
        return true;
    }

    @Nullable
    public Entity m_6815_(int id) {
        synchronized (entities) {
            return entities.get(id);
        }
    }

    public List<Entity> allEntities() {
        synchronized (entities) {
            return new ArrayList<>(entities.values());
        }
    }

    @Override
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e instanceof Player p && !p.m_213877_()) out.add(p);
        }
        return out;
    }

    public void m_7605_(Entity entity, byte event) {}

    // ---- explosions ----

    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return this.m_255391_(source, x, y, z, radius, false, interaction);
    }

    public Explosion m_255391_(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK, TNT -> Explosion.BlockInteraction.DESTROY;
            // Minecraft chooses between destroy and destroy-with-decay from its explosion drop
            // decay rules and, with Forge, asks the mob griefing event; this stub uses plain
            // DESTROY and reads only mobGriefing for mobs.
            case MOB -> gameRules.m_46207_(GameRules.f_46132_) ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP;
        };
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, blocks);
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }

    // ---- effects that only show or play: nothing happens in the stand-in ----

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    @Override
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.m_6263_(player, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public void m_6485_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {}

    @Override
    public void m_5898_(@Nullable Player player, int type, BlockPos pos, int data) {}

    @Override
    public void m_142346_(@Nullable Entity entity, GameEvent event, BlockPos pos) {}

    // ---- host machinery: one game tick of this level ----

    public void tickLevel() {
        // Unlike Minecraft's level tick, no weather, fluid ticks or queued block events run here.
        tickTime();
        runScheduledTicks();
        runRandomTicks();
        tickEntities();
        tickBlockEntities();
    }

    /** The level's clock: its game time and day time go up by one. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    private void runScheduledTicks() {
        if (!(this instanceof ServerLevel server)) return;
        List<ScheduledTick> due = new ArrayList<>();
        synchronized (scheduledTicks) {
            while (!scheduledTicks.isEmpty() && scheduledTicks.peek().due <= gameTime) due.add(scheduledTicks.poll());
        }
        for (ScheduledTick t : due) {
            BlockState state = this.m_8055_(t.pos);
            if (state.m_60713_(t.block)) state.m_222963_(server, t.pos, f_46441_);
        }
    }

    private void runRandomTicks() {
        if (!(this instanceof ServerLevel server)) return;
        List<LevelChunk> loaded;
        synchronized (chunks) {
            loaded = new ArrayList<>(chunks.values());
        }
        for (LevelChunk chunk : loaded) {
            for (BlockPos pos : chunk.randomTickingPositions()) {
                // Each listed position gets a 3 in 4096 chance per tick, on average the three
                // picks per 4096-block section that Minecraft makes at its default
                // randomTickSpeed, but that game rule is never read here.
                if (f_46441_.m_188503_(4096) >= 3) continue;
                BlockState state = chunk.m_8055_(pos);
                if (state.m_60823_()) state.m_222972_(server, pos, f_46441_);
            }
        }
    }

    protected void tickEntities() {
        for (Entity e : allEntities()) {
            if (!e.m_213877_() && !e.m_20159_()) tickEntity(e, false); // a passenger ticks with its vehicle
            if (e.m_213877_()) removeEntity(e);
        }
    }

    /** The entity's tick, or a passenger's ride tick, then its passengers' ride ticks. */
    private void tickEntity(Entity e, boolean passenger) {
        e.f_19797_++;
        if (passenger) e.m_6083_();
        else e.m_8119_();
        for (Entity p : e.m_20197_()) {
            if (!p.m_213877_() && p.m_20202_() == e) tickEntity(p, true);
        }
    }

    private void removeEntity(Entity e) {
        boolean removed;
        synchronized (entities) {
            removed = entities.remove(e.m_19879_(), e);
        }
        if (removed) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
            e.onRemovedFromWorld();
        }
    }

    private void tickBlockEntities() {
        tickingBlockEntities = true;
        try {
            Iterator<TickingBlockEntity> it = blockEntityTickers.iterator();
            while (it.hasNext()) {
                TickingBlockEntity t = it.next();
                BlockEntity be = t.blockEntity;
                if (be.m_58901_() || this.m_46745_(be.m_58899_()).m_62954_().get(be.m_58899_()) != be) {
                    it.remove();
                    tickerByBlockEntity.remove(be);
                    continue;
                }
                BlockState state = this.m_8055_(be.m_58899_());
                if (t.ticker != null && be.m_58903_().m_155262_(state)) t.ticker.m_155252_(this, be.m_58899_(), state, be);
            }
        } finally {
            tickingBlockEntities = false;
        }
        blockEntityTickers.addAll(pendingBlockEntityTickers);
        pendingBlockEntityTickers.clear();
    }

    @Override
    public void close() {}

    private static final class TickingBlockEntity {
        final BlockEntity blockEntity;
        BlockEntityTicker<BlockEntity> ticker;

        TickingBlockEntity(BlockEntity blockEntity, BlockEntityTicker<BlockEntity> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }
    }

    private record ScheduledTick(BlockPos pos, Block block, long due, long order) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick o) {
            return due != o.due ? Long.compare(due, o.due) : Long.compare(order, o.order);
        }
    }
}
