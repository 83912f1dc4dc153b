// Stand-in for Minecraft 1.20.1's Advancement (host): only the members this mod calls.
package net.minecraft.advancements;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    @Nullable
    private final Advancement parent;
    private final Set<String> criteria;
    private final String[][] requirements;

    public Advancement(ResourceLocation id, @Nullable Advancement parent, Set<String> criteria, String[][] requirements) {
        this.id = id;
        this.parent = parent;
        this.criteria = criteria;
        this.requirements = requirements;
    }

    public ResourceLocation m_138327_() { return id; }

    @Nullable
    public Advancement m_138319_() { return parent; }

    public Set<String> criteriaNames() { return criteria; }

    public String[][] m_138329_() { return requirements; }

    /**
     * Prints only the id; Minecraft's also lists parent, display, rewards, criteria and
     * requirements.
     */
    @Override
    public String toString() { return "SimpleAdvancement{id=" + id + "}"; }
}
