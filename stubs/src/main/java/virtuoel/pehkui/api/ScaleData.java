// Stand-in for Pehkui's ScaleData: one entity's target scale and transition ticks of one scale type, by entity UUID.
package virtuoel.pehkui.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Kept in one in-process store; the entity's size itself is not changed. */
public final class ScaleData {
    private static final Map<UUID, Map<ResourceLocation, ScaleData>> DATA = new HashMap<>();

    private float targetScale = 1.0F;
    private int scaleTickDelay = 20;

    private ScaleData() {}

    /** The entity's data for the scale type (e.g. {@code pehkui:base}), at its defaults until a command sets it. */
    public static synchronized ScaleData of(Entity entity, ResourceLocation type) {
        return DATA.computeIfAbsent(entity.m_20148_(), e -> new HashMap<>()).computeIfAbsent(type, t -> new ScaleData());
    }

    public float getTargetScale() {
        return targetScale;
    }

    public void setTargetScale(float scale) {
        this.targetScale = scale;
    }

    public int getScaleTickDelay() {
        return scaleTickDelay;
    }

    public void setScaleTickDelay(int ticks) {
        this.scaleTickDelay = ticks;
    }
}
