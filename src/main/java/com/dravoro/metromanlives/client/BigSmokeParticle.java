/*
 * Client-side smoke and dust particle that grows, fades in and out, spins slowly and, while hot,
 * shifts toward a warm colour and brightens its own block light. Plain particles come from
 * Provider or spawn(). Tinted dust comes from spawnTinted(), which gives it a random earthy colour
 * and registers it in DUST so gust() can shove every registered particle that lies inside a cone.
 * spawn() and spawnTinted() do nothing until a Provider has stored the shared sprites. Each tick
 * m_5989_ recomputes size, alpha and colour from t = f_107224_ / f_107225_, and m_6355_ reads the
 * same ratio to raise light.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.mech.CopperMechEntity;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class BigSmokeParticle extends TextureSheetParticle {

    /**
     * Shared by every instance and assigned only in the Provider constructor; the spawn helpers
     * return early while it is null.
     */
    private static SpriteSet sprites;

    /**
     * Not final because spawnTinted() replaces startSize after construction; m_5989_ grows the
     * particle from startSize toward endSize.
     */
    private float startSize;
    private float endSize;
    private final float gray;
    /**
     * Scales heat(); 0, as spawnTinted() and Provider pass, means the particle never warms in
     * colour or light.
     */
    private final float glow;
    private final float maxAlpha;
    private final float spin;
    /**
     * Set only by spawnTinted(); it switches colour to tr/tg/tb, turns on block bouncing and
     * allows the dimmed draw in m_5744_.
     */
    private boolean tinted;

    /**
     * Defaults that pickDustColour() overwrites for every tinted particle.
     */
    private float tr = 0.66f, tg = 0.44f, tb = 0.22f;

    private BigSmokeParticle(ClientLevel level, double x, double y, double z,
                             double vx, double vy, double vz, float size, int lifetime,
                             float gray, float glow, float peakAlpha) {
        super(level, x, y, z);
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        this.f_107225_ = lifetime;
        // The particle starts at 55% of size, so size 4 starts at 2.2 and swells to 4.
        this.startSize = size * 0.55f;
        this.endSize = size;
        this.f_107663_ = startSize;
        this.gray = gray;
        this.glow = glow;
        this.maxAlpha = peakAlpha;

        this.f_107226_ = 0.0f;
        this.f_172258_ = 0.97f;
        this.f_107219_ = false;

        // Random starting angle in [0, 2π), copied into f_107204_ so both start equal; spin then
        // adds a random step within ±0.006 each tick.
        this.f_107231_ = f_107223_.m_188501_() * ((float) Math.PI * 2f);
        this.f_107204_ = this.f_107231_;
        this.spin = (f_107223_.m_188501_() - 0.5f) * 0.012f;

        // Starts invisible; m_5989_ raises it over the first 6% of the lifetime.
        this.f_107230_ = 0.0f;
        this.m_107250_(size * 0.6f, size * 0.6f);

        this.m_108335_(sprites);
        // Colours the first frame with the t = 0 values, where heat is strongest.
        applyColor(0f);
    }

    /**
     * Silently drops the request when sprites or mc.f_91073_ is null, so calling it early is
     * harmless.
     */
    static void spawn(double x, double y, double z,
                      double vx, double vy, double vz,
                      float size, int lifetime,
                      float gray, float glow, float peakAlpha) {

        Minecraft mc = Minecraft.m_91087_();

        if (sprites == null || mc.f_91073_ == null) {
            return;
        }
        mc.f_91061_.m_107344_(new BigSmokeParticle(
                mc.f_91073_, x, y, z, vx, vy, vz, size, lifetime, gray, glow, peakAlpha));
    }

    static void spawnTinted(double x, double y, double z,
                            double vx, double vy, double vz,
                            float size, int lifetime, float peakAlpha) {
        Minecraft mc = Minecraft.m_91087_();
        if (sprites == null || mc.f_91073_ == null) return;
        BigSmokeParticle p = new BigSmokeParticle(
                mc.f_91073_, x, y, z, vx, vy, vz, size, lifetime, 0.5f, 0f, peakAlpha);
        // The constructor has already coloured the particle as untinted smoke; these lines replace
        // that setup with dust settings before it is handed to the engine.
        p.tinted = true;
        p.pickDustColour();
        // Dust starts much smaller than smoke, at 20% of size instead of 55%.
        p.startSize = size * 0.2f;
        p.f_107663_ = p.startSize;
        p.f_172258_ = 0.96f;
        // Needed again because the constructor's applyColor ran before tinted was set.
        p.applyColor(0f);
        mc.f_91061_.m_107344_(p);
        // Registered after being added to the engine, so gust() only sees live, spawned dust.
        DUST.add(p);
    }

    /**
     * Tinted dust particles that gust() can push; held weakly so discarded particles drop out.
     */
    private static final Set<BigSmokeParticle> DUST =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * cosHalf is the cosine of the cone's half-angle, and dir is used as a unit vector, so along
     * and the perpendicular offset are true distances only when dir has length 1.
     */
    public static void gust(Vec3 origin, Vec3 dir, double range,
                            double cosHalf, double push) {
        // Cone radius grows by tan per unit along dir; cosHalf 0.866 gives about 30°, tan about
        // 0.577, so at along 10 the cone is about 5.77 wide plus the particle's f_107663_.
        double tan = Math.tan(Math.acos(cosHalf));
        Iterator<BigSmokeParticle> it = DUST.iterator();
        while (it.hasNext()) {
            BigSmokeParticle p = it.next();
            // Entries for which m_107276_() is false are removed here, which is what keeps DUST
            // from growing.
            if (!p.m_107276_()) {
                it.remove();
                continue;
            }
            double rx = p.f_107212_ - origin.f_82479_, ry = p.f_107213_ - origin.f_82480_, rz = p.f_107214_ - origin.f_82481_;
            double along = rx * dir.f_82479_ + ry * dir.f_82480_ + rz * dir.f_82481_;
            // Skips particles behind the origin or more than 5 beyond range.
            if (along <= 0 || along > range + 5) continue;
            double ox = rx - dir.f_82479_ * along, oy = ry - dir.f_82480_ * along, oz = rz - dir.f_82481_ * along;
            if (Math.sqrt(ox * ox + oy * oy + oz * oz) > along * tan + p.f_107663_)
                continue;
            // The push falls linearly from push at the origin to half of it at range and stays
            // there; push 0.2, range 10, along 5 gives k = 0.2 × 0.75 = 0.15.
            double k = push * (1.0 - 0.5 * Math.min(1.0, along / range));
            p.f_107215_ += dir.f_82479_ * k;
            p.f_107216_ += dir.f_82480_ * k + 0.01;
            p.f_107217_ += dir.f_82481_ * k;
            // Each gust advances the counter by 3, capped at f_107225_ - 1 so t stays below 1.
            p.f_107224_ = Math.min(p.f_107225_ - 1, p.f_107224_ + 3);
        }
    }

    private void pickDustColour() {
        // Four palettes chosen with odds 58%, 26%, 10% and 6%; v in [0.75, 1.25) scales
        // brightness, so roll 0.3 with v 1.2 gives r 0.888, g 0.552, b 0.264.
        float roll = f_107223_.m_188501_();
        float v = 0.75f + 0.5f * f_107223_.m_188501_();
        if (roll < 0.58f) {
            tr = 0.74f * v;
            tg = 0.46f * v;
            tb = 0.22f * v;
        } else if (roll < 0.84f) {
            tr = 0.46f * v;
            tg = 0.28f * v;
            tb = 0.14f * v;
        } else if (roll < 0.94f) {
            tr = 0.88f * v;
            tg = 0.52f * v;
            tb = 0.20f * v;
        } else {
            tr = 0.38f * v;
            tg = 0.55f * v;
            tb = 0.42f * v;
        }
    }

    private float heat(float t) {
        // Full glow at t = 0, falling to 0 by t = 1/3 and staying there; glow 0.8 at t 0.1 gives
        // 0.8 × 0.7 = 0.56.
        return glow * Mth.m_14036_(1.0f - t * 3.0f, 0.0f, 1.0f);
    }

    private void applyColor(float t) {
        if (tinted) {
            // Dust brightens by up to 18% over its life, each channel capped at 1.
            float fade = 1.0f + 0.18f * t;
            this.f_107227_ = Math.min(1f, tr * fade);
            this.f_107228_ = Math.min(1f, tg * fade);
            this.f_107229_ = Math.min(1f, tb * fade);
            return;
        }
        float warm = heat(t);
        // Blends from gray toward (1, 0.55, 0.22) by heat, so smoke looks warm only in its first
        // third and plain gray after.
        this.f_107227_ = Mth.m_14179_(warm, gray, 1.0f);
        this.f_107228_ = Mth.m_14179_(warm, gray, 0.55f);
        this.f_107229_ = Mth.m_14179_(warm, gray, 0.22f);
    }

    private boolean solidAt(double px, double py, double pz) {
        BlockPos bp = BlockPos.m_274561_(px, py, pz);
        // True when the block at the position has a non-empty shape from m_60812_.
        return !f_107208_.m_8055_(bp).m_60812_(f_107208_, bp).m_83281_();
    }

    private void bounceOffBlocks() {
        // Inside a solid block, the particle stops dead and ages 3 extra ticks.
        if (solidAt(f_107212_, f_107213_, f_107214_)) {
            f_107217_ = 0;
            f_107216_ = 0;
            f_107215_ = 0;
            f_107224_ += 3;
            return;
        }
        // For each axis, looks one tick of motion plus 0.8 ahead in the direction of travel and
        // reverses that component at 10% strength if solid; a zero component checks the current
        // block, already known to be open.
        double m = 0.8;
        if (solidAt(f_107212_ + f_107215_ + Math.signum(f_107215_) * m, f_107213_, f_107214_)) f_107215_ *= -0.1;
        if (solidAt(f_107212_, f_107213_ + f_107216_ + Math.signum(f_107216_) * m, f_107214_)) f_107216_ *= -0.1;
        if (solidAt(f_107212_, f_107213_, f_107214_ + f_107217_ + Math.signum(f_107217_) * m)) f_107217_ *= -0.1;
    }

    @Override
    public void m_5989_() {
        if (tinted) bounceOffBlocks();
        super.m_5989_();
        // Once super has marked the particle removed via f_107220_, the fade and colour updates
        // are skipped.
        if (this.f_107220_) {
            return;
        }

        float t = (float) this.f_107224_ / (float) this.f_107225_;
        this.f_107204_ = this.f_107231_;
        this.f_107231_ = this.f_107231_ + this.spin;

        // Eases out: swell is 0 at t 0, 0.75 at t 0.5 and 1 at the end, so most growth comes
        // early.
        float swell = 1.0f - (1.0f - t) * (1.0f - t);
        this.f_107663_ = Mth.m_14179_(swell, startSize, endSize);

        // Fades in over the first 6% and out over the last 25%; with lifetime 200, alpha is full
        // from tick 12 to tick 150, and at t 0.875 fadeOut is 0.5.
        float fadeIn = Math.min(1.0f, t / 0.06f);
        float fadeOut = t > 0.75f ? (1.0f - t) / 0.25f : 1.0f;
        this.f_107230_ = maxAlpha * fadeIn * fadeOut;
        applyColor(t);
    }

    // Hot smoke glows: its heat raises the block light it is drawn with.
    @Override
    protected int m_6355_(float partialTick) {
        // Adding partialTick to the counter lets the glow fade between ticks; block light becomes
        // at least heat × 15, so heat 0.56 lifts it to 8, while the sky part of base is kept.
        int base = super.m_6355_(partialTick);
        float heat = heat((f_107224_ + partialTick) / f_107225_);
        if (heat <= 0.02f) return base;
        int glowBlock = Math.max(LightTexture.m_109883_(base), (int) (heat * 15.0f));
        return LightTexture.m_109885_(glowBlock, LightTexture.m_109894_(base));
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        Minecraft mc = Minecraft.m_91087_();
        // Tinted dust is drawn at 8.5% alpha while the local player rides a CopperMechEntity and
        // the check on mc.f_91066_.m_92176_() holds; alpha is restored after drawing so the fade
        // computed in m_5989_ is not lost.
        if (tinted && mc.f_91074_ != null
                && mc.f_91074_.m_20202_() instanceof CopperMechEntity
                && mc.f_91066_.m_92176_().m_90612_()) {
            float a = this.f_107230_;
            this.f_107230_ = a * 0.085f;
            super.m_5744_(buffer, camera, partialTicks);
            this.f_107230_ = a;
            return;
        }
        super.m_5744_(buffer, camera, partialTicks);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {

        public Provider(SpriteSet set) {
            // Static store, so the most recently built Provider supplies sprites for all
            // particles, including those from spawn().
            sprites = set;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double vx, double vy, double vz) {
            // Fixed defaults: size 4, lifetime 200, gray 0.5, no glow, peak alpha 0.85; velocities
            // pass straight through.
            return new BigSmokeParticle(level, x, y, z, vx, vy, vz,
                    4.0f, 200, 0.5f, 0.0f, 0.85f);
        }
    }
}
