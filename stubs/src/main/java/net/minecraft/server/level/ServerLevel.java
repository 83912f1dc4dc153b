// Stand-in for Minecraft 1.20.1's ServerLevel (host): only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final PoiManager poiManager = new PoiManager();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Map<Entity, Set<ServerPlayer>> seenBy = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, null);
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public ServerLevel m_6018_() { return this; }

    @Override
    public ServerChunkCache m_7726_() { return chunkSource; }

    @Override
    public List<ServerPlayer> m_6907_() { return players; }

    public Iterable<Entity> m_8583_() { return allEntities(); }

    @Override
    public List<Entity> allEntities() {
        List<Entity> all = super.allEntities();
        all.removeIf(e -> e.m_9236_() != this);
        return all;
    }

    public PoiManager m_8904_() { return poiManager; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    @Nullable
    public StructureManager m_215010_() { return null; }

    @Override
    public RecipeManager m_7465_() { return server.m_129894_(); }

    @Override
    public Scoreboard m_6188_() { return server.m_129896_(); }

    @Override
    public void m_6559_(BlockPos pos, BlockState old, BlockState now) {
        Optional<Holder<PoiType>> before = PoiTypes.m_218075_(old);
        Optional<Holder<PoiType>> after = PoiTypes.m_218075_(now);
        if (before.equals(after)) return;
        BlockPos at = pos.m_7949_();
        before.ifPresent(t -> poiManager.m_27079_(at));
        after.ifPresent(t -> poiManager.m_217919_(at, t));
    }

    public boolean m_8736_(BlockPos pos, int sections) {
        return poiManager.m_27098_(SectionPos.m_123199_(pos)) <= sections;
    }

    public void m_8834_(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        m_7967_(player);
    }

    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        players.remove(player);
        for (Map.Entry<Entity, Set<ServerPlayer>> e : seenBy.entrySet()) {
            if (e.getValue().remove(player)) e.getKey().m_6452_(player);
        }
        player.m_142687_(reason);
    }

    public boolean m_8860_(Entity entity) {
        if (m_8791_(entity.m_20148_()) != null) return false;
        for (Entity e : entity.m_20197_()) {
            if (m_8791_(e.m_20148_()) != null) return false;
        }
        m_7967_(entity);
        for (Entity e : entity.m_20197_()) m_7967_(e);
        return true;
    }

    @Nullable
    public Entity m_8791_(UUID id) {
        for (Entity e : m_8583_()) {
            if (e.m_20148_().equals(id)) return e;
        }
        return null;
    }

    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                   double xDist, double yDist, double zDist, double speed) {
        int sent = 0;
        for (ServerPlayer p : players) {
            if (m_8624_(p, type, false, x, y, z, count, xDist, yDist, zDist, speed)) sent++;
        }
        return sent;
    }

    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T type, boolean longDistance,
                                                       double x, double y, double z, int count,
                                                       double xDist, double yDist, double zDist, double speed) {
        if (player.m_9236_() != this) return false;
        double range = longDistance ? 512.0 : 32.0;
        // Only reports whether the player is in range, where the game also sends them the particle
        // packet.
        return player.m_20275_(x, y, z) < range * range;
    }

    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // Ignores both durations and sets the rain and thunder levels straight to full or none,
        // where the game stores the times and flags and eases the levels over later ticks.
        m_46734_(raining ? 1.0F : 0.0F);
        m_46707_(thundering ? 1.0F : 0.0F);
    }

    public void m_8615_(long time) { setDayTime(time); }

    public void m_8793_(BooleanSupplier haveTime) {
        tickLevel();
        updateTracking();
    }

    /** The players who see the entity (host machinery: a copy of its trackers). */
    public List<ServerPlayer> playersTracking(Entity entity) {
        Set<ServerPlayer> seen = seenBy.get(entity);
        return seen == null ? new ArrayList<>() : new ArrayList<>(seen);
    }

    // Each player within an entity's tracking range starts seeing it; one who leaves that range, or
    // the level, stops; an entity gone from the level is seen by nobody.
    private void updateTracking() {
        Set<Entity> present = new LinkedHashSet<>(allEntities());
        present.removeIf(Entity::m_213877_);
        for (Iterator<Map.Entry<Entity, Set<ServerPlayer>>> it = seenBy.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Entity, Set<ServerPlayer>> e = it.next();
            if (present.contains(e.getKey())) continue;
            it.remove();
            for (ServerPlayer p : e.getValue()) e.getKey().m_6452_(p);
        }
        for (Entity entity : present) {
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, e -> new LinkedHashSet<>());
            // Takes the range from the entity type alone, where the game also caps it by the view
            // distance and widens it for passengers.
            double range = entity.m_6095_().clientTrackingRange() * 16.0;
            for (ServerPlayer p : List.copyOf(seen)) {
                if (!players.contains(p) && seen.remove(p)) entity.m_6452_(p);
            }
            for (ServerPlayer p : List.copyOf(players)) {
                if (p == entity) continue;
                double dx = p.m_20185_() - entity.m_20185_();
                double dz = p.m_20189_() - entity.m_20189_();
                if (dx * dx + dz * dz <= range * range) {
                    if (seen.add(p)) {
                        entity.m_6457_(p);
                        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, entity));
                    }
                } else if (seen.remove(p)) {
                    // Posts no StopTracking event here, while Forge posts one when a player stops
                    // seeing an entity.
                    entity.m_6452_(p);
                }
            }
        }
    }
}
