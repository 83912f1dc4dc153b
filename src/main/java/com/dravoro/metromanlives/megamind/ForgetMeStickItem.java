/*
 * Handles the Forget-Me Stick used on an entity: anyone who is not Megamind, or who lacks the
 * "mega_forget" tag, is refused. Otherwise the server applies an effect chosen by the target type.
 * Metro Man, the player tagged "mm", loses his powers through `MegamindEvents.forget`. Other
 * players get short timed effects, and non-player targets lose their target and are slowed. Every
 * server-side success then plays a halo and a sound and starts the cooldown, whatever the target
 * was.
 */
package com.dravoro.metromanlives.megamind;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The Forget-Me Stick (Megamind only, unlocked in the skill tree): right-click
 * Metro Man to make him forget his powers; other players get confused, and mobs
 * drop their target and calm down.
 */
public final class ForgetMeStickItem extends Item {
  static final int FORGET_TICKS = 600; // 30 s of forgetfulness
  /**
   * Cooldown in ticks before `ModMegamind.cooldown` adjusts it per player.
   */
  private static final int COOLDOWN = 1200;

  ForgetMeStickItem(final Properties properties) {
    super(properties);
  }

  @Override
  public InteractionResult m_6880_(final ItemStack stack, final Player player,
      final LivingEntity target, final InteractionHand hand) {
    // Unlike the De-Gun's tier lookup, this item only needs the single "mega_forget" tag.
    if (!ModMegamind.isMegamind(player)
        || !player.m_19880_().contains("mega_forget")) {
      // The refusal text is sent from the server side only, so it shows once.
      if (!player.m_9236_().f_46443_) {
        player.m_5661_(Component.m_237113_(ModMegamind.isMegamind(player)
                ? "Unlock the Forget-Me Stick in your skill tree first."
                : "You can't remember how this works.")
            .m_130940_(ChatFormatting.RED), true);
      }
      return InteractionResult.FAIL;
    }
    // The client returns success without touching the target; all effects and the cooldown run on
    // the server.
    if (!(player.m_9236_() instanceof ServerLevel level)) {
      return InteractionResult.SUCCESS;
    }
    // Only a server-side player carrying "mm" counts as Metro Man. A player without it falls
    // through to the plain player branch.
    if (target instanceof ServerPlayer victim && victim.m_19880_().contains("mm")) {
      // Metro Man forgets his powers for FORGET_TICKS.
      MegamindEvents.forget(victim, FORGET_TICKS);
      // This 160-tick effect is extra to the 600-tick power loss set by `MegamindEvents.forget`.
      victim.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 160, 0));
      victim.m_5661_(Component.m_237113_("You forget how your powers work!")
          .m_130940_(ChatFormatting.AQUA), true);
    } else if (target instanceof Player victim) {
      // Ordinary players get two effects, lasting 200 and 60 ticks.
      victim.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
      victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
    } else {
      // Make the mob drop its current aggression.
      if (target instanceof Mob mob) {
        mob.m_6710_(null);
        mob.m_6703_(null);
        mob.m_21573_().m_26573_();
      }
      if (target instanceof NeutralMob neutral) {
        neutral.m_21662_(); // calm down right now
      }
      // This slowdown applies to every non-player target, even one that is not a `Mob`.
      target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
    }
    // Particle halo showing "the memory leaving".
    level.m_8767_(ParticleTypes.f_123809_, target.m_20185_(),
        target.m_20227_(target.m_20206_() > 1.5 ? 0.85 : 0.6), target.m_20189_(),
        30, 0.3, 0.3, 0.3, 0.6);
    level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
        SoundEvents.f_12049_, SoundSource.PLAYERS, 0.8f, 1.6f);
    // The cooldown starts after every server-side use, including plain players and mobs, not just
    // Metro Man.
    player.m_36335_().m_41524_(this, ModMegamind.cooldown(player, COOLDOWN));
    return InteractionResult.SUCCESS;
  }

  @Override
  public void m_7373_(final ItemStack stack, @Nullable final Level level,
      final List<Component> tooltip, final TooltipFlag flag) {
    tooltip.add(Component.m_237113_("Right-click Metro Man: he forgets his powers for 30 s")
        .m_130940_(ChatFormatting.GRAY));
    tooltip.add(Component.m_237113_("Right-click a mob: it forgets what it was chasing")
        .m_130940_(ChatFormatting.GRAY));
    tooltip.add(Component.m_237113_("Megamind only").m_130940_(ChatFormatting.BLUE));
  }
}
