// Stand-in for net.minecraftforge.network.NetworkEvent (host): only the members this mod calls.
package net.minecraftforge.network;

public class NetworkEvent {
}
