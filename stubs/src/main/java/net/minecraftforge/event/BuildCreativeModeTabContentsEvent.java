// Stand-in for net.minecraftforge.event.BuildCreativeModeTabContentsEvent (host): only the members this mod calls.
package net.minecraftforge.event;

public class BuildCreativeModeTabContentsEvent {
}
