/*
 * Keeps two client-side maps filled from network messages: active breaths by player id and frozen
 * entities by id, each stamped with the level tick when it arrived. onClientTick prunes both maps
 * and spawns particles for each breath mode from a mouth point along the player's look direction.
 * onRenderLevel then draws scrolling rings for gust and frost beams in one batched pass, and
 * onRenderLiving draws a growing ice box with crack overlays around each frozen mob. Scrolling is
 * sent to the server while Super Breath is enabled, and logging out empties both maps.
 */
package com.dravoro.metromanlives.breath;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.dravoro.metromanlives.client.BigSmokeParticle;
import com.dravoro.metromanlives.metro.MetroNet;
import com.dravoro.metromanlives.metro.MmPower;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client side of the breath powers: particles for each active breath,
 * translucent rings drawn along gust and frost beams, and the ice shell drawn
 * over frozen mobs.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class BreathClient {
  private BreathClient() {}

  /** 22° half-angle of the breath cone. */
  private static final double HALF_ANGLE = Math.toRadians(22.0);

  /**
   * Large pale-blue dust (scale 2.2), spawned once per client tick for each frost beam.
   */
  private static final DustParticleOptions FROST_HAZE =
      new DustParticleOptions(new Vector3f(0.72f, 0.88f, 1.0f), 2.2f);
  /**
   * Smaller copper-tinted dust (scale 1.0) for the occasional cough puff.
   */
  private static final DustParticleOptions COPPER_COUGH =
      new DustParticleOptions(new Vector3f(0.7f, 0.45f, 0.22f), 1.0f);

  private static final ResourceLocation ICE =
      new ResourceLocation("textures/block/ice.png");
  /**
   * Indexed by crack stage 0 to 9; onRenderLiving clamps the stage, so the index stays inside the
   * array.
   */
  private static final ResourceLocation[] CRACKS = new ResourceLocation[10];
  static {
    for (int i = 0; i < 10; i++) {
      CRACKS[i] = new ResourceLocation("textures/block/destroy_stage_" + i + ".png");
    }
  }

  /**
   * range is the beam length in blocks along the look direction; since is the level tick the
   * message arrived, used for the ring fade-in and ring positions.
   */
  private record Breath(byte mode, float range, long since) {}

  /** Active beams by player id, with the tick they started for fade-in. */
  private static final Map<Integer, Breath> BREATHING = new HashMap<>();
  /** Frozen entities: id → {freeze tick, duration}. */
  private static final Map<Integer, long[]> ICED = new HashMap<>();

  /**
   * A non-zero mode replaces any existing entry, so a repeated message resets since and restarts
   * the six-tick fade-in. Mode 0, or no level loaded, drops the player's entry.
   */
  public static void onBreath(MetroNet.Breath m) {
    ClientLevel level = Minecraft.m_91087_().f_91073_;
    if (m.mode() == 0 || level == null) {
      BREATHING.remove(m.player());
      return;
    }
    BREATHING.put(m.player(), new Breath(m.mode(), m.range(), level.m_46467_()));
  }

  /**
   * Stores {arrival tick, duration}; a duration of zero or less clears the entry. Entries outlive
   * their duration by 10 ticks before onClientTick removes them.
   */
  public static void onIce(MetroNet.Ice m) {
    ClientLevel level = Minecraft.m_91087_().f_91073_;
    if (m.ticks() <= 0 || level == null) {
      ICED.remove(m.entity());
    } else {
      ICED.put(m.entity(), new long[] {level.m_46467_(), m.ticks()});
    }
  }

  /** Mode of a player's active beam, 0 when none. */
  public static byte mode(int playerId) {
    Breath b = BREATHING.get(playerId);
    return b == null ? (byte) 0 : b.mode;
  }

  /** Scrolling with Super Breath enabled goes to the server instead of the hotbar. */
  @SubscribeEvent
  public static void onScroll(InputEvent.MouseScrollingEvent event) {
    Minecraft mc = Minecraft.m_91087_();
    // Does nothing with no local player, while f_91080_ is set, or for a zero delta.
    if (mc.f_91074_ == null || mc.f_91080_ != null || event.getScrollDelta() == 0) return;
    if (!MmPower.enabled(mc.f_91074_, "Super Breath")) return;
    // Only the sign is sent, so a delta of 3.0 and one of 0.5 both send 1.
    MetroNet.toServer(new MetroNet.BreathScroll((byte) (event.getScrollDelta() > 0 ? 1 : -1)));
    // Cancelling keeps the scroll from also changing the hotbar slot.
    event.setCanceled(true);
  }

  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent event) {
    Minecraft mc = Minecraft.m_91087_();
    // Runs once per tick, in the END phase, and not while m_91104_ is true.
    if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91104_()) return;
    ClientLevel level = mc.f_91073_;
    long now = level.m_46467_();
    // Example: frozen at tick 100 for 40 ticks, the entry is removed once now exceeds 150. Drawing
    // stops earlier, 2 ticks past expiry.
    ICED.values().removeIf(v -> now > v[0] + v[1] + 10);
    // Drops beams whose id no longer resolves to a Player, which makes the cast in the loop below
    // sound.
    BREATHING.entrySet().removeIf(e -> !(level.m_6815_(e.getKey()) instanceof Player));
    RandomSource r = level.f_46441_;
    for (Map.Entry<Integer, Breath> e : BREATHING.entrySet()) {
      Player p = (Player) level.m_6815_(e.getKey());
      Breath b = e.getValue();
      boolean firstPerson = p == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();
      Vec3 dir = p.m_20252_(1f);
      // Where the beam leaves: further out in first person so it clears the camera.
      Vec3 mouth = p.m_146892_().m_82549_(dir.m_82490_(firstPerson ? 0.9 : 0.35))
          .m_82520_(0, -0.12, 0);
      switch (b.mode) {
        case SuperBreath.INHALE -> {
          // Particles drawn in toward the mouth.
          for (int i = 0; i < 3; i++) {
            // Start points lie 1.2 to 2.2 blocks ahead with gaussian jitter. Velocity is 18% of
            // the offset back to the mouth, so particles drift inward.
            Vec3 from = mouth.m_82549_(dir.m_82490_(1.2 + r.m_188500_()))
                .m_82520_(r.m_188583_() * 0.35, r.m_188583_() * 0.3, r.m_188583_() * 0.35);
            Vec3 v = mouth.m_82546_(from).m_82490_(0.18);
            level.m_7106_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_, from.f_82481_,
                v.f_82479_, v.f_82480_, v.f_82481_);
          }
        }
        case SuperBreath.GALE -> {
          // Particle speed scales with range: a range of 18 gives a base of 2, multiplied by a
          // random 0.6 to 1.1.
          double speed = b.range / 9.0;
          for (int i = 0; i < 4; i++) {
            Vec3 v = cone(dir, r).m_82490_(speed * (0.6 + r.m_188500_() * 0.5));
            // Of the four particles, the first uses f_123796_ and the other three use f_123759_.
            level.m_7106_(i == 0 ? ParticleTypes.f_123796_ : ParticleTypes.f_123759_,
                mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, v.f_82479_, v.f_82480_, v.f_82481_);
          }
          // Debris carried by the wind.
          if (r.m_188503_(2) == 0) {
            // Debris appears on half the ticks, 1 to 1 + 0.6 × range blocks out. There is a
            // one-in-three chance of f_50052_, otherwise f_50050_, and it gets an extra 0.1 upward
            // velocity.
            Vec3 at = mouth.m_82549_(cone(dir, r).m_82490_(1.0 + r.m_188500_() * b.range * 0.6));
            Vec3 v = cone(dir, r).m_82490_(speed * 0.5);
            level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_,
                    r.m_188503_(3) == 0 ? Blocks.f_50052_.m_49966_()
                        : Blocks.f_50050_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, v.f_82479_, v.f_82480_ + 0.1, v.f_82481_);
          }
          // Volumetric smoke along the gust.
          BigSmokeParticle.gust(p.m_146892_(), dir, b.range, Math.cos(HALF_ANGLE), 0.08);
        }
        case SuperBreath.FREEZE -> {
          // Frost is slightly slower than gust (range / 10). It emits seven particles at 0.5 to
          // 1.1 × speed and two at a fixed 0.8 × speed.
          double speed = b.range / 10.0;
          for (int i = 0; i < 7; i++) {
            Vec3 v = cone(dir, r).m_82490_(speed * (0.5 + r.m_188500_() * 0.6));
            level.m_7106_(ParticleTypes.f_175821_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                v.f_82479_, v.f_82480_, v.f_82481_);
          }
          for (int i = 0; i < 2; i++) {
            Vec3 v = cone(dir, r).m_82490_(speed * 0.8);
            level.m_7106_(ParticleTypes.f_123754_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                v.f_82479_, v.f_82480_, v.f_82481_);
          }
          // Frost haze drifting along the beam (the rings are drawn in the render pass).
          Vec3 at = mouth.m_82549_(cone(dir, r).m_82490_(0.5 + r.m_188500_() * b.range * 0.7));
          // The haze moves at 0.3 × dir whatever the range, so it lags behind the faster frost
          // particles.
          level.m_7106_(FROST_HAZE, at.f_82479_, at.f_82480_, at.f_82481_,
              dir.f_82479_ * 0.3, dir.f_82480_ * 0.3, dir.f_82481_ * 0.3);
        }
        case SuperBreath.COUGH -> {
          // Occasional copper-coloured puff.
          if (r.m_188503_(4) == 0) {
            // The low 0.08 speed keeps the cough near the mouth; on average it fires one tick in
            // four.
            Vec3 v = cone(dir, r).m_82490_(0.08);
            level.m_7106_(COPPER_COUGH, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                v.f_82479_, v.f_82480_, v.f_82481_);
          }
        }
        // Any other mode spawns nothing here.
        default -> {}
      }
    }
  }

  /** Random direction inside the breath cone around {@code dir}. */
  private static Vec3 cone(Vec3 dir, RandomSource r) {
    // The helper axis switches to x when dir is nearly vertical (|y| > 0.9), so the cross product
    // never collapses toward zero length.
    Vec3 u = dir.m_82537_(Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
    Vec3 v = dir.m_82537_(u);
    // Taking the square root of a uniform sample spreads points evenly over the cone's
    // cross-section instead of bunching them at the centre; theta ranges from 0 to 22°.
    double theta = HALF_ANGLE * Math.sqrt(r.m_188500_());
    double phi = r.m_188500_() * Math.PI * 2;
    // Tilts dir by theta toward the direction phi in the plane spanned by u and v.
    return dir.m_82490_(Math.cos(theta))
        .m_82549_(u.m_82490_(Math.cos(phi) * Math.sin(theta)))
        .m_82549_(v.m_82490_(Math.sin(phi) * Math.sin(theta)));
  }

  /**
   * Rings drawn as expanding translucent bands along each active gust or
   * frost beam, all in one buffer.
   */
  @SubscribeEvent
  public static void onRenderLevel(RenderLevelStageEvent event) {
    // Rings are drawn once per frame, at the AFTER_PARTICLES stage.
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
    if (BREATHING.isEmpty()) return;
    Minecraft mc = Minecraft.m_91087_();
    ClientLevel level = mc.f_91073_;
    if (level == null) return;
    Camera cam = event.getCamera();
    Vec3 cp = cam.m_90583_();
    float pt = event.getPartialTick();
    // The fractional tick keeps the rings moving smoothly between ticks.
    double time = level.m_46467_() + (double) pt;
    PoseStack ps = event.getPoseStack();
    Matrix4f m = ps.m_85850_().m_252922_();
    // Render state is changed here and must be restored after the loop, even when no ring is
    // drawn.
    RenderSystem.setShader(GameRenderer::m_172811_);
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    RenderSystem.disableCull();
    // Rings don't write depth, so overlapping translucent bands don't hide each other.
    RenderSystem.depthMask(false);
    BufferBuilder buf = Tesselator.m_85913_().m_85915_();
    // Quads with position and colour only; vtx must emit exactly these attributes.
    buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
    boolean any = false;
    for (Map.Entry<Integer, Breath> e : BREATHING.entrySet()) {
      Breath b = e.getValue();
      // Only gust (GALE) and frost (FREEZE) get rings. A player no longer in the level is
      // skipped here rather than removed.
      if (b.mode != SuperBreath.GALE && b.mode != SuperBreath.FREEZE || !(level.m_6815_(e.getKey()) instanceof Player p)) continue;
      boolean firstPerson = p == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();
      boolean freeze = b.mode == SuperBreath.FREEZE;
      // Gust: faint white. Frost: stronger blue-white.
      float cr = freeze ? 0.72f : 1.0f, cg = freeze ? 0.90f : 1.0f, cb = 1.0f;
      // Base alpha: 0.30 for frost, 0.17 for gust.
      float ca = freeze ? 0.30f : 0.17f;
      Vec3 dir = p.m_20252_(pt);
      // Positions are made relative to the camera to match the camera-relative matrix. The 0.12
      // drop matches the mouth offset used for particles.
      Vec3 origin = p.m_20299_(pt).m_82520_(0, -0.12, 0).m_82546_(cp);
      Vec3 u = dir.m_82537_(Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
      Vec3 v = dir.m_82537_(u);
      // Fades in over six ticks: three ticks after the start with no partial tick gives 0.5.
      float age = Math.min(1f, (level.m_46467_() - b.since + pt) / 6f);
      int rings = 6;
      double speed = b.range / 10.0;
      for (int k = 0; k < rings; k++) {
        // The six rings sit range / 6 apart and advance speed blocks per tick, wrapping at range.
        // Example: range 12, speed 1.2, five ticks in, ring 2 gives (6 + 4) % 12 = 10.
        double d = (((time - b.since) * speed) + k * b.range / rings) % b.range;
        if (d < (firstPerson ? 1.4 : 0.4)) continue; // keep the camera clear
        // The radius starts at 0.18 and widens by tan 22° (about 0.4) per block, following the
        // particle cone.
        double radius = 0.18 + d * Math.tan(HALF_ANGLE);
        // Fade-in × a linear fade to zero at the far end × a ramp over the first 1.5 blocks.
        // Example: frost, d = 10, range 12 gives 0.30 × 1 × 1/6 × 1 = 0.05.
        float a = ca * age * (float) (1.0 - d / b.range) * (float) Math.min(1, d / 1.5);
        // The phase turns slowly with time, and adding k offsets each ring's scallops from its
        // neighbours'.
        ring(buf, m, origin.m_82549_(dir.m_82490_(d)), u, v, radius,
            (float) (time * 0.25 % (Math.PI * 2)) + k,
            cr, cg, cb, a);
        any = true;
      }
    }
    // Draws only if at least one ring was emitted.
    if (any) {
      Tesselator.m_85913_().m_85914_();
    } else {
      buf.m_231175_().m_231200_();
    }
    // Undoes the depth, cull and blend changes made before the loop.
    RenderSystem.depthMask(true);
    RenderSystem.enableCull();
    RenderSystem.disableBlend();
  }

  private static void ring(BufferBuilder buf, Matrix4f m, Vec3 c, Vec3 u, Vec3 v,
      double radius, float phase, float r, float g, float b, float a) {
    // Each ring has 28 segments. Band half-width is 16% of the radius, but at least 0.06: radius 1
    // gives 0.16.
    int seg = 28;
    double width = Math.max(0.06, radius * 0.16);
    for (int i = 0; i < seg; i++) {
      double t0 = (Math.PI * 2 * i) / seg;
      double t1 = (Math.PI * 2 * (i + 1)) / seg;
      // Three waves around the circle, at ±6% of the radius.
      double w0 = radius * (1 + 0.06 * Math.sin(t0 * 3 + phase)); // gentle scallops
      double w1 = radius * (1 + 0.06 * Math.sin(t1 * 3 + phase));
      Vec3 o0 = u.m_82490_(Math.cos(t0)).m_82549_(v.m_82490_(Math.sin(t0)));
      Vec3 o1 = u.m_82490_(Math.cos(t1)).m_82549_(v.m_82490_(Math.sin(t1)));
      // strongest on the centre line, fading to transparent on both sides
      quad(buf, m, c, o0, o1, w0 - width, w1 - width, w0, w1, r, g, b, 0f, a);
      // Two quads per segment form a band of ±width around the scalloped centre line. Alpha peaks
      // on that line and falls to zero at both edges.
      quad(buf, m, c, o0, o1, w0, w1, w0 + width, w1 + width, r, g, b, a, 0f);
    }
  }

  private static void quad(BufferBuilder buf, Matrix4f m, Vec3 c, Vec3 o0, Vec3 o1,
      double in0, double in1, double out0, double out1, float r, float g, float b,
      float aIn, float aOut) {
    // Vertex order inner0, inner1, outer1, outer0 makes one quad. Inner vertices take aIn and
    // outer ones aOut, so alpha blends across the band.
    vtx(buf, m, c.m_82549_(o0.m_82490_(in0)), r, g, b, aIn);
    vtx(buf, m, c.m_82549_(o1.m_82490_(in1)), r, g, b, aIn);
    vtx(buf, m, c.m_82549_(o1.m_82490_(out1)), r, g, b, aOut);
    vtx(buf, m, c.m_82549_(o0.m_82490_(out0)), r, g, b, aOut);
  }

  private static void vtx(BufferBuilder buf, Matrix4f m, Vec3 p, float r, float g, float b, float a) {
    // Transforms the position by m, then writes colour and ends the vertex.
    buf.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(r, g, b, a).m_5752_();
  }

  /**
   * The ice shell drawn after frozen mobs render: a tinted box growing over
   * the freeze-up, then 10-stage crack overlays as it runs out. The box is
   * sized from the mob's hitbox.
   */
  @SubscribeEvent
  public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
    LivingEntity e = event.getEntity();
    long[] ice = ICED.get(e.m_19879_());
    if (ice == null) return;
    // t is the ticks elapsed since the freeze, including the partial tick; left is what remains
    // and goes negative after expiry.
    float t = (e.m_9236_().m_46467_() - ice[0]) + event.getPartialTick();
    float left = ice[1] - t;
    if (left < -2) return;
    // The shell grows over the first four ticks: both its alpha (0.55 × grow) and its height from
    // 30% to 100%.
    float grow = Mth.m_14036_(t / 4f, 0f, 1f);
    double w = e.m_20205_() * 0.5 + 0.14;
    // Example: hitbox height 1.8 at t = 2 gives grow 0.5 and h = 1.92 × 0.65 ≈ 1.25.
    double h = (e.m_20206_() + 0.12) * (0.3 + 0.7 * grow);
    PoseStack ps = event.getPoseStack();
    int light = event.getPackedLight();
    VertexConsumer vc = event.getMultiBufferSource()
        .m_6299_(RenderType.m_110473_(ICE));
    // The box starts 0.06 below the feet and is drawn in the pose stack the event provides.
    box(ps, vc, -w, -0.06, -w, w, h, w, 0.82f, 0.94f, 1.0f, 0.55f * grow, light);
    if (left < 20) {
      // Cracks show in the last 20 ticks: left 20 gives stage 0, left 10 gives 5, and left 2 or
      // less is clamped to 9.
      int stage = Mth.m_14045_((int) ((20 - left) / 2f), 0, 9);
      VertexConsumer cracks = event.getMultiBufferSource()
          .m_6299_(RenderType.m_110473_(CRACKS[stage]));
      // A small outward offset puts the crack layer just outside the ice faces, so the two layers
      // don't fight for the same depth.
      double o = 0.006;
      box(ps, cracks, -w - o, -0.06 - o, -w - o, w + o, h + o, w + o,
          1f, 1f, 1f, 0.85f, light);
    }
  }

  private static void box(PoseStack ps, VertexConsumer vc, double x0, double y0, double z0,
      double x1, double y1, double z1, float r, float g, float b, float a, int light) {
    PoseStack.Pose pose = ps.m_85850_();
    Matrix4f m = pose.m_252922_();
    Matrix3f n = pose.m_252943_();
    // The face sizes become UV extents, so texture coordinates scale with the box instead of one
    // unit per face.
    float sx = (float) (x1 - x0), sy = (float) (y1 - y0), sz = (float) (z1 - z0);
    // Each face is wound counter-clockwise as seen from outside, along its given normal.
    face(vc, m, n, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1, sx, sy, r, g, b, a, light);
    face(vc, m, n, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1, sx, sy, r, g, b, a, light);
    face(vc, m, n, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0, sz, sy, r, g, b, a, light);
    face(vc, m, n, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0, sz, sy, r, g, b, a, light);
    face(vc, m, n, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0, sx, sz, r, g, b, a, light);
    face(vc, m, n, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0, sx, sz, r, g, b, a, light);
  }

  private static void face(VertexConsumer vc, Matrix4f m, Matrix3f n,
      double ax, double ay, double az, double bx, double by, double bz,
      double cx, double cy, double cz, double dx, double dy, double dz,
      float nx, float ny, float nz, float su, float sv,
      float r, float g, float b, float a, int light) {
    // UVs run (0, sv), (su, sv), (su, 0), (0, 0) around the face. The normal is transformed by n,
    // and light is the packed value from the event.
    vc.m_252986_(m, (float) ax, (float) ay, (float) az).m_85950_(r, g, b, a)
        .m_7421_(0, sv).m_86008_(OverlayTexture.f_118083_)
        .m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
    vc.m_252986_(m, (float) bx, (float) by, (float) bz).m_85950_(r, g, b, a)
        .m_7421_(su, sv).m_86008_(OverlayTexture.f_118083_)
        .m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
    vc.m_252986_(m, (float) cx, (float) cy, (float) cz).m_85950_(r, g, b, a)
        .m_7421_(su, 0).m_86008_(OverlayTexture.f_118083_)
        .m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
    vc.m_252986_(m, (float) dx, (float) dy, (float) dz).m_85950_(r, g, b, a)
        .m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_)
        .m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
  }

  @SubscribeEvent
  public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
    // Clearing both maps stops ids from the previous level affecting the next one.
    BREATHING.clear();
    ICED.clear();
  }

  /**
   * Stays true until onClientTick prunes the entry, which includes up to 10 ticks after the freeze
   * expires.
   */
  static boolean iced(Entity e) {
    return ICED.containsKey(e.m_19879_());
  }
}
