// Stand-in for net.minecraftforge.client.event.RenderGuiOverlayEvent (host): only the members this mod calls.
package net.minecraftforge.client.event;

public class RenderGuiOverlayEvent {
}
