// Stand-in for net.minecraft.client.multiplayer.PlayerInfo (host): only the members this mod calls.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
}
