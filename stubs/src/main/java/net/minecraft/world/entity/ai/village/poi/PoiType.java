// Stand-in for Minecraft 1.20.1's PoiType (host): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;
import net.minecraft.world.level.block.state.BlockState;

public record PoiType(Set<BlockState> f_218025_, int f_27325_, int f_27326_) {
}
