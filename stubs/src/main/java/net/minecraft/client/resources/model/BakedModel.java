// Stand-in for net.minecraft.client.resources.model.BakedModel (host): only the members this mod calls.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
