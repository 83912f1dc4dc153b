// Stand-in for net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket (host): only the members this mod calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitlesAnimationPacket {
}
