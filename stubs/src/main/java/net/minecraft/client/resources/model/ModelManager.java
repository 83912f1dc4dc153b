// Stand-in for Minecraft 1.20.1's ModelManager (host): only the members this mod calls. No models are loaded: lookups give the missing model.
package net.minecraft.client.resources.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class ModelManager implements AutoCloseable {
    private static final BakedModel MISSING_MODEL = new BakedModel() {
    };
    private final Map<ResourceLocation, TextureAtlas> atlases = new ConcurrentHashMap<>();

    public BakedModel getModel(ResourceLocation modelLocation) {
        return m_119409_();
    }

    public BakedModel m_119409_() {
        return MISSING_MODEL;
    }

    public TextureAtlas m_119428_(ResourceLocation location) {
        return atlases.computeIfAbsent(location, TextureAtlas::new);
    }

    @Override
    public void close() {
    }
}
