// Stand-in for net.minecraft.client.model.geom.builders.CubeDeformation (host): only the members this mod calls.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
}
