// Stand-in for net.minecraft.world.entity.player.Player (host): only the members this mod calls.
package net.minecraft.world.entity.player;

public class Player {
}
