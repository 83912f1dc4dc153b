// Stand-in for net.minecraft.client.renderer.entity.RenderLayerParent (host): only the members this mod calls.
package net.minecraft.client.renderer.entity;

public interface RenderLayerParent {
}
