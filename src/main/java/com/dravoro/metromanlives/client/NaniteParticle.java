/*
 * Moves one nanite from its spawn point to the spawn point plus an offset. The path is eased with
 * smoothstep and bowed sideways by a random vector whose length is capped by distance, with a
 * little jitter added each tick. Lifetime grows with distance. Size flickers and then shrinks near
 * the end, while alpha fades in at the start. Colour depends on the kind: plain, goo or unstable.
 * The provider's three factories fix the kind, and the spawn call's last three doubles arrive as
 * the target offset.
 */
package com.dravoro.metromanlives.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/** A single nanite that rides a bowed path from its spawn point to a target offset
 *  and disappears on arrival. */
public final class NaniteParticle extends TextureSheetParticle {

    /**
     * s is the start and t the absolute end point; b is a random bow vector, scaled each tick by
     * the sine arc.
     */
    private final double sx, sy, sz, tx, ty, tz, bx, by, bz;
    private final float baseSize, flicker;

    private NaniteParticle(ClientLevel level, double x, double y, double z,
                           double targetX, double targetY, double targetZ, int kind, SpriteSet sprites) {
        // Kind 1 means goo and kind 2 means unstable; any other value gives the plain palette.
        this(level, x, y, z, targetX, targetY, targetZ, kind == 1, kind == 2, sprites);
    }

    private NaniteParticle(ClientLevel level, double x, double y, double z,
                           double targetX, double targetY, double targetZ,
                           boolean goo, boolean unstable, SpriteSet sprites) {
        super(level, x, y, z);
        this.sx = x; this.sy = y; this.sz = z;
        // The target arguments are offsets from the spawn point, not world positions.
        this.tx = x + targetX; this.ty = y + targetY; this.tz = z + targetZ;
        double dist = Math.sqrt(targetX * targetX + targetY * targetY + targetZ * targetZ);
        // The bow grows with distance and is capped at 0.6: a distance of 3 gives 0.36, and any
        // distance from 5 upward gives 0.6.
        double bow = Math.min(0.6, dist * 0.12);
        // Each bow component falls in the range from -bow up to bow.
        this.bx = (this.f_107223_.m_188500_() - 0.5) * 2.0 * bow;
        this.by = (this.f_107223_.m_188500_() - 0.5) * 2.0 * bow;
        this.bz = (this.f_107223_.m_188500_() - 0.5) * 2.0 * bow;
        // Lifetime is 8 to 14 ticks plus min(8, dist × 1.2), truncated; a distance of 3 adds 3,
        // giving 11 to 17 ticks.
        this.f_107225_ = 8 + this.f_107223_.m_188503_(7) + (int) Math.min(8.0, dist * 1.2);
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_107215_ = 0.0; this.f_107216_ = 0.0; this.f_107217_ = 0.0;
        // Goo and unstable start at 0.045, plain at 0.03, and each then gets up to 0.025 extra at
        // random.
        this.baseSize = (unstable ? 0.045F : goo ? 0.045F : 0.03F) + this.f_107223_.m_188501_() * 0.025F;
        this.f_107663_ = baseSize;
        this.flicker = this.f_107223_.m_188501_() * 6.28F;
        this.m_108335_(sprites);
        // Unstable: red-orange with occasional bright flecks; goo: dark grey with occasional purple.
        float roll = this.f_107223_.m_188501_();
        if (unstable) {
            this.m_107253_(1.0F, 0.18F + this.f_107223_.m_188501_() * 0.35F, 0.08F);
            if (roll < 0.12F) this.m_107253_(1.0F, 0.9F, 0.7F);
        } else if (goo) {
            float g = 0.18F + this.f_107223_.m_188501_() * 0.25F;
            this.m_107253_(g, g, g * 1.08F);
            if (roll < 0.15F) this.m_107253_(0.45F, 0.3F, 0.6F);
        } else if (roll < 0.45F) {
            this.m_107253_(0.78F, 0.84F, 0.9F); // pale silver
        } else if (roll < 0.85F) {
            this.m_107253_(0.35F, 0.9F, 1.0F);  // energized cyan
        } else {
            this.m_107253_(0.25F, 0.3F, 0.38F); // dark tarnished core
        }
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // The age is compared before it is incremented. With a lifetime of 10, the tick that
        // raises age to 10 still moves the particle, with t = 1, so it lands on the target; the
        // next tick removes it.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        double t = (double) this.f_107224_ / (double) this.f_107225_;
        // For example, t = 0.25 gives 0.15625, and t = 0.5 gives 0.5.
        double eased = t * t * (3.0 - 2.0 * t); // smoothstep along the path
        double arc = Math.sin(t * Math.PI);     // zero at both ends, bulge mid-path
        // The jitter adds at most ±0.01 per axis each tick, on top of the bowed path.
        this.f_107212_ = Mth.m_14139_(eased, this.sx, this.tx) + this.bx * arc + (this.f_107223_.m_188500_() - 0.5) * 0.02;
        this.f_107213_ = Mth.m_14139_(eased, this.sy, this.ty) + this.by * arc + (this.f_107223_.m_188500_() - 0.5) * 0.02;
        this.f_107214_ = Mth.m_14139_(eased, this.sz, this.tz) + this.bz * arc + (this.f_107223_.m_188500_() - 0.5) * 0.02;
        this.m_107264_(this.f_107212_, this.f_107213_, this.f_107214_);
        // Shrink over the last 20% of life and fade in over the first 10%.
        float glint = 0.75F + 0.25F * Mth.m_14031_(this.flicker + this.f_107224_ * 1.7F); // catches the light in flight
        // At t = 0.9 the size factor is 0.5, and at t = 1 it reaches 0.
        this.f_107663_ = this.baseSize * glint * (t > 0.8 ? (float) ((1.0 - t) / 0.2) : 1.0F);
        // At t = 0.05 the alpha is 0.5.
        this.f_107230_ = t < 0.1 ? (float) (t / 0.1) : 1.0F;
    }

    @Override
    protected int m_6355_(float partialTicks) {
        // The same packed light value is returned at every partial tick, whatever the
        // surroundings.
        return 15728880;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        /**
         * The kind is passed straight to the constructor: 0 is plain, 1 is goo and 2 is unstable.
         */
        private final int kind;

        private Provider(SpriteSet sprites, int kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        public static Provider nanite(SpriteSet s) { return new Provider(s, 0); }
        public static Provider goo(SpriteSet s) { return new Provider(s, 1); }
        public static Provider unstable(SpriteSet s) { return new Provider(s, 2); }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double targetX, double targetY, double targetZ) {
            // The last three doubles are taken as the offset to the target.
            return new NaniteParticle(level, x, y, z, targetX, targetY, targetZ, this.kind, this.sprites);
        }
    }
}
