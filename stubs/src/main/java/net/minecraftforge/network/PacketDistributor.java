// Stand-in for Forge 47's PacketDistributor (host): only the members this mod calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.server.ServerLifecycleHooks;

// A distributor names the server players a client-bound message goes to.
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));

    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> allPlayers());

    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(tp -> {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : allPlayers()) {
            if (p == tp.excluded || !p.m_9236_().m_46472_().equals(tp.dim)) continue;
            double dx = tp.x - p.m_20185_();
            double dy = tp.y - p.m_20186_();
            double dz = tp.z - p.m_20189_();
            if (dx * dx + dy * dy + dz * dz < tp.r2 * tp.r2) out.add(p);
        }
        return out;
    });

    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> {
        List<ServerPlayer> out = entity.m_9236_() instanceof ServerLevel sl ? sl.playersTracking(entity) : new ArrayList<>();
        if (entity instanceof ServerPlayer self && !out.contains(self)) out.add(self);
        return out;
    });

    /**
     * Forge's TRACKING_CHUNK reaches only the players tracking this chunk, while this stub returns
     * every player in the chunk's level.
     */
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>(chunk -> levelPlayers(chunk.m_62953_()));

    private final Function<T, List<ServerPlayer>> recipients;

    private PacketDistributor(Function<T, List<ServerPlayer>> recipients) {
        this.recipients = recipients;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> recipients.apply(input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> recipients.apply(null));
    }

    private static List<ServerPlayer> allPlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : new ArrayList<>(server.m_6846_().m_11314_());
    }

    private static List<ServerPlayer> levelPlayers(Level level) {
        return level instanceof ServerLevel sl ? new ArrayList<>(sl.m_6907_()) : List.of();
    }

    public static final class TargetPoint {
        private final ServerPlayer excluded;
        public final double x;
        public final double y;
        public final double z;
        public final double r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }
    }

    /**
     * Forge's PacketTarget sends a packet through each player's connection, while this stub only
     * lists recipients, worked out afresh on each getRecipients call from the input given to with.
     */
    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> recipients;

        PacketTarget(Supplier<List<ServerPlayer>> recipients) {
            this.recipients = recipients;
        }

        public List<ServerPlayer> getRecipients() {
            return recipients.get();
        }
    }
}
