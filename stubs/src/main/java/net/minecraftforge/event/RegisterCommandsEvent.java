// Stand-in for net.minecraftforge.event.RegisterCommandsEvent (host): only the members this mod calls.
package net.minecraftforge.event;

public class RegisterCommandsEvent {
}
