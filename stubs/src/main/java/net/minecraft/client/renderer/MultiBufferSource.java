// Stand-in for net.minecraft.client.renderer.MultiBufferSource (host): only the members this mod calls.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
