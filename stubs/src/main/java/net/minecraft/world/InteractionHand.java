// Stand-in for net.minecraft.world.InteractionHand (host): only the members this mod calls.
package net.minecraft.world;

public enum InteractionHand {
}
