// Stand-in for net.minecraft.client.Minecraft (host): only the members this mod calls.
package net.minecraft.client;

public class Minecraft {
}
