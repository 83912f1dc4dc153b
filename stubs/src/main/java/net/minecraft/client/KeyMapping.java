// Stand-in for net.minecraft.client.KeyMapping (host): only the members this mod calls.
package net.minecraft.client;

public class KeyMapping {
}
