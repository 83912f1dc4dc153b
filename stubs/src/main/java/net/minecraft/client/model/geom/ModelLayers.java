// Stand-in for net.minecraft.client.model.geom.ModelLayers (host): only the members this mod calls.
package net.minecraft.client.model.geom;

public class ModelLayers {
}
