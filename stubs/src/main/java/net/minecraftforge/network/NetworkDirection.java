// Stand-in for net.minecraftforge.network.NetworkDirection (host): only the members this mod calls.
package net.minecraftforge.network;

public enum NetworkDirection {
}
