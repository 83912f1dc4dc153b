// Stand-in for net.minecraft.network.protocol.Packet (host): only the members this mod calls.
package net.minecraft.network.protocol;

public interface Packet {
}
