// Stand-in for net.minecraftforge.event.entity.player.AttackEntityEvent (host): only the members this mod calls.
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent {
}
