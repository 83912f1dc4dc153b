// Stand-in for net.minecraftforge.event.server.ServerStoppingEvent (host): only the members this mod calls.
package net.minecraftforge.event.server;

public class ServerStoppingEvent {
}
