// Stand-in for Minecraft 1.20.1's DefaultedMappedRegistry (host): only the members this mod calls.
package net.minecraft.core;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final Supplier<T> defaultValue;

    /**
     * The fallback comes from this supplier. The game instead uses the entry registered under the
     * default key.
     */
    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key, Supplier<T> defaultValue) {
        super(key);
        this.defaultKey = new ResourceLocation(defaultKey);
        this.defaultValue = defaultValue;
    }

    @Override
    public ResourceLocation m_122315_() {
        return defaultKey;
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        ResourceLocation id = super.m_7981_(value);
        return id == null ? defaultKey : id;
    }

    @Override
    public T m_7745_(@Nullable ResourceLocation id) {
        T value = super.m_7745_(id);
        return value == null ? defaultValue.get() : value;
    }
}
