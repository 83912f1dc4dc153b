package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.warsuit.Warsuit;
import com.dravoro.metromanlives.warsuit.WarsuitItem;
import com.dravoro.metromanlives.warsuit.WarsuitNet;

import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side of the Warsuit: adopts the server's status and fx packets, draws the helmet HUD, the
 *  lock bracket and the jet exhaust, and sends the inputs the server can't see (duster on/off, dart
 *  fire, jets on/off). The hover motion itself is applied here to the local player. */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class WarsuitClient {

  /** Duster (hold, default Y) and dart fire (tap, default U). */
  public static final KeyMapping DUSTER_KEY = new KeyMapping(
      "key.metromanlives.warsuit_duster", KeyConflictContext.IN_GAME,
      InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, "key.categories.metromanlives");
  public static final KeyMapping DART_KEY = new KeyMapping(
      "key.metromanlives.warsuit_dart", KeyConflictContext.IN_GAME,
      InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, "key.categories.metromanlives");

  private WarsuitClient() {}

  // ---- state the HUD/renderer read (synced by the server) ----

  private static int charge, max, dust, darts, dartTier;
  private static boolean full;

  /** Ticks the helmet has been worn in a row; drives the visor's boot-up fade. */
  private static int helmetOn;
  /** What we've told the server about our keys (so we only send changes), plus the jump-edge latch. */
  private static boolean jetsSent, dusterSent, jumpWasDown, jetsArmed;
  /** Last locked entity id (−1 = no lock); a new lock plays the acquire beep. */
  private static int lastLock = -1;
  /** The current lock target the bracket is drawn around. */
  private static net.minecraft.world.entity.Entity lock;
  /** Jet flags per entity (bit0 jets, bit1 spray, bits 2-4 pop sequence), from the server's fx packets. */
  private static final java.util.Map<Integer, Integer> FLAGS = new java.util.HashMap<>();
  /** Game time at which an entity's pop sequence last changed. */
  private static final java.util.Map<Integer, Long> POPPED = new java.util.HashMap<>();

  // ---- setup: keys + HUD ----

  @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD,
      value = Dist.CLIENT)
  public static final class Setup {
    private Setup() {}

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent e) {
      e.register(DUSTER_KEY);
      e.register(DART_KEY);
    }

    @SubscribeEvent
    public static void overlay(RegisterGuiOverlaysEvent e) {
      e.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "warsuit_visor", WarsuitClient::renderHud);
    }
  }

  /** The server's readout arrived — adopt it for the HUD. */
  public static void status(WarsuitNet.Status s) {
    charge = s.charge;
    max = s.max;
    dust = s.dust;
    darts = s.darts;
    dartTier = s.dartTier;
    full = s.full;
  }

  /** The server says this entity's jet flags changed. A change in the pop sequence bits records
   *  the time of the pop; all flags cleared forgets the entity. */
  public static void fx(WarsuitNet.Fx msg) {
    Integer old = FLAGS.put(msg.entityId, msg.flags);
    // Pop bits are bits 2-4, so (flags >> 2) & 7 gives a 0..7 counter. Only a change of that
    // counter restarts the pop; the first packet for an entity has no old value and never starts
    // one.
    if (old != null && ((old >> 2) & 7) != ((msg.flags >> 2) & 7)) {
      var lvl = net.minecraft.client.Minecraft.m_91087_().f_91073_;
      if (lvl != null) POPPED.put(msg.entityId, lvl.m_46467_());
    }
    // FLAGS is cleared on zero flags but POPPED is not, so a pop already running keeps fading out
    // after the jets stop.
    if (msg.flags == 0) {
      FLAGS.remove(msg.entityId);
    }
  }

  public static boolean jets(int id) { return (FLAGS.getOrDefault(id, 0) & 1) != 0; }
  public static boolean spraying(int id) { return (FLAGS.getOrDefault(id, 0) & 2) != 0; }

  /** Pop intensity 0..1 for an entity at this partial tick; 0 when no pop is running. */
  public static float pop(int id, float partial) {
    Long at = POPPED.get(id);
    var lvl = net.minecraft.client.Minecraft.m_91087_().f_91073_;
    if (at == null || lvl == null) return 0f;
    // Age counts from the tick of the change plus the partial tick. For example, stored at 1000,
    // now 1005 with partial 0.5 gives 5.5, so the fade-in is already done (5.5 / 3 clamps to 1).
    float age = lvl.m_46467_() - at + partial;
    if (age < 0 || age > POP_TICKS) return 0f;
    //fades in over 3 ticks, out over the last 8 ticks of the 40
    return Math.min(
        net.minecraft.util.Mth.m_14036_(age / 3f, 0f, 1f),
        net.minecraft.util.Mth.m_14036_((POP_TICKS - age) / 8f, 0f, 1f));
  }

  /** Full set worn and the server reports a complete suit. */
  private static boolean suited(Player p) { return Warsuit.fullSet(p) && max > 0 && full; }

  // ---- input + local physics ----

  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent e) {
    if (e.phase != TickEvent.Phase.END) return;
    net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
    net.minecraft.client.player.LocalPlayer p = mc.f_91074_;
    // Leaving a world drops all synced state. max = 0 keeps suited() false and hides the HUD until
    // the server sends a new status; clearing the sent latches makes the next wanted input be sent
    // again.
    if (p == null || mc.f_91073_ == null) {
      //no world: drop synced state and the sent-input latches
      FLAGS.clear();
      POPPED.clear();
      max = 0;
      dusterSent = false;
      jetsSent = false;
      return;
    }
    // While paused, nothing is sent, no exhaust is spawned and the helmet counter holds still.
    if (mc.m_91104_()) return;
    exhaust(mc);
    // The counter resets to 0 on any tick without the helmet, so taking it off and putting it on
    // again restarts the visor fade.
    helmetOn = WarsuitItem.is(p.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD)) ? helmetOn + 1 : 0;
    boolean suited = suited(p) && !p.m_5833_();

    //duster: on while the key is held with no screen open and charge left; sent only on change
    boolean want = suited && mc.f_91080_ == null && DUSTER_KEY.m_90857_() && charge > 0;
    if (want != dusterSent) {
      dusterSent = want;
      WarsuitNet.toServer(new WarsuitNet.Input((byte) 1, want));
    }
    //dart: every key press fires once
    while (DART_KEY.m_90859_()) {
      if (suited) WarsuitNet.toServer(new WarsuitNet.Input((byte) 2, true));
    }

    //lock target, only while suited with the helmet on
    lock = (suited && WarsuitItem.is(p.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD)))
        ? Warsuit.lockTarget(p) : null;
    int lockId = lock == null ? -1 : lock.m_19879_();
    // The beep plays only on a change to a real target. Losing the lock sets -1 silently, and
    // regaining the same id after a gap beeps again.
    if (lockId != lastLock && lockId >= 0) {
      mc.m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance
          .m_119755_(ModSounds.MECH_HUD_BEEP.get(), 1.5f, 0.5f));
    }
    lastLock = lockId;
  }

  @SubscribeEvent
  public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
    net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
    // Player ticks also run for other players in the client world. Only the local player in the
    // START phase gets the jet logic, before its own movement is applied.
    if (e.phase != TickEvent.Phase.START || e.player != mc.f_91074_) return;
    net.minecraft.client.player.LocalPlayer p = mc.f_91074_;

    //jets: a jump-key press in mid-air engages them, they stay on while it is held
    boolean jumpDown = mc.f_91080_ == null && mc.f_91066_.f_92089_.m_90857_();
    // charge > 1 is stricter than the duster's charge > 0, so the jets drop out one unit earlier.
    boolean canJet = suited(p) && charge > 1
        && !p.m_20096_() && !p.m_20069_() && !p.m_20077_() && !p.m_20159_()
        && !p.m_150110_().f_35935_ && !p.m_21255_() && !p.m_6147_();
    // Ignition needs a fresh press while already airborne. A jump held from the ground won't arm
    // the jets until it is released and pressed again.
    if (jumpDown && !jumpWasDown && canJet) {
      jetsArmed = true; //the press is the ignition
    }
    if (!jumpDown || !canJet) {
      jetsArmed = false; //key released or jets no longer allowed
    }
    jumpWasDown = jumpDown;
    // The server learns of every arm and disarm exactly once. The local motion below runs whenever
    // the jets are armed, without waiting for the server.
    if (jetsArmed != jetsSent) {
      jetsSent = jetsArmed;
      WarsuitNet.toServer(new WarsuitNet.Input((byte) 0, jetsArmed));
    }
    if (!jetsArmed) return;

    net.minecraft.world.phys.Vec3 v = p.m_20184_();
    double lift;
    double ground = groundBelow(p);
    // HOVER_BAND is 3.2. groundBelow returns 8 on a miss, which always counts as gliding.
    if (ground < HOVER_BAND) {
      //near the ground: ease vertical speed toward holding HOVER_HEIGHT
      double feed = net.minecraft.util.Mth.m_14008_((HOVER_HEIGHT - ground) * 0.16, -0.06, 0.16);
      // The fixed +0.08 is added on top of the lerp toward the feed, since the game's own gravity
      // and drag still apply after this tick.
      lift = net.minecraft.util.Mth.m_14139_(0.35, v.f_82480_, feed) + 0.08;
    } else {
      //higher up: limit the fall to a slow glide
      lift = Math.max(v.f_82480_, GLIDE_SINK) + 0.07200000000000001;
    }
    //holding forward: accelerate along the view yaw, horizontal speed capped at GLIDE_FORWARD
    double hx = v.f_82479_, hz = v.f_82481_;
    if (p.f_20902_ > 0) {
      // A pitch of 0 gives a flat unit vector along the yaw, so looking up or down doesn't tilt
      // the thrust.
      net.minecraft.world.phys.Vec3 fwd = net.minecraft.world.phys.Vec3.m_82498_(0, p.m_146908_());
      hx += fwd.f_82479_ * 0.035;
      hz += fwd.f_82481_ * 0.035;
      double h = Math.sqrt(hx * hx + hz * hz);
      // Rescaling both axes by the same factor keeps the direction and cuts the speed to exactly
      // 0.36. Without forward input the old speed is kept even if it is above the cap.
      if (h > GLIDE_FORWARD) {
        hx *= GLIDE_FORWARD / h;
        hz *= GLIDE_FORWARD / h;
      }
    }
    p.m_20334_(hx, lift, hz);
    // Clearing fall distance every armed tick means landing from a hover or glide causes no fall
    // damage.
    p.f_19789_ = 0f;
  }

  /** Height above the ground the jets settle at. */
  static final double HOVER_HEIGHT = 1.6;

  /** Below this height above the ground the jets hover; above it they glide. */
  static final double HOVER_BAND = HOVER_HEIGHT + 1.6;

  /** Slowest vertical speed allowed while gliding. */
  static final double GLIDE_SINK = -0.09;

  /** Horizontal speed cap while thrusting forward. */
  static final double GLIDE_FORWARD = 0.36;

  /** Length of a pop, in ticks. */
  static final int POP_TICKS = 40;

  /** Distance from the feet down to the nearest block or fluid, 8 when nothing is within 8 blocks. */
  private static double groundBelow(net.minecraft.world.entity.player.Player p) {
    // This starts at the feet, not the eye. The result is the drop from the feet to the first
    // block collider or fluid surface.
    net.minecraft.world.phys.Vec3 eye = p.m_20182_();
    var hit = p.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(eye,
        eye.m_82492_(0, 8, 0), net.minecraft.world.level.ClipContext.Block.COLLIDER,
        net.minecraft.world.level.ClipContext.Fluid.ANY, p));
    return hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS ? 8
        : eye.f_82480_ - hit.m_82450_().f_82480_;
  }

  /** Flame and smoke from two nozzles behind every entity the server reports with jets on. */
  private static void exhaust(net.minecraft.client.Minecraft mc) {
    for (var en : FLAGS.entrySet()){
      if ((en.getValue() & 1) == 0) continue;
      var e = mc.f_91073_.m_6815_(en.getKey());
      if (!(e instanceof net.minecraft.world.entity.LivingEntity p)) continue;
      float r = p.f_20883_ * net.minecraft.util.Mth.f_144952_;
      // b is an offset of 0.22 straight behind the body yaw, and s is a side offset of 0.12. side
      // = -1 and +1 place the two nozzles.
      double bx = net.minecraft.util.Mth.m_14031_(r) * 0.22, bz = -net.minecraft.util.Mth.m_14089_(r) * 0.22;
      double sx = net.minecraft.util.Mth.m_14089_(r) * 0.12, sz = net.minecraft.util.Mth.m_14031_(r) * 0.12;
      for (int side = -1; side <= 1; side += 2) {
        double x = p.m_20185_() + bx + sx * side, z = p.m_20189_() + bz + sz * side;
        mc.f_91073_.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123744_, x, p.m_20186_() - 0.05, z, 0, -0.08, 0);
        if (p.f_19797_ % 2 == 0) {
          mc.f_91073_.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123755_,
              x, p.m_20186_() - 0.2, z, 0, -0.04, 0);
        }
      }
    }
  }

  // ---- the lock bracket: a pulsing line box around the target ----

  @SubscribeEvent
  public static void onRenderLevel(RenderLevelStageEvent e) {
    // The bracket is drawn only after particles, and only while the target is alive. A dead target
    // can still be held in lock until the next client tick.
    if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || lock == null || !lock.m_6084_()) return;
    net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
    float pt = e.getPartialTick();
    net.minecraft.world.phys.Vec3 cam = e.getCamera().m_90583_();
    net.minecraft.world.phys.Vec3 at = lock.m_20318_(pt);
    // Moving the box by the interpolated position minus the current position keeps the bracket
    // smooth between ticks. It is then grown by 0.2 on each side.
    net.minecraft.world.phys.AABB box = lock.m_20191_().m_82383_(at.m_82546_(lock.m_20182_())).m_82400_(0.2);
    // The pulse runs from 0.3 to 1.0 and sets both the brightness of one channel and the alpha.
    float pulse = 0.65f + 0.35f * net.minecraft.util.Mth.m_14031_((mc.f_91074_.f_19797_ + pt) * 0.6f);
    //targets tagged "mm" are outlined red, everything else teal
    boolean mm = lock.m_19880_().contains("mm");
    com.mojang.blaze3d.vertex.PoseStack ps = e.getPoseStack();
    ps.m_85836_();
    // The lines are given in world coordinates, so the pose is shifted by the camera position.
    ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
    var buf = mc.m_91269_().m_110104_();
    if (mm) {
      net.minecraft.client.renderer.LevelRenderer.m_109646_(ps,
          buf.m_6299_(net.minecraft.client.renderer.RenderType.m_110504_()),
          box, 1f, 0.2f * pulse, 0.15f, pulse);
    } else {
      net.minecraft.client.renderer.LevelRenderer.m_109646_(ps,
          buf.m_6299_(net.minecraft.client.renderer.RenderType.m_110504_()),
          box, 0.25f * pulse, 0.95f, 0.85f, pulse);
    }
    // Ending the line batch here flushes the boxes while the translated pose is still pushed.
    buf.m_109912_(net.minecraft.client.renderer.RenderType.m_110504_());
    ps.m_85849_();
  }

  // ---- the helmet HUD ----

  private static final int TEAL = 0x41c9b4, GLOW = 0x6ff5ff, WARN = 0xff5a3d, PURPLE = 0xb07cff;

  static void renderHud(net.minecraftforge.client.gui.overlay.ForgeGui gui, net.minecraft.client.gui.GuiGraphics g,
                        float pt, int width, int height) {
    net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
    net.minecraft.client.player.LocalPlayer p = mc.f_91074_;
    if (mc.f_91066_.f_92062_ || p == null) return;
    //only with the helmet on, a suit reading from the server, and a first-person camera
    if (helmetOn <= 0 || max <= 0) return;
    if (mc.f_91066_.m_92176_().m_90612_()) {
      // The visor fades in over 20 ticks of wearing the helmet, which is one second.
      float fade = net.minecraft.util.Mth.m_14036_((helmetOn + pt) / 20f, 0f, 1f);

      int al = (int) (fade * 255) << 24;

      //four L-brackets at the screen corners
      int L = 26, T = 10;
      // The corner brackets use at most alpha 96, so they stay fainter than the text. The bottom
      // pair sits 30 pixels higher, above the hotbar.
      int edge = (int) (fade * 96) << 24;
      for (int[] c : new int[][]{
          {T, T, 1, 1}, {width - T, T, -1, 1}, {T, height - T - 30, 1, -1},
          {width - T, height - T - 30, -1, -1}}) {
        g.m_280509_(Math.min(c[0], c[0] + c[2] * L), c[1], Math.max(c[0], c[0] + c[2] * L), c[1] + c[3], edge | GLOW);
        g.m_280509_(c[0], Math.min(c[1], c[1] + c[3] * L), c[0] + c[2], Math.max(c[1], c[1] + c[3] * L), edge | GLOW);
      }

      // The text readout appears only once the fade is half done.
      if (fade < 0.5f) return;

      //the readout lines
      int x = 16, y = 16;
      net.minecraft.client.gui.Font f = mc.f_91062_;
      g.m_280056_(f, "WARSUIT", x, y, al | TEAL, false);
      boolean live = charge > 0;
      g.m_280056_(f, live ? (full ? "ONLINE" : "INCOMPLETE") : "NO POWER", x + 48, y,
          al | (live && full ? GLOW : WARN), false);
      y += 12;
      //charge bar, red when low
      float pct = net.minecraft.util.Mth.m_14036_((float) charge / max, 0f, 1f);
      g.m_280509_(x, y, x + 82, y + 6, 0x80000000);
      g.m_280509_(x + 1, y + 1, x + 1 + Math.round(80 * pct), y + 5,
          al | (pct < 0.15f ? WARN : TEAL));
      g.m_280056_(f, Math.round(pct * 100) + "%", x + 86, y - 1, al | 0xffffff, false);
      y += 10;
      //DARTS: one pip per loaded dart, colored by tier · DUST: the copper bar
      g.m_280056_(f, "DARTS", x, y, al | 0xa0d8d0, false);
      for (int i = 0; i < 3; i++) {
        int dx = x + 34 + i * 7;
        int col = i < darts ? al | (dartTier == 2 ? PURPLE : dartTier == 1 ? 0xffc23d : 0xe07a3a)
            : 0x60202020;
        g.m_280509_(dx, y + 1, dx + 5, y + 7, col);
      }
      y += 10;
      g.m_280056_(f, "DUST", x, y, al | 0xa0d8d0, false);
      // The dust bar is scaled to 200. It is not clamped, so a larger value draws past the 48
      // pixel track.
      float du = dust / 200f;
      g.m_280509_(x + 34, y + 2, x + 82, y + 6, 0x80000000);
      g.m_280509_(x + 34, y + 2, x + 34 + Math.round(48 * du), y + 6, al | 0xc87533);
      y += 10;
      //the jet line: hovering, ready on the ground, or tap jump in mid-air
      boolean hov = jetsSent;
      String jl = hov ? "JETS: HOVER" : p.m_20096_() ? "JETS: READY" : "JETS: TAP JUMP";
      g.m_280056_(f, live && full ? jl : "JETS: OFFLINE", x, y,
          al | (hov ? 0xffb040 : 0xa0d8d0), false);

      //the lock read: target name and distance, with corner ticks around the crosshair
      if (lock != null) {
        boolean mm = lock.m_19880_().contains("mm");
        String label = "LOCK " + lock.m_7755_().getString() + "  " + Math.round(p.m_20270_(lock)) + "m";
        int lx = width / 2 - f.m_92895_(label) / 2;
        g.m_280056_(f, label, lx, height / 2 + 12, al | (mm ? WARN : GLOW), false);
        int cx = width / 2, cy = height / 2, r = 9;
        int c2 = al | (mm ? WARN : GLOW);
        g.m_280509_(cx - r, cy - r, cx - r + 4, cy - r + 1, c2); g.m_280509_(cx - r, cy - r, cx - r + 1, cy - r + 4, c2);
        g.m_280509_(cx + r - 4, cy - r, cx + r, cy - r + 1, c2); g.m_280509_(cx + r - 1, cy - r, cx + r, cy - r + 4, c2);
        g.m_280509_(cx - r, cy + r - 1, cx - r + 4, cy + r, c2); g.m_280509_(cx - r, cy + r - 4, cx - r + 1, cy + r, c2);
        g.m_280509_(cx + r - 4, cy + r - 1, cx + r, cy + r, c2); g.m_280509_(cx + r - 1, cy + r - 4, cx + r, cy + r, c2);
      }
    }
  }
}
