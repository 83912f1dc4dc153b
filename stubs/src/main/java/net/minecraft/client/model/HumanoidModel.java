// Stand-in for net.minecraft.client.model.HumanoidModel (host): only the members this mod calls.
package net.minecraft.client.model;

public class HumanoidModel {
}
