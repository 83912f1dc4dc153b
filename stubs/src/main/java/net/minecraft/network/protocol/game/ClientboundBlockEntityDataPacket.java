// Stand-in for net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket (host): only the members this mod calls.
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket {
}
