package com.dravoro.metromanlives.mech;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mech pilot handling: no shift-dismount while the mech is flying or
 * blocking dismount, punching a mech gives the puncher a copper dose, and
 * most damage to the pilot is cancelled and passed on to the mech.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class MechPilot {
  private MechPilot() {}

  @SubscribeEvent
  public static void onDismount(EntityMountEvent event) {
    if (!event.isDismounting()
        || !(event.getEntityBeingMounted() instanceof CopperMechEntity mech)) {
      return;
    }
    // A grounded mech lets the pilot out unless its moves are blocking dismount; a dead mech
    // always does.
    if (!mech.m_6084_() || (!mech.isFlying() && !mech.moves.blockDismount())) {
      return; // a dead, grounded mech lets its pilot out
    }
    // Only a live, sneaking player pilot is held in; other dismounts, such as the mech being
    // removed, go through.
    if (event.getEntityMounting() instanceof Player pilot
        && pilot.m_6084_()
        && pilot.m_6144_()) {
      event.setCanceled(true); // no shift-dismount while flying or gripping
    }
  }

  /** Tagged players punching a mech get the copper dose. */
  @SubscribeEvent
  public static void onMechHit(LivingAttackEvent event) {
    // Only player attacks on the server count, and only from players carrying the "mm" tag.
    if (event.getEntity() instanceof CopperMechEntity
        && !event.getEntity().m_9236_().f_46443_
        && event.getSource().m_276093_(DamageTypes.f_268464_)
        && event.getSource().m_7640_() instanceof ServerPlayer p
        && p.m_19880_().contains("mm")) {
      MechAura.punchDose(p);
    }
  }

  /**
   * Shields a mech pilot: apart from a few damage kinds the hit on the pilot
   * is cancelled, and unless the mech takes that damage on its own or caused
   * it, the mech is hurt instead.
   */
  @SubscribeEvent
  public static void onAttack(LivingAttackEvent event) {
    if (!(event.getEntity() instanceof Player pilot)
        || !(pilot.m_20202_() instanceof CopperMechEntity mech)
        || pilot.m_9236_().f_46443_) {
      return;
    }
    DamageSource src = event.getSource();
    // These kinds skip the shield and reach the pilot as normal.
    if (src.m_269533_(DamageTypeTags.f_268738_)
        || src.m_276093_(DamageTypes.f_268722_)
        || src.m_276093_(DamageTypes.f_268441_)
        || src.m_276093_(DamageTypes.f_268515_)
        || src.m_276093_(DamageTypes.f_268493_)
        || src.m_276093_(DamageTypes.f_268530_)) {
      return; // these still reach the pilot
    }
    event.setCanceled(true);
    // damage the mech already takes on its own is not passed on
    boolean mechTakesItAnyway =
        src.m_269533_(DamageTypeTags.f_268415_)
            || src.m_269533_(DamageTypeTags.f_268549_)
            || src.m_269533_(DamageTypeTags.f_268745_)
            || src.m_276093_(DamageTypes.f_268612_)
            || src.m_276093_(DamageTypes.f_268613_);
    // Damage the mech caused itself isn't passed back to it, so the mech never hurts itself
    // through its pilot; kinds it takes on its own are skipped so it isn't hit twice.
    if (!mechTakesItAnyway && src.m_7639_() != mech) {
      mech.m_6469_(src, event.getAmount()); // the blow lands on the plating
    }
  }
}
