// Stand-in for Minecraft 1.20.1's Registry (host): only the members this mod calls.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();

    @Nullable
    ResourceLocation m_7981_(T value);

    Optional<ResourceKey<T>> m_7854_(T value);

    @Nullable
    T m_7745_(@Nullable ResourceLocation id);

    @Nullable
    T m_6246_(@Nullable ResourceKey<T> key);

    boolean m_7804_(ResourceLocation id);

    Set<ResourceLocation> m_6566_();

    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();

    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key));
    }

    Holder<T> m_263177_(T value);

    Iterable<Holder<T>> m_203431_(TagKey<T> tag);

    HolderGetter<T> m_255303_();

    Stream<T> m_123024_();

    static <T> T m_122965_(Registry<? super T> registry, String id, T value) {
        return m_122961_(registry, new ResourceLocation(id), value);
    }

    /**
     * Casts to MappedRegistry and registers by id with no lifecycle. The game casts to
     * WritableRegistry and registers under a ResourceKey with a stable lifecycle.
     */
    static <V, T extends V> T m_122961_(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }

    static <T> Holder.Reference<T> m_263175_(Registry<T> registry, ResourceLocation id, T value) {
        return ((MappedRegistry<T>) registry).register(id, value);
    }
}
