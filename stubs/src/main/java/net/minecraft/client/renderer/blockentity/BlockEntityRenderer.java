// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRenderer (host): only the members this mod calls.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer {
}
