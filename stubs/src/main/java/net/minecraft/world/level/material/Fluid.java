// Stand-in for Minecraft 1.20.1's Fluid (host): only the members this mod calls.
package net.minecraft.world.level.material;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private static final Map<TagKey<Fluid>, Set<Fluid>> TAG_CONTENTS = new HashMap<>();

    private FluidState defaultState;

    protected Fluid() {}

    public final FluidState m_76145_() {
        if (defaultState == null) defaultState = new FluidState(this, defaultAmount(), false);
        return defaultState;
    }

    int defaultAmount() { return this == Fluids.f_76191_ ? 0 : 8; }

    /**
     * A fluid is in a tag here only if bindTag added it, unlike Minecraft, which fills fluid tags
     * from loaded tag data.
     */
    public boolean m_205067_(TagKey<Fluid> tag) {
        synchronized (TAG_CONTENTS) {
            Set<Fluid> set = TAG_CONTENTS.get(tag);
            return set != null && set.contains(this);
        }
    }

    protected abstract BlockState m_5804_(FluidState state);

    protected boolean m_7444_() { return false; }

    // Host machinery: tag contents that the tag loader binds, read by FluidState.m_205070_.
    public static void bindTag(TagKey<Fluid> tag, Collection<Fluid> fluids) {
        synchronized (TAG_CONTENTS) {
            TAG_CONTENTS.computeIfAbsent(tag, t -> Collections.newSetFromMap(new IdentityHashMap<>())).addAll(fluids);
        }
    }
}
