// Stand-in for net.minecraft.client.player.AbstractClientPlayer (host): only the members this mod calls.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
