// Stand-in for net.minecraft.world.entity.player.Inventory (host): only the members this mod calls.
package net.minecraft.world.entity.player;

public class Inventory {
}
