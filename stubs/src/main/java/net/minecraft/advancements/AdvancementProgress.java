// Stand-in for Minecraft 1.20.1's AdvancementProgress (host): only the members this mod calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvancementProgress {
    /**
     * Keeps a bare done flag per criterion, while Minecraft's keeps a progress object holding the
     * time it was obtained.
     */
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    public void m_8198_(Set<String> names, String[][] requirements) {
        criteria.keySet().retainAll(names);
        for (String name : names) criteria.putIfAbsent(name, false);
        this.requirements = requirements;
    }

    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] group : requirements) {
            boolean any = false;
            for (String c : group) {
                if (criteria.getOrDefault(c, false)) {
                    any = true;
                    break;
                }
            }
            if (!any) return false;
        }
        return true;
    }

    public boolean m_8196_(String criterion) {
        if (!criteria.containsKey(criterion) || criteria.get(criterion)) return false;
        criteria.put(criterion, true);
        return true;
    }

    public boolean m_8209_(String criterion) {
        if (!criteria.getOrDefault(criterion, false)) return false;
        criteria.put(criterion, false);
        return true;
    }

    public Iterable<String> m_8219_() {
        List<String> left = new ArrayList<>();
        criteria.forEach((k, v) -> { if (!v) left.add(k); });
        return left;
    }

    @Override
    public String toString() { return "AdvancementProgress{criteria=" + criteria + "}"; }
}
