// Stand-in for net.minecraftforge.network.NetworkRegistry (host): only the members this mod calls.
package net.minecraftforge.network;

public class NetworkRegistry {
}
