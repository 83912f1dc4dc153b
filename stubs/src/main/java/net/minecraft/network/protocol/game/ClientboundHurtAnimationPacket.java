// Stand-in for net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket (host): only the members this mod calls.
package net.minecraft.network.protocol.game;

public class ClientboundHurtAnimationPacket {
}
