// Stand-in for net.minecraftforge.client.event.RenderArmEvent (host): only the members this mod calls.
package net.minecraftforge.client.event;

public class RenderArmEvent {
}
