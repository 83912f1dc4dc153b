// Stand-in for net.minecraft.client.resources.DefaultPlayerSkin (host): only the members this mod calls.
package net.minecraft.client.resources;

public class DefaultPlayerSkin {
}
