/*
 * Parks an Invisible Car when this item is used on a block face, but only for a player who passes
 * ModMegamind.isMegamind and carries the "mega_car" entity tag. On the server it builds an
 * InvisibleCarEntity next to the clicked face, checks it has room, and makes the clicking player
 * the owner. It then restores the health saved in the stack's TAG_HEALTH value, adds the car to
 * the world and uses up one key. InvisibleCarEntity writes that same tag key into the keys it
 * hands back or drops, and the tooltip reads it as well.
 */
package com.dravoro.metromanlives.megamind;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Megamind's Invisible Car key. Right-clicking the ground parks the Invisible Car at
 * that spot, using the health stored on the keys.
 */
public final class InvisibleCarKeysItem extends Item {
    InvisibleCarKeysItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        Level level = ctx.m_43725_();
        if (player == null) return InteractionResult.PASS;

        // A non-Megamind player and a Megamind player without the tag both get FAIL on either
        // side. Only the server sends the red status message, and its text depends on which check
        // failed.
        if (!ModMegamind.isMegamind(player) || !player.m_19880_().contains("mega_car")) {
            if (!level.f_46443_)
                player.m_5661_(
                        Component.m_237113_(ModMegamind.isMegamind(player)
                                ? "Unlock the Invisible Car in your skill tree first." : "You can't find the car these belong to.")
                                .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // A client level returns SUCCESS here, so spawning, room checks and stack changes happen
        // only on a ServerLevel.
        if (!(level instanceof ServerLevel sl)) return InteractionResult.m_19078_(level.f_46443_);

        ItemStack stack = ctx.m_43722_();
        // The spot is the block next to the clicked face. For example, clicking the top of a block
        // at y 64 targets the block at y 65.
        Vec3 spot = Vec3.m_82539_(ctx.m_8083_().m_121945_(ctx.m_43719_()));

        InvisibleCarEntity car = ModMegamind.INVISIBLE_CAR_ENTITY.get().m_20615_(sl);
        if (car == null) return InteractionResult.FAIL;
        // The car takes the player's yaw with zero pitch, so it starts out facing where the player
        // looks.
        car.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0f);
        // Reject spawns that collide with blocks.
        if (!sl.m_45786_(car)) {
            // If there is no room, the keys are not consumed and the car is never added to the
            // world.
            player.m_5661_(Component.m_237113_("Not enough room to park here.").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.FAIL;
        }
        car.m_6518_(sl, sl.m_6436_(car.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        car.setOwner(player);

        // Keys without the tag leave the car at its 40-point attribute maximum. Stored health is
        // raised to at least 1, so a saved value of 0 still gives a live car. For example, keys
        // dropped when the car is destroyed hold 40 * 0.25 = 10.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(InvisibleCarEntity.TAG_HEALTH))
            car.m_21153_(Math.max(1f, stack.m_41783_().m_128457_(InvisibleCarEntity.TAG_HEALTH)));

        sl.m_7967_(car);
        level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_12056_, SoundSource.NEUTRAL, 1.0f, 1.2f);
        // The key is used up only after the car has been added, so every failed placement above
        // keeps it.
        stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (stack.m_41782_() && stack.m_41783_().m_128441_(InvisibleCarEntity.TAG_HEALTH)) {
            float hp = stack.m_41783_().m_128457_(InvisibleCarEntity.TAG_HEALTH);
            // Health is rounded against a fixed 40, so a stored 9.6 shows as "Car: 10 / 40".
            tooltip.add(Component.m_237113_("Car: " + Math.round(hp) + " / 40").m_130940_(ChatFormatting.AQUA));
        }
        tooltip.add(Component.m_237113_("Right-click the ground: park the car").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Sneak + right-click it, empty hand: take it back").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Only visible when wet or hit").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Megamind only").m_130940_(ChatFormatting.BLUE));
    }
}
