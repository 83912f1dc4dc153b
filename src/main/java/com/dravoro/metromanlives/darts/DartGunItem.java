/*
 * Dart gun that holds up to six darts of a single tier, keeping the count under Ammo and the tier
 * under AmmoTier in the gun's NBT. Each use either reloads or fires. An empty gun, or any gun used
 * while sneaking, tries to reload: that picks a tier, pulls matching darts from the inventory and
 * sets a 30-tick cooldown. Otherwise the server spawns a dart of the stored tier and drops the
 * count by one. The durability bar and the tooltip read the same NBT through ammo and tier.
 */
package com.dravoro.metromanlives.darts;

import com.dravoro.metromanlives.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Six-round dart gun: loads copper darts of a single tier from the player's inventory and
 *  keeps the count and tier in the gun's NBT. */
public final class DartGunItem extends Item {
    /**
     * Capacity; also the threshold for showing the bar and the divisor of its width.
     */
    static final int MAGAZINE = 6;
    private static final int SHOT_COOLDOWN = 6;
    private static final int RELOAD_TIME = 30;

    DartGunItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * A gun with no tag reads as empty, and a missing key reads as 0.
     */
    static int ammo(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        return tag == null ? 0 : tag.m_128451_("Ammo");
    }

    /**
     * Clamped so that a stored value outside 0..DAMPENER maps to the nearest tier before it
     * indexes TIER_COLORS or TIER_NAMES.
     */
    static int tier(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        return tag == null ? 0 : Math.max(0, Math.min(ModDarts.DAMPENER, tag.m_128451_("AmmoTier")));
    }

    /**
     * Creates the tag if it is absent and writes both keys together; both callers reach it only on
     * the server side.
     */
    private static void set(ItemStack gun, int ammo, int tier) {
        CompoundTag tag = gun.m_41784_();
        tag.m_128405_("Ammo", ammo);
        tag.m_128405_("AmmoTier", tier);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.m_21120_(hand);
        int ammo = ammo(gun);

        if (player.m_6144_() || ammo <= 0) {
            /* Trigger pull or sneak-click: top up. An empty gun reloads in response to pulling
               the trigger; sneaking reloads any time. */
            if (reload(level, player, gun)) {
                return InteractionResultHolder.m_19092_(gun, level.f_46443_);
            }
            // Reached only when reload loaded nothing. An empty gun clicks and fails; a loaded gun
            // used while sneaking passes. Only a loaded gun fires.
            if (ammo <= 0) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11797_, SoundSource.PLAYERS, 0.5F, 1.6F);
                return InteractionResultHolder.m_19100_(gun);
            }
            if (player.m_6144_()) {
                return InteractionResultHolder.m_19098_(gun); /* sneak-click, nothing to load */
            }
        }

        // Spawning and the ammo decrement happen on the server only, while both sides play the
        // shot sound and set the 6-tick cooldown.
        if (!level.f_46443_) {
            CopperDartEntity dart = new CopperDartEntity(level, player, tier(gun));
            // Aims along the player's pitch and yaw at speed 5.5 with 0.25 spread.
            dart.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 5.5F, 0.25F);
            // A dart fired in creative can be picked up only in creative, so firing it never adds
            // darts to survival inventories.
            dart.f_36705_ = player.m_150110_().f_35937_
                    ? AbstractArrow.Pickup.CREATIVE_ONLY : AbstractArrow.Pickup.ALLOWED;
            level.m_7967_(dart);
            set(gun, ammo - 1, tier(gun));
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.DART_GUN_SHOT.get(), SoundSource.PLAYERS, 0.7F, 1.0F);
        player.m_36335_().m_41524_(this, SHOT_COOLDOWN);
        return InteractionResultHolder.m_19092_(gun, level.f_46443_);
    }

    private boolean reload(Level level, Player player, ItemStack gun) {
        int ammo = ammo(gun);
        if (ammo >= MAGAZINE) {
            return false;
        }
        Inventory inv = player.m_150109_();
        /* Reload stays single-tier: partial top-ups keep the loaded tier; from-empty picks the
           best dart carried. */
        int tier = ammo > 0 ? tier(gun) : -1;
        // Example: a gun holding 2 tier-1 darts keeps tier 1 and takes up to 4 more tier-1 darts.
        // An empty gun scans for the highest tier carried, and tier stays -1 if no slot yields a
        // tier of 0 or more.
        if (tier < 0) {
            for (int i = 0; i < inv.m_6643_(); i++) {
                tier = Math.max(tier, ModDarts.tierOf(inv.m_8020_(i)));
            }
            if (tier < 0) {
                /* Creative players reload without carrying darts. */
                if (!player.m_150110_().f_35937_) {
                    return false;
                }
                // In creative with no darts carried, the stored tier is reused, which is 0 for a
                // gun that has no tag.
                tier = tier(gun);
            }
        }
        int need = MAGAZINE - ammo;
        int loaded = 0;
        // In creative with no dart of the chosen tier carried, the magazine fills without touching
        // the inventory. If a matching stack is present, the loop below runs but never shrinks it.
        if (player.m_150110_().f_35937_ && ModDarts.tierOf(findAny(inv, tier)) < 0) {
            loaded = need; /* creative: phantom ammo */
        } else {
            for (int i = 0; i < inv.m_6643_() && loaded < need; i++) {
                ItemStack s = inv.m_8020_(i);
                if (ModDarts.tierOf(s) == tier) {
                    // Takes at most what is still needed from each matching stack: with need 4 and
                    // stacks of 3 and 5, it takes 3 and then 1. Stacks shrink only on the server
                    // and never in creative.
                    int take = Math.min(need - loaded, s.m_41613_());
                    if (!level.f_46443_ && !player.m_150110_().f_35937_) {
                        s.m_41774_(take);
                    }
                    loaded += take;
                }
            }
        }
        // A full gun or no matching darts gives no sound and no cooldown, and the caller decides
        // whether to fail or pass.
        if (loaded <= 0) {
            return false;
        }
        if (!level.f_46443_) {
            set(gun, ammo + loaded, tier);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11841_, SoundSource.PLAYERS, 0.7F, 1.3F);
        // The 30-tick cooldown replaces the shot cooldown, so the gun can't fire straight after
        // reloading.
        player.m_36335_().m_41524_(this, RELOAD_TIME);
        return true;
    }

    /**
     * Returns the first stack whose tier matches, or the empty stack when none does.
     */
    private static ItemStack findAny(Inventory inv, int tier) {
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (ModDarts.tierOf(inv.m_8020_(i)) == tier) {
                return inv.m_8020_(i);
            }
        }
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_142522_(ItemStack gun) {
        // The bar shows whenever the magazine is not full, including when it is empty.
        return ammo(gun) < MAGAZINE;
    }

    @Override
    public int m_142158_(ItemStack gun) {
        // Width out of 13: 3 of 6 darts gives round(6.5) = 7.
        return Math.round(13.0F * ammo(gun) / (float) MAGAZINE);
    }

    @Override
    public int m_142159_(ItemStack gun) {
        return ModDarts.TIER_COLORS[tier(gun)];
    }

    @Override
    public void m_7373_(ItemStack gun, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        int ammo = ammo(gun);
        if (ammo > 0) {
            // For example, "Loaded: 4/6 " followed by the plural tier name, tinted with the tier's
            // colour.
            tooltip.add(Component.m_237113_("Loaded: " + ammo + "/" + MAGAZINE + " " + ModDarts.TIER_NAMES[tier(gun)] + "s")
                    .m_130938_(style -> style.m_178520_(ModDarts.TIER_COLORS[tier(gun)])));
        } else {
            tooltip.add(Component.m_237113_("Empty").m_130940_(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.m_237113_("Right-click: fire   Sneak + right-click: reload").m_130940_(ChatFormatting.GRAY));
    }
}
