// Stand-in for Minecraft 1.20.1's BlockModelShaper (host): only the members this mod calls. Every state gives the missing model.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private static final ResourceLocation MISSING = new ResourceLocation("missingno");
    private final ModelManager modelManager;

    public BlockModelShaper(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    /**
     * Gives the atlas's missing sprite for every state, whereas the real method returns the
     * particle icon of the state's model.
     */
    public TextureAtlasSprite m_110882_(BlockState state) {
        return modelManager.m_119428_(TextureAtlas.f_118259_).m_118316_(MISSING);
    }

    public ModelManager m_110881_() {
        return modelManager;
    }
}
