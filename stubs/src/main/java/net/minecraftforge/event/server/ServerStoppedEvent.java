// Stand-in for net.minecraftforge.event.server.ServerStoppedEvent (host): only the members this mod calls.
package net.minecraftforge.event.server;

public class ServerStoppedEvent {
}
