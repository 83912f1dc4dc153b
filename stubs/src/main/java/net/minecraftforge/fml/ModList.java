// Stand-in for Forge's ModList (host): the set of loaded mod ids.
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ModList {
    /**
     * Only minecraft and forge count as loaded until of; Forge lists all loaded mods.
     */
    private static ModList current = new ModList(List.of("minecraft", "forge"));

    private final Set<String> ids;

    private ModList(Collection<String> ids) {
        this.ids = new LinkedHashSet<>(ids);
    }

    public static ModList of(Collection<String> modIds) {
        current = new ModList(modIds);
        return current;
    }

    public static ModList get() {
        return current;
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }
}
