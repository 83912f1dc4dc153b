// Stand-in for Minecraft 1.20.1's ObjectiveCriteria (host): only the members this mod calls.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria("dummy", false, RenderType.INTEGER);

    private final String name;
    private final RenderType renderType;

    protected ObjectiveCriteria(String name, boolean readOnly, RenderType renderType) {
        this.name = name;
        this.renderType = renderType;
    }

    public String m_83620_() { return name; }

    public enum RenderType {
        INTEGER,
        HEARTS
    }
}
