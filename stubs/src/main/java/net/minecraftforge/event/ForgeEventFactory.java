// Stand-in for net.minecraftforge.event.ForgeEventFactory (host): only the members this mod calls.
package net.minecraftforge.event;

public class ForgeEventFactory {
}
