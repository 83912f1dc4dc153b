package com.dravoro.metromanlives.mech;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * The copper-mech aura: players near a living mech get a taint dose rate
 * (higher when touching it, or within {@link #CONTACT} blocks of it), and
 * punching the plating gives a one-off poison and radiation dose, raises
 * the flight-cut score and tags the player. Players with a positive
 * {@code mmi} score are immune to the punch dose.
 */
public final class MechAura {

  /** Tainted range in blocks. */
  static final double NEAR = 6.0;
  /** Contact range in blocks. */
  static final double CONTACT = 1.2;
  /** Dose rates near the mech and in contact with it. */
  static final int NEAR_RATE = 62, CONTACT_RATE = 125;
  /** One-off doses per punch. */
  static final int PUNCH_POISON = 2_000, PUNCH_RADIATION = 150;
  /** Minimum flight-cut score after a punch. */
  static final int PUNCH_FLIGHT_CUT = 12;

  /** Game time of each player's last punch dose, for the cooldown. */
  private static final Map<UUID, Long> lastPunch = new HashMap<>();

  private MechAura() {}

  /** Taint dose rate for this player from the mechs around it. */
  public static int rate(ServerPlayer p) {
    // Only the strongest rate counts: contact returns at once with CONTACT_RATE, and a near mech
    // seen through a clear line lifts the rate to NEAR_RATE; the result is 0, 62 or 125.
    int rate = 0;
    Vec3 eye = p.m_146892_();
    for (CopperMechEntity mech :
        p.m_9236_().m_45976_(CopperMechEntity.class, p.m_20191_().m_82400_(NEAR))) {
      // Dead mechs in the search box give no dose.
      if (!mech.m_6084_()) continue;
      // Distance is measured from the eye to the nearest point of the mech's box, not its centre,
      // so a large mech doses from its surface.
      Vec3 closest = closestPoint(mech, eye);
      double dist = closest.m_82554_(eye);
      // The 0.2-block grown box catches a player pressed against the plating even when the eye is
      // farther than CONTACT from the nearest point.
      if (dist <= CONTACT || p.m_20191_().m_82381_(mech.m_20191_().m_82400_(0.2))) {
        return CONTACT_RATE;
      }
      // Keep scanning after a near hit, since a later mech may still be in contact.
      if (dist <= NEAR && clearView(p, eye, mech)) rate = NEAR_RATE;
    }
    return rate;
  }

  /**
   * Clamps each coordinate of the point into the box; a point inside the box comes back unchanged,
   * giving distance 0.
   */
  private static Vec3 closestPoint(CopperMechEntity mech, Vec3 point) {
    AABB box = mech.m_20191_();
    return new Vec3(
        Math.max(box.f_82288_, Math.min(point.f_82479_, box.f_82291_)),
        Math.max(box.f_82289_, Math.min(point.f_82480_, box.f_82292_)),
        Math.max(box.f_82290_, Math.min(point.f_82481_, box.f_82293_)));
  }

  /** Eye-to-mech ray isn't blocked by terrain (walls between shelter you). */
  private static boolean clearView(ServerPlayer p, Vec3 eye, CopperMechEntity mech) {
    Vec3 target = mech.m_20191_().m_82399_();
    HitResult hit =
        p.m_9236_()
            .m_45547_(new ClipContext(eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
    // A hit within 1.5 of the target's squared distance still counts as clear, so the ray striking
    // the mech's own block footprint near its centre doesn't shield the player.
    return hit.m_6662_() == HitResult.Type.MISS
        || hit.m_82450_().m_82557_(eye) >= target.m_82557_(eye) - 1.5;
  }

  /** Punching the plating: burning copper dose + flight cut (8-tick cooldown per player). */
  static void punchDose(ServerPlayer p) {
    // Creative and spectator players take no punch dose.
    if (p.m_7500_() || p.m_5833_()) return;
    long now = p.m_9236_().m_46467_();
    Long last = lastPunch.get(p.m_20148_());
    // Cooldown is in game ticks: a punch at tick 100 blocks doses until tick 108.
    if (last != null && now - last < 8L) return;
    // The cooldown is stamped before the immunity check, so immune players are rate-limited as
    // well.
    lastPunch.put(p.m_20148_(), now);
    Scoreboard scoreboard = p.m_36329_();
    Objective immunity = scoreboard.m_83477_("mmi");
    if (immunity != null
        && scoreboard.m_83461_(p.m_6302_(), immunity)
        && scoreboard.m_83471_(p.m_6302_(), immunity).m_83400_() > 0) {
      return;
    }
    // Adds in long and caps before narrowing, so a score near Integer.MAX_VALUE can't wrap; poison
    // stops at 50,000.
    add(scoreboard, p, "mmp", PUNCH_POISON, 50_000);
    add(scoreboard, p, "mmr", PUNCH_RADIATION, 10_000);
    Score cut = scoreboard.m_83471_(p.m_6302_(), objective(scoreboard, "mmf"));
    // Raises the flight cut to at least 12 but never lowers a higher one.
    if (cut.m_83400_() < PUNCH_FLIGHT_CUT) cut.m_83402_(PUNCH_FLIGHT_CUT);
    p.m_20049_("mm_cpf");
    p.m_5661_(Component.m_237113_("The copper burns your fist!").m_130938_(st -> st.m_178520_(0xB87333)), true);
    p.m_9236_()
        .m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
            SoundEvents.f_11937_, SoundSource.PLAYERS, 0.7f, 1.4f);
  }

  /**
   * Creates the objective on first use, so doses work in a world without those objectives set up.
   */
  private static Objective objective(Scoreboard scoreboard, String name) {
    Objective found = scoreboard.m_83477_(name);
    if (found == null) {
      found = scoreboard.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_(name),
          ObjectiveCriteria.RenderType.INTEGER);
    }
    return found;
  }

  private static void add(Scoreboard scoreboard, ServerPlayer p, String name, int amount, int cap) {
    Score score = scoreboard.m_83471_(p.m_6302_(), objective(scoreboard, name));
    score.m_83402_((int) Math.min(cap, (long) score.m_83400_() + amount));
  }
}
