// Stand-in for net.minecraft.client.renderer.culling.Frustum (host): only the members this mod calls.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
