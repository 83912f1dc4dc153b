// Stand-in for net.minecraftforge.event.entity.player.PlayerEvent (host): only the members this mod calls.
package net.minecraftforge.event.entity.player;

public class PlayerEvent {
}
