// Stand-in for net.minecraft.client.model.geom.builders.CubeListBuilder (host): only the members this mod calls.
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
}
