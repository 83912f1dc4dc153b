// Stand-in for Minecraft 1.20.1's LevelRenderer (host): only the members this mod calls. No world lighting: full sky light.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.m_109885_(0, 15);
    }

    public static void m_109646_(PoseStack poseStack, VertexConsumer consumer, AABB box,
                                 float r, float g, float b, float a) {
    }
}
