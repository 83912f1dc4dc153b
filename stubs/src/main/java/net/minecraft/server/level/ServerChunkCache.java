// Stand-in for Minecraft 1.20.1's ServerChunkCache (host): only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    @Nullable
    private final ChunkGenerator generator;
    private final List<Ticket> tickets = new ArrayList<>();

    private record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value) {}

    public ServerChunkCache(ServerLevel level, @Nullable ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    @Override
    public ServerLevel m_7653_() { return level; }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        // Only records the ticket, where the game keeps the chunks around it loaded.
        tickets.add(new Ticket(type, pos, distance, value));
    }

    @Nullable
    public ChunkGenerator m_8481_() { return generator; }

    public void m_8445_(Entity entity, Packet<?> packet) {
        if (entity instanceof ServerPlayer p && p.f_8906_ != null) p.f_8906_.m_9829_(packet);
    }
}
