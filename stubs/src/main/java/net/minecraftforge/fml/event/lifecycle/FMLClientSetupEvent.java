// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (host): only the members this mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
