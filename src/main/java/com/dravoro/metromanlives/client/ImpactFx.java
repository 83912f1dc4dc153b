/*
 * Turns impact events into client-side feedback: camera shake, a screen flash, delayed layered
 * booms and particle clouds. `trigger` reads one `ImpactNet.Fx` and derives 0..1 strengths from
 * its drop value and the camera distance. It then raises the shared static shake and flash state,
 * queues sounds in `booms` and adds a `Cloud`. `onClientTick` advances the shared `ticks` clock,
 * decays shake and flash, plays due sounds and steps each cloud. `onCameraAngles` and
 * `renderFlash` read that state every frame.
 */
package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.impact.ImpactNet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class ImpactFx {
  private ImpactFx() {}

  private static final RandomSource RANDOM = RandomSource.m_216327_();

  /**
   * Live effects, stepped and pruned once per tick in `onClientTick`.
   */
  private static final List<Cloud> clouds = new ArrayList<>();
  private static final List<Boom> booms = new ArrayList<>();

  private static float flash;
  private static int flashHold;
  private static float shakeAmp;
  /**
   * `ticks` is the clock that sound start times in `Boom.at` are measured against; it stops
   * counting whenever the tick handler returns early.
   */
  private static int shakeTicks, shakeTotal, ticks;

  /**
   * `at` is an absolute `ticks` value, not a delay.
   */
  private record Boom(SoundEvent sound, float volume, float pitch, int at) {}

  private static float clamp01(double v) {
    return (float) Math.max(0.0, Math.min(1.0, v));
  }

  public static void trigger(ImpactNet.Fx fx) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91073_ == null) return;
    Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
    Vec3 c = new Vec3(fx.x, fx.y, fx.z);
    double dist = cam.m_82554_(c);

    // Logarithmic scale from drop 100 (0) to drop 10000 (1); drop 1000 gives log(10)/log(100) =
    // 0.5.
    float size = clamp01(Math.log(fx.drop / 100.0) / Math.log(100.0));
    // Linear from drop 2500 to 10000; drop 5000 gives 0.33. `over` keeps climbing from 10000 to
    // 20000.
    float nuke = clamp01((fx.drop - 2500f) / 7500.0);
    float over = clamp01((fx.drop - 10000f) / 10000.0);
    // radiation: only the most extreme drops leave a lingering plume
    float fallout = clamp01((fx.drop - 15000f) / 5000.0 + 0.25);
    // Forces a step: just above 15000 fallout starts at 0.25 rather than ramping up from zero, and
    // it reaches 1 at 18750.
    if (fx.drop < 15000f) fallout = 0f;
    // Effect range is at least 48 blocks; shock 20 gives 70, so a camera 35 blocks away gets near
    // = 0.5.
    double range = Math.max(48.0, fx.shock * 3.5);
    float near = clamp01(1.0 - dist / range);

    // camera shake — small falls barely twitch, big ones rattle the world
    float amp = (0.6f + 5.0f * size) * (1f + 0.6f * over) * near;
    // Compares against what is left of the running shake, which fades linearly, so a weaker impact
    // never cuts short a stronger one. `Math.max(1, shakeTotal)` avoids dividing by zero before
    // any shake has started.
    if (amp > shakeAmp * Math.max(0, shakeTicks) / Math.max(1, shakeTotal)) {
      shakeAmp = amp;
      // Both counters are set together, so shakeTotal is at least shakeTicks whenever shakeTicks
      // is positive. Size 0.5 with no over lasts 48 ticks.
      shakeTotal = shakeTicks = (int) ((16 + 64 * size) * (1f + over));
    }
    // flash — only big pops blind you
    if (nuke > 0f) {
      // Flash uses a range 1.3 times wider than shake. At nuke 1 directly under the blast f is 1.
      float f = (0.35f + 0.65f * nuke) * clamp01(1.0 - dist / (range * 1.3));
      if (f > flash) {
        flash = f;
        // Ticks the flash stays at full strength before it starts to decay.
        flashHold = (int) (3 + 6 * nuke + 8 * over);
      }
    }

    // One tick of delay per 17 blocks, so a camera 170 blocks away hears the blast 10 ticks late.
    int delay = (int) (dist / 17.0);
    // Volume never falls below 0.25, even at or beyond the range.
    float vol = 0.25f + 0.75f * near;

    // The close-range thud is undelayed and only plays within 24 blocks.
    if (dist < 24.0) play(ModSounds.HEAVY_LANDING.get(), 0.6f + 0.4f * size, 0.9f, 0);
    // pitch drops as the impact grows
    play(SoundEvents.f_11913_, vol, 1.1f - 0.6f * size, delay);
    if (size > 0.5f) play(SoundEvents.f_12090_, vol * size, 0.6f, delay + 2);
    if (nuke > 0.3f) {
      // the world slams once then the blast rolls across
      play(SoundEvents.f_215771_, vol * nuke, 0.5f, delay);
      play(SoundEvents.f_11913_, vol, 0.5f, delay + 6);
      play(SoundEvents.f_12090_, vol, 0.5f, delay + 14);
    }
    if (over > 0f) {
      // second-stage shockwave & concussion layers
      play(SoundEvents.f_215771_, vol * (0.5f + 0.5f * over), 0.35f, delay + 3);
      play(SoundEvents.f_11913_, vol, 0.35f, delay + 22);
      play(SoundEvents.f_12090_, vol * over, 0.4f, delay + 34);
    }

    // The ground state only chooses the cloud's dust particle.
    BlockState ground = Block.m_49803_(fx.groundId);
    clouds.add(new Cloud(c, fx.radius, size, nuke, over, fallout, ground));
  }

  private static void play(SoundEvent sound, float volume, float pitch, int delayTicks) {
    // Caps volume at 1, clamps negative delays to 0 and turns the delay into an absolute tick.
    booms.add(new Boom(sound, Math.min(1f, volume), pitch, ticks + Math.max(0, delayTicks)));
  }

  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent event) {
    // Runs once per tick, in the END phase only.
    if (event.phase != TickEvent.Phase.END) return;
    Minecraft mc = Minecraft.m_91087_();
    // Returns before `ticks` advances when this client flag is set, so shake, flash, queued sounds
    // and clouds all freeze.
    if (mc.m_91104_()) return;
    ticks++;

    if (flashHold > 0) flashHold--;
    else { flash *= 0.92f; if (flash < 0.004f) flash = 0f; }
    if (shakeTicks > 0) shakeTicks--;

    for (Iterator<Boom> it = booms.iterator(); it.hasNext();) {
      Boom boom = it.next();
      if (ticks >= boom.at) {
        // No distance attenuation, so loudness comes only from the volume computed in `trigger`.
        // Distance already shaped it there.
        mc.m_91106_().m_120367_(new SimpleSoundInstance(boom.sound().m_11660_(),
            SoundSource.PLAYERS, boom.volume(), boom.pitch(), RANDOM, false, 0,
            SoundInstance.Attenuation.NONE, 0, 0, 0, true));
        it.remove();
      }
    }

    ClientLevel level = mc.f_91073_;
    // Without a level, pending clouds are dropped instead of ticked.
    if (level == null) { clouds.clear(); return; }
    for (Iterator<Cloud> it = clouds.iterator(); it.hasNext();) {
      if (it.next().tick(level)) it.remove();
    }
  }

  @SubscribeEvent
  public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
    // A positive shakeTicks implies a positive shakeTotal, so the division below is safe.
    if (shakeTicks <= 0 || shakeAmp <= 0f) return;
    // Partial tick keeps the shake smooth between game ticks.
    float t = ticks + (float) event.getPartialTick();
    // Strength fades linearly from shakeAmp down to zero as shakeTicks counts down.
    float a = shakeAmp * shakeTicks / shakeTotal;
    // layered non-harmonic sines: reads as chaotic shaking, not an orbit
    float n1 = (float) (Math.sin(t * 2.3) + 0.5 * Math.sin(t * 5.1));
    float n2 = (float) (Math.sin(t * 2.9 + 1.3) + 0.5 * Math.sin(t * 6.7));
    float n3 = (float) Math.sin(t * 1.7 + 0.4);
    event.setYaw(event.getYaw() + a * n1 * 0.6f);
    event.setPitch(event.getPitch() + a * n2 * 0.6f);
    event.setRoll(event.getRoll() + a * n3 * 0.8f);
  }

  public static void renderFlash(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
    if (flash <= 0f) return;
    // At flash 0.5: alpha 127, green 240, blue 212. Red stays 255, so the tint moves toward white
    // as the flash grows.
    int alpha = (int) (Math.min(1f, flash) * 255f);
    int green = (int) (225 + 30 * Math.min(1f, flash));
    int blue = (int) (170 + 85 * Math.min(1f, flash));
    graphics.m_280509_(0, 0, width, height, (alpha << 24) | (0xFF << 16) | (green << 8) | blue);
  }

  // ---- clouds ---------------------------------------------------------------

  private static final class Cloud {
    /**
     * Position raised 0.6 above the impact point.
     */
    final Vec3 c;
    final float radius, size, nuke, over, fallout, stemTop;
    final int life, build;
    int age;
    final ParticleOptions dust;

    Cloud(Vec3 c, float radius, float size, float nuke, float over, float fallout, BlockState ground) {
      // Dust falls back to a fixed particle when the ground state check is true, and uses the
      // ground block's particles otherwise.
      this.c = c.m_82520_(0, 0.6, 0);
      this.radius = radius;
      this.size = size;
      this.nuke = nuke;
      this.over = over;
      this.fallout = fallout;
      this.dust = ground.m_60795_()
          ? ParticleTypes.f_123759_
          : new BlockParticleOption(ParticleTypes.f_123794_, ground);
      // Mushroom lifetime: 200 ticks plus up to 220 more; nuke 1 with over 1 gives 420.
      this.build = (int) (200 + 60 * nuke + 160 * over);
      // Non-nuke clouds are short-lived: size 0.5 lasts 40 ticks. For nukes, life equals build,
      // matching where `mushroom` stops emitting.
      this.life = nuke > 0f ? build : (int) (20 + 40 * size);
      this.stemTop = radius * 1.8f;
    }

    /** Returns true when the effect is finished. */
    boolean tick(ClientLevel level) {
      age++;
      if (age == 1) burst(level);
      if (age <= 20) {
        // Ground ring expands to 1.5 times the radius over the first 20 ticks. With radius 10 it
        // spawns 35 particles per tick, at distance 7.5 when age is 10.
        float ring = radius * 1.5f * age / 20f;
        int n = (int) (10 + radius * 2.5f);
        for (int i = 0; i < n; i++) {
          double a = RANDOM.m_188500_() * Math.PI * 2;
          double x = c.f_82479_ + Math.cos(a) * ring;
          double z = c.f_82481_ + Math.sin(a) * ring;
          double out = 0.15 + radius * 0.01;
          add(level, i % 3 == 0 ? ParticleTypes.f_123777_ : dust,
              x, c.f_82480_, z, Math.cos(a) * out, 0.05 + RANDOM.m_188500_() * 0.15, Math.sin(a) * out);
          if (i % 4 == 0) {
            add(level, ParticleTypes.f_123796_, x, c.f_82480_ + 0.5, z, Math.cos(a) * out, 0.1, Math.sin(a) * out);
          }
        }
        // a handful of big soft puffs rolling outward with the ring
        if (nuke > 0f || size > 0.6f) {
          // Size 0.8 without nuke gives 2 + 0.8, truncated to 2 puffs.
          int puffs = (int) (2 + 4 * Math.max(nuke, size - 0.6f));
          for (int i = 0; i < puffs; i++) {
            double a = RANDOM.m_188500_() * Math.PI * 2;
            double out = 0.12 + radius * 0.006;
            BigSmokeParticle.spawn(c.f_82479_ + Math.cos(a) * ring, c.f_82480_ + 1 + RANDOM.m_188500_() * 2,
                c.f_82481_ + Math.sin(a) * ring, Math.cos(a) * out, 0.01, Math.sin(a) * out,
                Math.max(4f, radius * 0.22f), 220 + RANDOM.m_188503_(100),
                0.50f + 0.12f * RANDOM.m_188501_(), 0f, 0.75f);
          }
        }
      }
      if (nuke > 0f) {
        mushroom(level);
      } else if (size > 0.45f && age < life && RANDOM.m_188501_() < 0.7f) {
        // soft single column that climbs
        BigSmokeParticle.spawn(
            c.f_82479_ + spread(radius * 0.30), c.f_82480_ + RANDOM.m_188500_() * radius * 0.30, c.f_82481_ + spread(radius * 0.30),
            spread(0.02), 0.08 + RANDOM.m_188500_() * 0.06, spread(0.02),
            Math.max(3f, radius * 0.35f), 160 + RANDOM.m_188503_(80),
                0.45f + 0.10f * RANDOM.m_188501_(), 0.3f, 0.80f);
      }
      // The owner removes the cloud when this returns true.
      return age >= life;
    }

    private void burst(ClientLevel level) {
      if (size > 0.3f) {
        add(level, ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 0, 0, 0);
      }
      // Radius 10 gives 6 particles within ±radius horizontally.
      int n = (int) (radius * 0.6f);
      for (int i = 0; i < n; i++) {
        add(level, ParticleTypes.f_123813_, c.f_82479_ + spread(radius), c.f_82480_ + RANDOM.m_188500_() * radius * 0.4,
            c.f_82481_ + spread(radius), 0, 0, 0);
      }
    }

    private void mushroom(ClientLevel level) {
      // Emits nothing past `build`; the cloud is removed at that same age.
      if (age > build) return;
      // Column height reaches stemTop at age 70. The cap widens from 0.35 to 0.8 times the radius
      // by age 110.
      float grow = Math.min(1f, age / 70f);
      float top = stemTop * grow;
      float stemR = Math.max(2.0f, radius * 0.20f);
      float capR = radius * (0.35f + 0.45f * Math.min(1f, age / 110f));
      float capY = (float) c.f_82480_ + top;

      // puff sizes scale with the impact radius
      float stemPuff = Math.max(4.0f, stemR * 1.5f);
      float capPuff = Math.max(5.0f, radius * 0.34f);
      // emission rate rises with the drop and tapers off once the cap has formed
      float rate = (1f + 0.5f * over) * (0.6f + 0.4f * nuke)
          * (age < 70 ? 1f : 1f - 0.7f * (age - 70f) / (build - 70f));
      // Fades from 1 at age 0 to 0 at age 90.
      float early = Math.max(0f, 1f - age / 90f);

      if (age < 60) { // the launch column
        for (int i = 0; i < 2; i++) {
          BigSmokeParticle.spawn(c.f_82479_ + spread(stemR * 1.5), c.f_82480_ + RANDOM.m_188500_() * Math.max(4, top * 0.3),
              c.f_82481_ + spread(stemR * 1.5), spread(0.05), 0.12 + RANDOM.m_188500_() * 0.10, spread(0.05),
              stemPuff * 1.2f, 160 + RANDOM.m_188503_(60),
              0.28f, 1f, 1f);
        }
        for (int i = 0; i < 10; i++) {
          add(level, i % 3 == 0 ? ParticleTypes.f_123756_ : ParticleTypes.f_123744_,
              c.f_82479_ + spread(stemR * 1.4), c.f_82480_ + RANDOM.m_188500_() * 3, c.f_82481_ + spread(stemR * 1.4),
              spread(0.25), 0.30 + RANDOM.m_188500_() * 0.4, spread(0.25));
        }
      }
      // the stem: slow puffs rising anywhere along the column
      if (RANDOM.m_188501_() < rate * 1.4f) {
        double y = c.f_82480_ + RANDOM.m_188500_() * top;
        BigSmokeParticle.spawn(c.f_82479_ + spread(stemR * 0.6), y, c.f_82481_ + spread(stemR * 0.6),
            spread(0.015), 0.03 + RANDOM.m_188500_() * 0.03, spread(0.015),
            stemPuff * (0.80f + 0.40f * RANDOM.m_188501_()), 300 + RANDOM.m_188503_(120),
            0.36f + 0.10f * RANDOM.m_188501_(), early * 0.8f, 0.97f);
      }
      // The cap starts at age 42, when grow reaches 0.6.
      if (grow < 0.6f) return;

      // the cap: big puffs churning along a ring around the cap height, a bright
      // core, and tinted fallout drifting down beneath it
      int n = Math.round(3.2f * rate + RANDOM.m_188501_());
      for (int i = 0; i < n; i++) {
        double a = RANDOM.m_188500_() * Math.PI * 2;
        double ring = capR * (0.45 + 0.55 * RANDOM.m_188500_());
        double dy = spread(capR * 0.28);
        boolean upper = dy > 0;
        BigSmokeParticle.spawn(c.f_82479_ + Math.cos(a) * ring, capY + dy, c.f_82481_ + Math.sin(a) * ring,
            Math.cos(a) * 0.035, 0.008 + RANDOM.m_188500_() * 0.012, Math.sin(a) * 0.035,
            capPuff * (0.80f + 0.45f * RANDOM.m_188501_()), 300 + RANDOM.m_188503_(160),
            (upper ? 0.58f : 0.46f) + 0.10f * RANDOM.m_188501_(),
            upper ? early * 0.3f : early, 1f);
      }
      if (RANDOM.m_188501_() < rate) { // the bright core
        BigSmokeParticle.spawn(c.f_82479_ + spread(capR * 0.5), capY + capR * (0.15 + 0.20 * RANDOM.m_188500_()),
            c.f_82481_ + spread(capR * 0.5), spread(0.02), 0.01, spread(0.02),
            capPuff * 1.15f, 320 + RANDOM.m_188503_(140),
            0.60f + 0.08f * RANDOM.m_188501_(), early * 0.2f, 1f);
      }
      // Fallout only after age 90 and only for drops of at least 15000.
      if (fallout > 0f && age > 90 && RANDOM.m_188501_() < fallout * rate * 1.5f) {
        double a = RANDOM.m_188500_() * Math.PI * 2;
        double ring = capR * (0.3 + 0.9 * RANDOM.m_188500_()) * 0.5;
        // Starts a quarter of the way from the base up to a point just under the cap height,
        // drifting downward.
        double fallY = c.f_82480_ + (capY - capR * 0.20 * RANDOM.m_188500_() - c.f_82480_) * 0.25;
        BigSmokeParticle.spawnTinted(c.f_82479_ + Math.cos(a) * ring, fallY, c.f_82481_ + Math.sin(a) * ring,
            Math.cos(a) * 0.025, -0.01 - RANDOM.m_188500_() * 0.01, Math.sin(a) * 0.025,
            capPuff * (0.7f + 0.4f * RANDOM.m_188501_()), 420 + RANDOM.m_188503_(200), 0.55f);
      }
    }

    private static double spread(double r) {
      // Uniform in [-r, r).
      return (RANDOM.m_188500_() * 2 - 1) * r;
    }

    private static void add(ClientLevel level, ParticleOptions p, double x, double y, double z, double vx, double vy, double vz) {
      level.m_6485_(p, true, x, y, z, vx, vy, vz);
    }
  }
}
