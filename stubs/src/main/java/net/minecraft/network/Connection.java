// Stand-in for Minecraft 1.20.1's Connection (host): only the members this mod calls.
package net.minecraft.network;

public class Connection {
    public Connection() {}
}
