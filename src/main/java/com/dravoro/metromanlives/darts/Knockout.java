/*
 * Tracks a knock-out meter for players hit by darts, shrapnel and shards, then runs the timed
 * blackout that follows. The hit methods raise per-player scoreboard objectives through add and
 * setAtLeast, and feed KO points into addKoPoints, which calls knockOut at 100 points. knockOut
 * starts a countdown in outLeft that onPlayerTick lowers by one each server tick until wake ends
 * it. Death, logout and login clear that state.
 */
package com.dravoro.metromanlives.darts;

import com.dravoro.metromanlives.impact.ImpactNet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Knockout {
   public static final String TAG_OUT = "mm_blackout";
   /**
    * The phases add up to OUT: FADE 30 + BLACK 200 + WAKE 60 = 290. onPlayerTick forces the pose
    * at 290 - 30 = 260 ticks left and clears it at 60, so the pose lasts BLACK ticks.
    */
   public static final int FADE = 30;
   public static final int BLACK = 200;
   public static final int WAKE = 60;
   public static final int OUT = 290;
   public static final int GROGGY = 200;
   private static final int WINDOW = 200;
   /**
    * Per-tier tables indexed by tier 0 to 2. dartHit uses tier unclamped, so it must already be in
    * range; shrapnelHit clamps it.
    */
   private static final int[] FLIGHT_CUT_PASSES = new int[]{24, 40, 60};
   private static final int[] POISON = new int[]{3000, 8000, 14000};
   private static final int[] RADIATION = new int[]{300, 800, 1500};
   private static final int[] SOLAR_DRAIN = new int[]{1500, 4000, 10000};
   /**
    * Tier 0 adds no points, tier 1 needs two hits within WINDOW, and one tier 2 hit reaches the
    * 100-point threshold.
    */
   private static final int[] KO_POINTS = new int[]{0, 50, 100};
   /**
    * Shrapnel doses scale by count / SHARD_SHARE with integer division, so eight shards equal one
    * dart of the same tier.
    */
   private static final int SHARD_SHARE = 8;
   private static final int[] SHARD_KO_POINTS = new int[]{7, 14, 25};
   private static final int DRIP_POISON = 40;
   private static final int DRIP_RADIATION = 4;
   /**
    * All three maps are keyed by player UUID. A player being present in outLeft is what isOut
    * checks.
    */
   private static final Map<UUID, Integer> points = new HashMap();
   private static final Map<UUID, Long> lastHit = new HashMap();
   private static final Map<UUID, Integer> outLeft = new HashMap();

   private Knockout() {
   }

   public static boolean isOut(Entity player) {
      return outLeft.containsKey(player.m_20148_());
   }

   /**
    * Returns true for any ServerPlayer whose m_19880_ contains "mm", even when the two player
    * checks skip every effect; any other target gives false. A positive mmi only sends KNOCK_HIT
    * with the flag true and applies nothing.
    */
   static boolean dartHit(LivingEntity target, int tier, Entity projectile) {
      if (target instanceof ServerPlayer player && player.m_19880_().contains("mm")) {
         if (!player.m_7500_() && !player.m_5833_()) {
            Scoreboard sb = player.m_36329_();
            if (get(sb, player, "mmi") > 0) {
               ImpactNet.sendKnock(player, ImpactNet.KNOCK_HIT, tier, 0, true);
            } else {
               // mmf is raised to a floor and never lowered. The other scores accumulate up to a
               // cap: poison 50000, radiation 10000, drain Integer.MAX_VALUE.
               setAtLeast(sb, player, "mmf", FLIGHT_CUT_PASSES[tier]);
               player.m_20049_("mm_cpf");
               add(sb, player, "mmp", POISON[tier], '\uc350');
               add(sb, player, "mmr", RADIATION[tier], 10000);
               add(sb, player, "mml_dart_drain", SOLAR_DRAIN[tier], Integer.MAX_VALUE);
               ImpactNet.sendKnock(player, ImpactNet.KNOCK_HIT, tier, 0, false);
               addKoPoints(player, KO_POINTS[tier]);
            }
            return true;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   public static void shrapnelHit(ServerPlayer player, int tier, int count) {
      if (count > 0 && !player.m_7500_() && !player.m_5833_()) {
         tier = Math.max(0, Math.min(2, tier));
         Scoreboard sb = player.m_36329_();
         if (get(sb, player, "mmi") > 0) {
            ImpactNet.sendKnock(player, ImpactNet.KNOCK_HIT, tier, 0, true);
         } else {
            setAtLeast(sb, player, "mmf", FLIGHT_CUT_PASSES[tier]);
            player.m_20049_("mm_cpf");
            // Example: tier 2 with 3 shards gives 14000 * 3 / 8 = 5250 poison and 25 * 3 = 75 KO
            // points. With 4 shards it gives 100 points and a knock-out.
            add(sb, player, "mmp", POISON[tier] * count / SHARD_SHARE, '\uc350');
            add(sb, player, "mmr", RADIATION[tier] * count / SHARD_SHARE, 10000);
            add(sb, player, "mml_dart_drain", SOLAR_DRAIN[tier] * count / SHARD_SHARE, Integer.MAX_VALUE);
            ImpactNet.sendKnock(player, ImpactNet.KNOCK_HIT, tier, 0, false);
            addKoPoints(player, SHARD_KO_POINTS[tier] * count);
         }
      }
   }

   /**
    * Adds a per-call dose for each embedded shard, with no KO points and no message. Three shards
    * add 120 poison and 12 radiation per call.
    */
   public static void shardDrip(ServerPlayer player, int shardsInside) {
      if (shardsInside > 0 && !player.m_7500_() && !player.m_5833_()) {
         Scoreboard sb = player.m_36329_();
         if (get(sb, player, "mmi") <= 0) {
            add(sb, player, "mmp", DRIP_POISON * shardsInside, '\uc350');
            add(sb, player, "mmr", DRIP_RADIATION * shardsInside, 10000);
         }
      }
   }

   public static void groundShardDose(ServerPlayer player, int dose) {
      if (dose > 0 && !player.m_7500_() && !player.m_5833_()) {
         Scoreboard sb = player.m_36329_();
         if (get(sb, player, "mmi") <= 0) {
            add(sb, player, "mmp", dose, '\uc350');
         }
      }
   }

   // Points only stack while hits land within 200 ticks of each other.
   private static void addKoPoints(ServerPlayer player, int amount) {
      UUID id = player.m_20148_();
      // Hits on a player who is already out add nothing. Example: a tier 1 hit at tick 1000 gives
      // 50 points. Another at tick 1200 (a gap of 200, which still counts) gives 100 and knocks
      // out, but a hit at 1201 restarts the meter at 50.
      if (!outLeft.containsKey(id)) {
         long now = player.m_9236_().m_46467_();
         Long last = lastHit.get(id);
         int mine = last != null && now - last <= WINDOW ? points.getOrDefault(id, 0) : 0;
         mine += amount;
         points.put(id, mine);
         lastHit.put(id, now);
         if (mine >= 100) {
            knockOut(player);
         }
      }
   }

   private static void knockOut(ServerPlayer player) {
      UUID id = player.m_20148_();
      points.remove(id);
      lastHit.remove(id);
      outLeft.put(id, OUT);
      player.m_20049_(TAG_OUT);
      ImpactNet.sendKnock(player, ImpactNet.KNOCK_OUT, 0, OUT, false);
   }

   /**
    * Ends a blackout: it removes the countdown, TAG_OUT and the forced pose. When groggy is true
    * it adds two GROGGY-tick effects, and KNOCK_WAKE carries GROGGY or 0 as its duration.
    */
   private static void wake(ServerPlayer player, boolean groggy) {
      outLeft.remove(player.m_20148_());
      player.m_20137_(TAG_OUT);
      player.setForcedPose(null);
      if (groggy) {
         player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, GROGGY, 0, false, false, true));
         player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, GROGGY, 0, false, false, true));
      }

      ImpactNet.sendKnock(player, ImpactNet.KNOCK_WAKE, 0, groggy ? GROGGY : 0, false);
   }

   @SubscribeEvent
   public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
      if (event.phase == TickEvent.Phase.END && event.side == LogicalSide.SERVER && event.player instanceof ServerPlayer player) {
         Integer left = outLeft.get(player.m_20148_());
         if (left == null) {
            return;
         }

         // The first tick turns 290 into 289.
         --left;
         setAtLeast(player.m_36329_(), player, "mmf", 8);
         player.m_20049_("mm_cpf");
         // Effects last 30 ticks but are reapplied every 20, so they never lapse. 289 is included
         // because it is the first tick and is not a multiple of 20.
         if (left % 20 == 0 || left == 289) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 6, false, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 30, 4, false, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 4, false, false, false));
         }

         if (left == 260) {
            player.setForcedPose(Pose.SWIMMING);
         }

         if (left == WAKE) {
            player.setForcedPose(null);
         }

         // At 0 the player wakes with groggy effects. Otherwise the lowered count is stored back,
         // because the Integer was decremented locally.
         if (left <= 0) {
            wake(player, true);
         } else {
            outLeft.put(player.m_20148_(), left);
         }

      }
   }

   @SubscribeEvent
   public static void onDeath(LivingDeathEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         if (outLeft.containsKey(player.m_20148_())) {
            wake(player, false);
         }

      }
   }

   @SubscribeEvent
   public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         outLeft.remove(player.m_20148_());
         player.m_20137_(TAG_OUT);
         player.setForcedPose(null);
         points.remove(player.m_20148_());
         lastHit.remove(player.m_20148_());
      }
   }

   @SubscribeEvent
   public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
      // The countdown lives only in the static map, so a TAG_OUT already on a joining player has
      // no timer behind it and is removed.
      event.getEntity().m_20137_(TAG_OUT);
   }

   private static Objective objective(Scoreboard sb, String name) {
      // Creates the objective on first use, with its name as the display name, so add and
      // setAtLeast always get an objective.
      Objective objective = sb.m_83477_(name);
      if (objective == null) {
         objective = sb.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_(name), ObjectiveCriteria.RenderType.INTEGER);
      }

      return objective;
   }

   private static int get(Scoreboard sb, ServerPlayer player, String name) {
      Objective objective = sb.m_83477_(name);
      // Unlike add, this reads without creating anything: a missing objective or score counts as
      // 0.
      return objective != null && sb.m_83461_(player.m_6302_(), objective) ? sb.m_83471_(player.m_6302_(), objective).m_83400_() : 0;
   }

   private static void add(Scoreboard sb, ServerPlayer player, String name, int amount, int cap) {
      Score score = sb.m_83471_(player.m_6302_(), objective(sb, name));
      // The sum is taken in long, so a large amount clamps to cap instead of wrapping past
      // Integer.MAX_VALUE.
      score.m_83402_((int)Math.min((long)cap, (long)score.m_83400_() + (long)amount));
   }

   private static void setAtLeast(Scoreboard sb, ServerPlayer player, String name, int value) {
      Score score = sb.m_83471_(player.m_6302_(), objective(sb, name));
      if (score.m_83400_() < value) {
         score.m_83402_(value);
      }

   }
}
