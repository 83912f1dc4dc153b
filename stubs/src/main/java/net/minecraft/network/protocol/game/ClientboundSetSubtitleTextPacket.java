// Stand-in for net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket (host): only the members this mod calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetSubtitleTextPacket {
}
