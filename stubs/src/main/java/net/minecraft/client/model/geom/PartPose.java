// Stand-in for net.minecraft.client.model.geom.PartPose (host): only the members this mod calls.
package net.minecraft.client.model.geom;

public class PartPose {
}
