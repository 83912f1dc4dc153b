// Stand-in for Minecraft 1.20.1's SingleQuadParticle (host): only the members this mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    protected float f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /**
     * Empty here, whereas the real method writes the particle's camera-facing quad into the
     * buffer.
     */
    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
    }

    public float m_5902_(float partialTicks) {
        return f_107663_;
    }

    @Override
    public Particle m_107268_(float scale) {
        this.f_107663_ *= scale;
        return super.m_107268_(scale);
    }
}
