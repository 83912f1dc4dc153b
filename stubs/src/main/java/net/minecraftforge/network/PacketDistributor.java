// Stand-in for net.minecraftforge.network.PacketDistributor (host): only the members this mod calls.
package net.minecraftforge.network;

public class PacketDistributor {
}
