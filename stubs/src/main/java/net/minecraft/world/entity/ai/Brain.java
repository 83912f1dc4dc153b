// Stand-in for Minecraft 1.20.1's Brain (host): only the members this mod calls.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    public <U> void m_21879_(MemoryModuleType<U> type, @Nullable U value) {
        if (value == null) memories.remove(type); else memories.put(type, value);
    }

    public <U> void m_21882_(MemoryModuleType<U> type, U value, long timeToLive) {
        // The time to live is ignored here, so the memory never expires, unlike Minecraft.
        m_21879_(type, value);
    }

}
