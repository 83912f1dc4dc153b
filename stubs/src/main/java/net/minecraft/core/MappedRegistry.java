// Stand-in for Minecraft 1.20.1's MappedRegistry (host): only the members this mod calls.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * A repeated id rebinds the existing holder to the new value and drops the old value's reverse
     * entry, whereas Minecraft's registry rejects a duplicate key and refuses registration once
     * frozen; this stub has no freezing.
     */
    Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> existing = byLocation.get(id);
        if (existing != null && existing.m_203633_() && existing.m_203334_() != value) {
            byValue.remove(existing.m_203334_());
        }
        Holder.Reference<T> ref = existing != null ? existing : new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        ref.bindValue(value);
        byLocation.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    @Nullable
    @Override
    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.m_205785_().m_135782_();
    }

    @Override
    public Optional<ResourceKey<T>> m_7854_(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::m_205785_);
    }

    @Nullable
    @Override
    public T m_7745_(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref == null ? null : ref.m_203334_();
    }

    @Nullable
    @Override
    public T m_6246_(@Nullable ResourceKey<T> key) {
        Holder.Reference<T> ref = key == null ? null : byLocation.get(key.m_135782_());
        return ref == null ? null : ref.m_203334_();
    }

    @Override
    public boolean m_7804_(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byLocation.values()) {
            out.add(new AbstractMap.SimpleImmutableEntry<>(ref.m_205785_(), ref.m_203334_()));
        }
        return Collections.unmodifiableSet(out);
    }

    @Override
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        return Optional.ofNullable(byLocation.get(key.m_135782_()));
    }

    @Override
    public Holder<T> m_263177_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.m_205709_(value);
    }

    @Override
    public Iterable<Holder<T>> m_203431_(TagKey<T> tag) {
        List<Holder<T>> out = new ArrayList<>();
        for (Holder.Reference<T> ref : byLocation.values()) if (ref.m_203656_(tag)) out.add(ref);
        return out;
    }

    @Override
    public HolderGetter<T> m_255303_() {
        return this::m_203636_;
    }

    @Override
    public Stream<T> m_123024_() {
        return byLocation.values().stream().map(Holder.Reference::m_203334_);
    }

    @Override
    public Iterator<T> iterator() {
        return m_123024_().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
