// Stand-in for net.minecraft.world.level.gameevent.GameEvent (host): only the members this mod calls.
package net.minecraft.world.level.gameevent;

public class GameEvent {
}
