// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (host): only the members this mod calls.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRendererProvider {
}
