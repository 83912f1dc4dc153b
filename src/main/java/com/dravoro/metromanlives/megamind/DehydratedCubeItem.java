package com.dravoro.metromanlives.megamind;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A dehydrated mob in cube form, produced by the De-Gun. Holds the saved entity
 * NBT under the item's {@code Mob} tag. Drop it in water (or right-click a water
 * source) and it pops back: the entity respawns at the splash point and the cube
 * is used up.
 */
public final class DehydratedCubeItem extends Item {
  private static final String MOB = "Mob";
  private static final String NAME = "MobName";

  DehydratedCubeItem(final Properties properties) {
    super(properties);
  }

  /** Dehydrates {@code mob} into a cube, or empty stack if it can't be captured. */
  public static ItemStack capture(final Mob mob) {
    // Detach passengers, vehicle and leash before saving.
    mob.m_20153_();
    mob.m_8127_();
    mob.m_21455_(true, true);
    final CompoundTag saved = new CompoundTag();
    // A false result means the entity refused to be saved, for example because it is a passenger,
    // so nothing is captured.
    if (!mob.m_20086_(saved)) {
      return ItemStack.f_41583_;
    }
    // UUID is removed so the respawned entity gets a fresh one and cannot clash with an existing
    // entity.
    saved.m_128473_("UUID");
    saved.m_128473_("Motion"); // respawn without the old velocity

    final ItemStack cube = new ItemStack(ModMegamind.DEHYDRATED_CUBE.get());
    final CompoundTag tag = cube.m_41784_();
    tag.m_128365_(MOB, saved);
    // The display name is stored at capture time, so the cube's name does not depend on loading
    // the entity NBT.
    tag.m_128359_(NAME, mob.m_7755_().getString());
    // The mob is discarded only after a successful save, so a failed capture never removes it.
    mob.m_146870_();
    return cube;
  }

  /**
   * Re-hydrates the mob stored in {@code cube} at the given position.
   * Returns true if something appeared.
   */
  static boolean release(final ServerLevel level, final ItemStack cube,
      final double x, final double y, final double z) {
    final CompoundTag tag = cube.m_41783_();
    if (tag == null || !tag.m_128441_(MOB)) {
      return false;
    }
    // The callback places the entity at the release point with a random yaw and zero pitch before
    // it is added.
    final Entity entity = EntityType.m_20645_(tag.m_128469_(MOB), level, spawned -> {
      spawned.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0f, 0.0f);
      return spawned;
    });
    // Failing to create or add the entity leaves the cube untouched, and the caller keeps it.
    if (entity == null || !level.m_8860_(entity)) {
      return false;
    }
    level.m_8767_(ParticleTypes.f_123769_, x, y + entity.m_20206_() / 2, z, 60,
        entity.m_20205_() / 2 + 0.3, entity.m_20206_() / 2, entity.m_20205_() / 2 + 0.3,
        0.2);
    level.m_8767_(ParticleTypes.f_123772_, x, y + 0.5, z, 30, 0.5, 0.5, 0.5, 0.05);
    level.m_6263_(null, x, y, z, SoundEvents.f_11917_,
        SoundSource.NEUTRAL, 1f, 1.2f);
    level.m_6263_(null, x, y, z, SoundEvents.f_11775_, SoundSource.NEUTRAL, 1f, 1f);
    return true;
  }

  @Override
  public boolean onEntityItemUpdate(final ItemStack stack, final ItemEntity item) {
    if (item.m_9236_() instanceof ServerLevel level
        && item.m_20069_() // in water, not just rain wetting it
        && release(level, stack, item.m_20185_(), item.m_20186_(), item.m_20189_())) {
      // The dropped cube entity is removed only after a successful release; a cube that fails to
      // release stays floating in water.
      item.m_146870_();
      return true; // cancels the normal item physics for this tick
    }
    return false;
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(
      final Level level, final Player player, final InteractionHand hand) {
    final ItemStack stack = player.m_21120_(hand);
    // Only water sources are hit, so flowing water does not count as a target.
    final BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
    if (hit.m_6662_() != HitResult.Type.BLOCK) {
      return InteractionResultHolder.m_19098_(stack);
    }
    final BlockPos pos = hit.m_82425_();
    if (!level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
      return InteractionResultHolder.m_19098_(stack);
    }
    if (level instanceof ServerLevel serverLevel) {
      if (release(serverLevel, stack,
          pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)) {
        stack.m_41774_(1);
      } else {
        // A failed release returns fail and does not use up the cube.
        return InteractionResultHolder.m_19100_(stack);
      }
    }
    // On the client this returns success without consuming anything; the server side shrinks the
    // stack.
    return InteractionResultHolder.m_19092_(stack, level.f_46443_);
  }

  @Override
  public Component m_7626_(final ItemStack stack) {
    final CompoundTag tag = stack.m_41783_();
    final String mob = tag != null && tag.m_128441_(NAME) ? tag.m_128461_(NAME) : "Mob";
    return Component.m_237113_("Dehydrated " + mob).m_130940_(ChatFormatting.AQUA);
  }

  @Override
  public void m_7373_(final ItemStack stack, @Nullable final Level level,
      final List<Component> tooltip, final TooltipFlag flag) {
    tooltip.add(Component.m_237113_("Just add water!").m_130940_(ChatFormatting.GRAY));
  }
}
