// Stand-in for Minecraft 1.20.1's Camera (host): only the members this mod calls.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf(0.0F, 0.0F, 0.0F, 1.0F);
    private boolean detached;

    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        m_90572_(entity.m_146908_(), entity.m_146909_());
        this.position = entity.m_20299_(partialTick);
        // Flips even when not detached and never pulls back from the eye; Minecraft flips only a
        // detached camera, then moves it back up to four blocks, stopping short of obstacles.
        if (mirror) {
            m_90572_(yRot + 180.0F, -xRot);
        }
    }

    protected void m_90572_(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public BlockPos m_90588_() {
        return BlockPos.m_274446_(position);
    }

    public float m_90589_() {
        return xRot;
    }

    public float m_90590_() {
        return yRot;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }

    public Entity m_90592_() {
        return entity;
    }

    public boolean m_90593_() {
        return initialized;
    }

    public boolean m_90594_() {
        return detached;
    }

    public Vector3f m_253058_() {
        return forwards;
    }

    public Vector3f m_253028_() {
        return up;
    }

    public Vector3f m_253068_() {
        return left;
    }
}
