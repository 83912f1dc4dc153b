// Stand-in for net.minecraft.server.MinecraftServer (host): only the members this mod calls.
package net.minecraft.server;

public class MinecraftServer {
}
