// Stand-in for Minecraft 1.20.1's BlockAndTintGetter (host): only the members this mod calls.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
