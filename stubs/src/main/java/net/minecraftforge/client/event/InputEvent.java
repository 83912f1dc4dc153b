// Stand-in for net.minecraftforge.client.event.InputEvent (host): only the members this mod calls.
package net.minecraftforge.client.event;

public class InputEvent {
}
