// Stand-in for Minecraft 1.20.1's PlayerList (host): only the members this mod calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /**
     * Unlike Minecraft, this loads no saved data and sends the client no login, world or
     * player-list packets.
     */
    public void m_11261_(Connection connection, ServerPlayer player) {
        new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        player.m_284548_().m_8834_(player);
        m_240416_(Component.m_237110_("multiplayer.player.joined", player.m_5446_()), false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * Unlike Minecraft, nothing is saved and other players get no player-list removal packet.
     */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        ServerLevel level = player.m_284548_();
        if (player.m_20159_()) {
            // The vehicle he is the only player aboard leaves with him, and so do its other passengers.
            List<Entity> aboard = new ArrayList<>();
            addWithPassengers(player.m_20201_(), aboard);
            boolean alone = aboard.stream().skip(1).filter(e -> e instanceof Player).count() == 1;
            player.m_8127_();
            if (alone) {
                for (Entity e : aboard) if (e != player) e.m_142467_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
            }
        }
        level.m_143261_(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        if (playersByUUID.get(player.m_20148_()) == player) playersByUUID.remove(player.m_20148_());
    }

    private static void addWithPassengers(Entity entity, List<Entity> out) {
        out.add(entity);
        for (Entity passenger : entity.m_20197_()) addWithPassengers(passenger, out);
    }

    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_284548_().m_143261_(old, Entity.RemovalReason.DISCARDED);
        // Always the overworld here, whereas Minecraft uses the player's respawn dimension and
        // position.
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_36316_());
        if (old.f_8906_ != null) old.f_8906_.rebind(player);
        player.m_9015_(old, keepEverything);
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        level.m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    public List<ServerPlayer> m_11314_() { return players; }

    @Nullable
    public ServerPlayer m_11259_(UUID id) { return playersByUUID.get(id); }

    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) {
            if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public void m_5749_(GameProfile profile) { ops.add(profile.getId()); }

    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }

    public void m_240416_(Component message, boolean overlay) {
        server.m_213846_(message);
        for (ServerPlayer p : List.copyOf(players)) p.m_240418_(message, overlay);
    }

    public PlayerAdvancements m_11296_(ServerPlayer player) {
        PlayerAdvancements a = advancements.computeIfAbsent(player.m_20148_(),
                id -> new PlayerAdvancements(server.m_129889_(), player));
        a.m_135979_(player);
        return a;
    }
}
