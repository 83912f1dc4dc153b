// Stand-in for net.minecraft.client.multiplayer.ClientLevel (host): only the members this mod calls.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
