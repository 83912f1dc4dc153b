// Stand-in for Minecraft 1.20.1's TntMinecartRenderer (host): only the members this mod calls. Drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.level.block.state.BlockState;

public class TntMinecartRenderer {
    public static void m_234661_(BlockRenderDispatcher dispatcher, BlockState state, PoseStack poseStack,
                                 MultiBufferSource buffers, int packedLight, boolean white) {
    }
}
