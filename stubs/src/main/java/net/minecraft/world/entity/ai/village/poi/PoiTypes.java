// Stand-in for Minecraft 1.20.1's PoiTypes (host): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class PoiTypes {
    public static final ResourceKey<PoiType> f_218061_ = ResourceKey.m_135785_(Registries.f_256805_, new ResourceLocation("meeting"));

    private static final Map<BlockState, Holder<PoiType>> TYPE_BY_STATE = new HashMap<>();

    static {
        // Only the meeting type is registered in this stub, so any other block state gives an
        // empty Optional; Minecraft registers every vanilla point-of-interest type.
        register(f_218061_, Set.copyOf(Blocks.f_50680_.m_49965_().m_61056_()), 32, 6);
    }

    private static void register(ResourceKey<PoiType> key, Set<BlockState> states, int maxTickets, int validRange) {
        PoiType type = Registry.m_122961_(BuiltInRegistries.f_256941_, key.m_135782_(), new PoiType(states, maxTickets, validRange));
        Holder<PoiType> holder = BuiltInRegistries.f_256941_.m_263177_(type);
        for (BlockState state : states) TYPE_BY_STATE.put(state, holder);
    }

    public static Optional<Holder<PoiType>> m_218075_(BlockState state) {
        return Optional.ofNullable(TYPE_BY_STATE.get(state));
    }
}
