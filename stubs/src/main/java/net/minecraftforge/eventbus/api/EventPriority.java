// Stand-in for net.minecraftforge.eventbus.api.EventPriority (host): only the members this mod calls.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
}
