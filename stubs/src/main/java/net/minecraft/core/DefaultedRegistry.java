// Stand-in for Minecraft 1.20.1's DefaultedRegistry (host): only the members this mod calls.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    @Override
    ResourceLocation m_7981_(T value);

    @Override
    T m_7745_(@Nullable ResourceLocation id);

    ResourceLocation m_122315_();
}
