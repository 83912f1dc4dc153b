// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher (host): only the members this mod calls.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
