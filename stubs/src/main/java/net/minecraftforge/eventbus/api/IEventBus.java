// Stand-in for net.minecraftforge.eventbus.api.IEventBus (host): only the members this mod calls.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
