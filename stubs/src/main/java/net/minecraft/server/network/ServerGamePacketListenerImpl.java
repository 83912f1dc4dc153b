// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl (host): only the members this mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final Connection connection;
    private ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.f_8906_ = this;
    }

    public void rebind(ServerPlayer player) {
        this.player = player;
        player.f_8906_ = this;
    }

    /**
     * Packets are only kept in a list for sentPackets, not written to the connection as in
     * Minecraft.
     */
    public void m_9829_(Packet<?> packet) { sent.add(packet); }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        player.m_7678_(x, y, z, yRot, xRot);
    }

    public List<Packet<?>> sentPackets() { return sent; }
}
