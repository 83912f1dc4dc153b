// Stand-in for net.minecraftforge.network.NetworkHooks (host): only the members this mod calls.
package net.minecraftforge.network;

public class NetworkHooks {
}
