// Stand-in for net.minecraft.server.level.ServerPlayer (host): only the members this mod calls.
package net.minecraft.server.level;

public class ServerPlayer {
}
