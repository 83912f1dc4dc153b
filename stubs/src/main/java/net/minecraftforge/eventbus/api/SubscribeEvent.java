// Stand-in for net.minecraftforge.eventbus.api.SubscribeEvent (host): only the members this mod calls.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
