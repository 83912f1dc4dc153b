// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (host): only the members this mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
