// Stand-in for net.minecraft.world.entity.player.PlayerModelPart (host): only the members this mod calls.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
}
