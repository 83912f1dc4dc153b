// Stand-in for Minecraft 1.20.1's PoiManager (host): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;

public class PoiManager {
    public Optional<BlockPos> m_27192_(Predicate<Holder<PoiType>> type, BlockPos pos, int distance,
                                       PoiManager.Occupancy occupancy) {
        return Optional.empty();
    }

    public int m_27098_(SectionPos pos) {
        return 6;
    }

    public enum Occupancy {
        HAS_SPACE, IS_OCCUPIED, ANY
    }
}
