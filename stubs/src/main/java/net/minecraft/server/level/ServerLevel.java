// Stand-in for net.minecraft.server.level.ServerLevel (host): only the members this mod calls.
package net.minecraft.server.level;

public class ServerLevel {
}
