// Stand-in for Minecraft 1.20.1's MultiPlayerGameMode (host): only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /**
     * The game sends this click to the server as a packet. This stub runs it directly on the
     * integrated server's player menu and does nothing when no such server is running.
     */
    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer serverPlayer = connection.serverPlayer();
        if (serverPlayer == null) {
            return;
        }
        AbstractContainerMenu menu = serverPlayer.f_36096_;
        if (menu.f_38840_ == containerId && menu.m_6875_(serverPlayer)
                && menu.m_6366_(serverPlayer, buttonId)) {
            menu.m_38946_();
        }
    }

    public void m_105277_(Player player) {
        ServerPlayer serverPlayer = connection.serverPlayer();
        if (serverPlayer != null) {
            serverPlayer.m_5810_();
        }
        player.m_5810_();
    }
}
