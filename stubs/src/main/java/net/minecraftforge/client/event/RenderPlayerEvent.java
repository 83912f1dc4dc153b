// Stand-in for net.minecraftforge.client.event.RenderPlayerEvent (host): only the members this mod calls.
package net.minecraftforge.client.event;

public class RenderPlayerEvent {
}
