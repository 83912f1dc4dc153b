// Stand-in for net.minecraft.client.renderer.entity.HumanoidMobRenderer (host): only the members this mod calls.
package net.minecraft.client.renderer.entity;

public class HumanoidMobRenderer {
}
