// Stand-in for net.minecraft.client.renderer.entity.layers.CustomHeadLayer (host): only the members this mod calls.
package net.minecraft.client.renderer.entity.layers;

public class CustomHeadLayer {
}
