// Stand-in for Minecraft 1.20.1's GameRenderer (host): only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.Camera;

public class GameRenderer {
    /**
     * These exist from class load, whereas the real shaders are loaded on resource reload.
     */
    private static final ShaderInstance positionColorShader =
            new ShaderInstance("position_color", DefaultVertexFormat.f_85815_);
    private static final ShaderInstance positionTexShader =
            new ShaderInstance("position_tex", DefaultVertexFormat.f_85817_);
    private final Camera mainCamera = new Camera();

    public Camera m_109153_() {
        return mainCamera;
    }

    public static ShaderInstance m_172811_() {
        return positionColorShader;
    }

    public static ShaderInstance m_172817_() {
        return positionTexShader;
    }
}
