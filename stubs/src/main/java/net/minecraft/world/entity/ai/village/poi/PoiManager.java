// Stand-in for Minecraft 1.20.1's PoiManager (host): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;

// Keeps the points of interest of one level; every type known here is a village type.
public class PoiManager {
    private static final int MAX_VILLAGE_DISTANCE = 6;
    private final Map<BlockPos, Holder<PoiType>> records = new HashMap<>();

    public void m_217919_(BlockPos pos, Holder<PoiType> type) {
        records.put(pos.m_7949_(), type);
    }

    public void m_27079_(BlockPos pos) {
        records.remove(pos);
    }

    public Optional<BlockPos> m_27192_(Predicate<Holder<PoiType>> type, BlockPos pos, int distance,
                                       PoiManager.Occupancy occupancy) {
        double max = (double) distance * distance;
        return records.entrySet().stream()
                .filter(e -> type.test(e.getValue()) && e.getKey().m_123331_(pos) <= max)
                .map(Map.Entry::getKey)
                .min(Comparator.comparingDouble(p -> p.m_123331_(pos)));
    }

    /** Sections (counted as a king moves) to the nearest section holding a village point, at most 6. */
    public int m_27098_(SectionPos pos) {
        int best = MAX_VILLAGE_DISTANCE;
        for (BlockPos p : records.keySet()) {
            SectionPos s = SectionPos.m_123199_(p);
            int d = Math.max(Math.abs(s.m_123341_() - pos.m_123341_()),
                    Math.max(Math.abs(s.m_123342_() - pos.m_123342_()), Math.abs(s.m_123343_() - pos.m_123343_())));
            best = Math.min(best, d);
        }
        return best;
    }

    public enum Occupancy {
        HAS_SPACE, IS_OCCUPIED, ANY
    }
}
