// Stand-in for net.minecraft.client.model.HierarchicalModel (host): only the members this mod calls.
package net.minecraft.client.model;

public class HierarchicalModel {
}
