// Stand-in for net.minecraft.client.player.Input (host): only the members this mod calls.
package net.minecraft.client.player;

public class Input {
}
