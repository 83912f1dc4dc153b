// Stand-in for net.minecraftforge.event.level.BlockEvent (host): only the members this mod calls.
package net.minecraftforge.event.level;

public class BlockEvent {
}
