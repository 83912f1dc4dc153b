/*
 * Handles the De-Gun's right-click: it checks Megamind status and the unlocked tier, then fires a
 * beam on the server only. `fire` clips the beam at the first solid block and then at the first
 * qualifying living entity, draws the beam with particles, and passes any entity hit to `zap`.
 * `zap` either weakens a player with timed effects or turns a small enough non-boss mob into a
 * `DehydratedCubeItem` drop. `sizeTier` links each mob's bounding box to the gun tier it needs.
 * `zap`'s result decides whether the gun gets the full or the short cooldown.
 */
package com.dravoro.metromanlives.megamind;

import com.dravoro.metromanlives.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The De-Gun (Megamind only, unlocked in the skill tree): right-click to fire a
 * dehydration beam. Zapping a player dehydrates them with debuffs; zapping a mob
 * captures it into a {@link DehydratedCubeItem}, but only if its size fits the
 * gun's tier. Bosses can't be captured.
 */
public final class DeGunItem extends Item {
  /**
   * Maximum beam length in blocks, measured from the eye before any clipping.
   */
  private static final double RANGE = 24.0;
  /**
   * Hit cooldown in ticks; it passes through `ModMegamind.cooldown`, which may change it per
   * player.
   */
  private static final int COOLDOWN = 40;
  /**
   * Miss cooldown in ticks, applied exactly as written with no per-player change.
   */
  private static final int MISS_COOLDOWN = 10;
  /**
   * Light-blue dust used for both the beam trail and the capture burst.
   */
  private static final DustParticleOptions BEAM =
      new DustParticleOptions(new Vector3f(0.35f, 0.7f, 1.0f), 1.1f);

  DeGunItem(final Properties properties) {
    super(properties);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(
      final Level level, final Player player, final InteractionHand hand) {
    final ItemStack stack = player.m_21120_(hand);
    final int tier = ModMegamind.tier(player, "mega_degun");
    if (!ModMegamind.isMegamind(player) || tier == 0) {
      // The refusal message is sent from the server side only, so it shows once and not twice.
      if (!level.f_46443_) {
        player.m_5661_(
            Component.m_237113_(ModMegamind.isMegamind(player)
                    ? "Unlock De-Gun I in your skill tree first."
                    : "Only Megamind knows how this works.")
                .m_130940_(ChatFormatting.RED),
            true);
      }
      return InteractionResultHolder.m_19100_(stack);
    }
    // Firing, cooldown and effects all run on the server; the client only returns the result
    // below.
    if (level instanceof ServerLevel serverLevel
        && player instanceof ServerPlayer serverPlayer) {
      fire(serverLevel, serverPlayer, tier);
    }
    return InteractionResultHolder.m_19092_(stack, level.f_46443_);
  }

  /**
   * Builds the beam in two stages: blocks first, then entities within the shortened segment.
   * Because of this order, a mob behind a wall can't be hit.
   */
  private void fire(final ServerLevel level, final ServerPlayer player, final int tier) {
    final Vec3 eye = player.m_146892_();
    final Vec3 look = player.m_20252_(1f);
    Vec3 end = eye.m_82549_(look.m_82490_(RANGE));

    // Clip the beam to the nearest block.
    final BlockHitResult blockHit = level.m_45547_(new ClipContext(
        eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    if (blockHit.m_6662_() != HitResult.Type.MISS) {
      end = blockHit.m_82450_();
    }
    // Find the nearest living target along the (clipped) beam.
    final AABB search = player.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.0);
    final EntityHitResult entityHit = ProjectileUtil.m_37304_(level, player, eye, end,
        search, e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_() && e.m_6087_());
    if (entityHit != null) {
      end = entityHit.m_82450_();
    }

    // Beam origin: in front of the player, at the side of their main arm.
    final Vec3 right = look.m_82537_(new Vec3(0, 1, 0)).m_82541_();
    final double side = player.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT
        ? 0.3 : -0.3;
    // The muzzle sits 0.6 blocks ahead of the eye and 0.25 blocks below it, so the trail starts
    // near the held item rather than at the camera.
    final Vec3 muzzle = eye.m_82549_(look.m_82490_(0.6))
        .m_82549_(right.m_82490_(side))
        .m_82520_(0, -0.25, 0);
    final Vec3 delta = end.m_82546_(muzzle);
    // There are about three particles per block, with at least two steps. A 10-block beam gives 30
    // steps and 31 particles, because the loop includes both ends.
    final int steps = (int) Math.max(2, delta.m_82553_() * 3);
    for (int i = 0; i <= steps; i++) {
      final Vec3 point = muzzle.m_82549_(delta.m_82490_((double) i / steps));
      level.m_8767_(BEAM, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0);
    }
    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
        ModSounds.DEGUN_FIRE.get(), SoundSource.PLAYERS, 0.9f, 1.0f);

    // `zap` runs only if an entity was hit. A block hit or empty air counts as a miss and gets the
    // short cooldown.
    final boolean hit = entityHit != null
        && zap(level, player, (LivingEntity) entityHit.m_82443_(), tier);
    // Misses recharge fast; hits take the full cooldown.
    player.m_36335_().m_41524_(this, hit ? ModMegamind.cooldown(player, COOLDOWN)
        : MISS_COOLDOWN);
  }

  /** Returns true if the zap landed (something happened worth a full cooldown). */
  private static boolean zap(final ServerLevel level, final ServerPlayer shooter,
      final LivingEntity target, final int tier) {
    // Player targets are always handled here and never captured. Metro Man is the player tagged
    // "mm". Any one of the four listed tags counts as weakened.
    if (target instanceof Player victim) {
      final boolean metroMan = victim.m_19880_().contains("mm");
      final boolean weakened = victim.m_19880_().contains("mm_dusted")
          || victim.m_19880_().contains("mm_blackout")
          || victim.m_19880_().contains("mm_cp2")
          || victim.m_19880_().contains("mm_cp3");
      if (metroMan && !weakened) {
        shooter.m_5661_(Component.m_237113_(
                "Metro Man is too strong. Weaken him with copper first.")
            .m_130940_(ChatFormatting.AQUA), true);
        level.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(1.0),
            victim.m_20189_(), 12, 0.3, 0.5, 0.3, 0.1);
        return false;
      }
      // A weakened Metro Man stays dehydrated twice as long.
      final int ticks = metroMan ? 200 : 100;
      victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 3));
      victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 1));
      victim.m_7292_(new MobEffectInstance(MobEffects.f_19612_, ticks, 2));
      victim.m_7292_(new MobEffectInstance(MobEffects.f_19599_, ticks, 1));
      level.m_8767_(ParticleTypes.f_123796_, victim.m_20185_(), victim.m_20227_(1.0),
          victim.m_20189_(), 20, 0.3, 0.6, 0.3, 0.02);
      level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
          SoundEvents.f_11937_, SoundSource.PLAYERS, 1f, 1.4f);
      victim.m_5661_(
          Component.m_237113_("You've been dehydrated!").m_130940_(ChatFormatting.AQUA), true);
      return true;
    }
    // Players were handled above. Here, only non-player `Mob`s outside the boss tag can be
    // captured. Bosses and non-`Mob` living entities fall through to the "can't dehydrate"
    // message.
    if (target instanceof Mob mob && !mob.m_6095_().m_204039_(BOSSES)) {
      final int needed = sizeTier(mob);
      // Example: a mob that needs tier 3 against a tier-2 gun is refused with "Too big! You need
      // De-Gun III." The shot counts as a miss.
      if (needed > tier) {
        shooter.m_5661_(Component.m_237113_(
                "Too big! You need De-Gun " + "I".repeat(needed) + ".")
            .m_130940_(ChatFormatting.GRAY), true);
        return false;
      }
      // `capture` detaches riders, the vehicle and the leash, saves the mob and removes it. If the
      // save fails it returns an empty stack, and the shot is treated as a miss.
      final ItemStack cube = DehydratedCubeItem.capture(mob);
      if (cube.m_41619_()) {
        return false;
      }
      final Vec3 pos = mob.m_20182_();
      level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + mob.m_20206_() / 2,
          pos.f_82481_, 30, mob.m_20205_() / 2, mob.m_20206_() / 3, mob.m_20205_() / 2, 0.03);
      level.m_8767_(BEAM, pos.f_82479_, pos.f_82480_ + mob.m_20206_() / 2, pos.f_82481_, 30,
          mob.m_20205_() / 2, mob.m_20206_() / 3, mob.m_20205_() / 2, 0);
      level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11937_,
          SoundSource.PLAYERS, 1f, 1.6f);
      level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, ModSounds.CUBE_CRYSTALLIZE.get(),
          SoundSource.PLAYERS, 1f, 1f);
      // The cube drops a quarter block above the mob's old feet position, where it can later be
      // rehydrated in water.
      final ItemEntity dropped = new ItemEntity(level, pos.f_82479_, pos.f_82480_ + 0.25, pos.f_82481_, cube);
      dropped.m_32060_();
      dropped.m_149678_();
      level.m_7967_(dropped);
      return true;
    }
    shooter.m_5661_(
        Component.m_237113_("The De-Gun can't dehydrate that.").m_130940_(ChatFormatting.GRAY), true);
    return false;
  }

  /**
   * Forge's common boss entity-type tag, used only to rule out capture in `zap`.
   */
  private static final TagKey<EntityType<?>> BOSSES = Tags.EntityTypes.BOSSES;

  /** De-Gun tier needed to capture this entity, judged by its bounding box. */
  static int sizeTier(final Entity entity) {
    final float w = entity.m_20205_();
    final float h = entity.m_20206_();
    if (w <= 0.95f && h <= 2.0f) {
      return 1;
    }
    if (w <= 1.5f && h <= 3.0f) {
      return 2;
    }
    return 3;
  }

  @Override
  public boolean shouldCauseReequipAnimation(
      final ItemStack oldStack, final ItemStack newStack, final boolean slotChanged) {
    // The equip animation replays only on a slot change, not when the stack in the same slot is
    // swapped or updated.
    return slotChanged;
  }

  @Override
  public void m_7373_(final ItemStack stack, @Nullable final Level level,
      final List<Component> tooltip, final TooltipFlag flag) {
    tooltip.add(Component.m_237113_("Right-click: dehydrate a mob into a cube")
        .m_130940_(ChatFormatting.GRAY));
    tooltip.add(Component.m_237113_("Drop the cube in water to bring it back")
        .m_130940_(ChatFormatting.DARK_AQUA));
    tooltip.add(Component.m_237113_("Megamind only").m_130940_(ChatFormatting.BLUE));
  }
}
