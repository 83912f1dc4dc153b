// Stand-in for net.minecraft.client.model.geom.builders.PartDefinition (host): only the members this mod calls.
package net.minecraft.client.model.geom.builders;

public class PartDefinition {
}
