// Stand-in for net.minecraft.world.InteractionResult (host): only the members this mod calls.
package net.minecraft.world;

public enum InteractionResult {
}
