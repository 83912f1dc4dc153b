// Stand-in for Palladium's per-entity power handlers: the powers each entity holds, in one store by entity UUID.
package net.threetag.palladium.power;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** One in-process store, so that the server's player and the client's local player (same UUID) hold the same powers. */
public final class EntityPowers {
    private static final Map<UUID, Map<ResourceLocation, PowerHolder>> HOLDERS = new HashMap<>();

    private EntityPowers() {}

    /** The powers the entity holds, in the order they were added. */
    public static synchronized List<PowerHolder> of(UUID entity) {
        return new ArrayList<>(HOLDERS.getOrDefault(entity, Map.of()).values());
    }

    @Nullable
    public static synchronized PowerHolder get(UUID entity, ResourceLocation power) {
        return HOLDERS.getOrDefault(entity, Map.of()).get(power);
    }

    /** Adds the power; false when the entity already holds it. */
    public static synchronized boolean add(UUID entity, ResourceLocation power) {
        Map<ResourceLocation, PowerHolder> held = HOLDERS.computeIfAbsent(entity, e -> new LinkedHashMap<>());
        return held.putIfAbsent(power, new PowerHolder(power)) == null;
    }

    /** Removes the power with its abilities; false when the entity did not hold it. */
    public static synchronized boolean remove(UUID entity, ResourceLocation power) {
        Map<ResourceLocation, PowerHolder> held = HOLDERS.get(entity);
        return held != null && held.remove(power) != null;
    }
}
