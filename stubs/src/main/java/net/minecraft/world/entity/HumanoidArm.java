// Stand-in for Minecraft 1.20.1's HumanoidArm (host): only the members this mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
