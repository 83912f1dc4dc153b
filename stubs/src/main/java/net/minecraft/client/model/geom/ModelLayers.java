// Stand-in for Minecraft 1.20.1's ModelLayers (host): only the members this mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = register("player");
    public static final ModelLayerLocation f_171166_ = register("player_slim");
    public static final ModelLayerLocation f_171236_ = register("skeleton");

    private static ModelLayerLocation register(String path) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", path), "main");
    }
}
