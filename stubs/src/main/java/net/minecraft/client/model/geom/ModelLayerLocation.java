// Stand-in for net.minecraft.client.model.geom.ModelLayerLocation (host): only the members this mod calls.
package net.minecraft.client.model.geom;

public class ModelLayerLocation {
}
