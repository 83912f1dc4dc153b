// Stand-in for net.minecraftforge.event.entity.player.PlayerInteractEvent (host): only the members this mod calls.
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent {
}
