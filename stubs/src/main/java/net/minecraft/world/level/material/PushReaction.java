// Stand-in for net.minecraft.world.level.material.PushReaction (host): only the members this mod calls.
package net.minecraft.world.level.material;

public enum PushReaction {
}
