// Stand-in for net.minecraftforge.client.event.ModelEvent (host): only the members this mod calls.
package net.minecraftforge.client.event;

public class ModelEvent {
}
