// Stand-in for net.minecraftforge.event.TickEvent (host): only the members this mod calls.
package net.minecraftforge.event;

public class TickEvent {
}
