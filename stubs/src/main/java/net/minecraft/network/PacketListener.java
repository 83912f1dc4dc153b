// Stand-in for Minecraft 1.20.1's PacketListener (host): only the members this mod calls.
package net.minecraft.network;

public interface PacketListener {
}
