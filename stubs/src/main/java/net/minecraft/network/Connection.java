// Stand-in for net.minecraft.network.Connection (host): only the members this mod calls.
package net.minecraft.network;

public class Connection {
}
