// Stand-in for net.minecraft.world.entity.HumanoidArm (host): only the members this mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
}
