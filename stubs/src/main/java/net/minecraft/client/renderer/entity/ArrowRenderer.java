// Stand-in for net.minecraft.client.renderer.entity.ArrowRenderer (host): only the members this mod calls.
package net.minecraft.client.renderer.entity;

public class ArrowRenderer {
}
