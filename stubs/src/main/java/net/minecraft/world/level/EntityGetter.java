// Stand-in for Minecraft 1.20.1's EntityGetter (host): only the members this mod calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter);

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    List<? extends Player> m_6907_();

    default List<Entity> m_45933_(@Nullable Entity except, AABB box) {
        return this.m_6249_(except, box, e -> !e.m_5833_());
    }

    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return this.m_6443_(type, box, e -> !e.m_5833_());
    }

    @Nullable
    default Player m_46003_(UUID id) {
        for (Player p : this.m_6907_()) {
            if (id.equals(p.m_20148_())) return p;
        }
        return null;
    }

    @Nullable
    default Player m_45924_(double x, double y, double z, double maxDistance, boolean creativePlayers) {
        double best = -1.0;
        Player nearest = null;
        for (Player p : this.m_6907_()) {
            // Here false drops creative players and true keeps them, unlike Minecraft, where true
            // drops them and false keeps them; spectators are skipped either way.
            if (p.m_5833_() || !creativePlayers && p.m_7500_()) continue;
            double d = p.m_20275_(x, y, z);
            if ((maxDistance < 0.0 || d < maxDistance * maxDistance) && (best == -1.0 || d < best)) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }
}
