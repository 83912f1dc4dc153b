// Stand-in for Minecraft 1.20.1's EntityModelSet (host): only the members this mod calls. Bakes layers from their definitions.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.server.packs.resources.ResourceManager;

public class EntityModelSet {
    private Map<ModelLayerLocation, LayerDefinition> roots = LayerDefinitions.m_171110_();

    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition definition = roots.get(layer);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return definition.m_171564_();
    }

    public void m_6213_(ResourceManager resourceManager) {
        this.roots = LayerDefinitions.m_171110_();
    }
}
