/*
 * Handles right-click use of the fishbowl and its tooltip. Use first checks the player's tags.
 * Then, on the server only, it refuses if an owned Minion is already nearby and picks a spawn
 * point from a short ray cast. It creates a Minion owned by the player, copies any stored suit
 * health from the stack's tag onto it, plays effects and uses up the bowl. The tooltip reads the
 * same "MinionHealth" tag key, so both methods depend on it.
 */
package com.dravoro.metromanlives.megamind;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Minion Fishbowl. Right-click sends Minion into the world at the aimed
 * spot; the fishbowl can carry Minion's suit health, which is applied to
 * the Minion it sends out. Megamind only, after unlocking Minion.
 */
public final class MinionFishbowlItem extends Item {
    /**
     * Package-private; instances come from the item register in ModMegamind, which gives the bowl
     * a stack size of 1.
     */
    MinionFishbowlItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Two tags are needed: "mega" for Megamind and "mega_minion" for the unlock. A Megamind
        // without the unlock gets a different message than anyone else.
        if (!ModMegamind.isMegamind(player) || !player.m_19880_().contains("mega_minion")) {
            // Only the server sends the action-bar message, so it shows once; both sides then
            // return a fail result and nothing is spawned.
            if (!level.f_46443_)
                player.m_5661_(Component.m_237113_(
                        ModMegamind.isMegamind(player)
                                ? "Unlock Minion in your skill tree first."
                                : "The fish just stares at you.")
                        .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Spawning needs a server level; on the client this returns a success result and does
        // nothing else.
        if (!(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // only one Minion per owner within range
        boolean out = !sl.m_6443_(MinionEntity.class,
                player.m_20191_().m_82400_(128.0),
                m -> m.m_21830_(player)).isEmpty();
        // The search box is the player's bounding box grown by 128 blocks on every side; any owned
        // MinionEntity inside it blocks a second one.
        if (out) {
            player.m_5661_(Component.m_237113_(
                    "Minion is already out, sir.").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Ray cast of 5 blocks along the look direction from the eyes, stopping at block colliders
        // and ignoring fluids.
        Vec3 eye = player.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(eye,
                eye.m_82549_(player.m_20252_(1.0F).m_82490_(5.0)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a block hit, Minion lands at the bottom centre of the block next to the hit face, so
        // aiming at a floor puts it on top of that block. Otherwise it goes 2 blocks out
        // horizontally, because the look vector's y is multiplied by 0; looking straight up gives
        // no offset and it appears at the player's feet.
        Vec3 spawn = hit.m_6662_() == HitResult.Type.BLOCK
                ? Vec3.m_82539_(hit.m_82425_().m_121945_(hit.m_82434_()))
                : player.m_20182_().m_82549_(player.m_20252_(1.0F).m_82542_(2.0, 0.0, 2.0));

        MinionEntity minion = ModMegamind.MINION_ENTITY.get().m_20615_(sl);
        // If creation yields null, the bowl is kept and nothing is spawned.
        if (minion == null) return InteractionResultHolder.m_19100_(stack);
        // Yaw is the player's plus 180, so Minion faces back toward the player.
        minion.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, player.m_146908_() + 180.0F, 0.0F);
        minion.m_6518_(sl, sl.m_6436_(minion.m_20183_()),
                MobSpawnType.MOB_SUMMONED, null, null);
        // The owner is set before the entity is added, which lets the nearby-owner check find this
        // Minion on later uses.
        minion.m_21828_(player);
        if (stack.m_41782_() && stack.m_41783_().m_128441_("MinionHealth"))
            minion.m_21153_(Math.max(1f, stack.m_41783_().m_128457_("MinionHealth")));
        sl.m_7967_(minion);
        sl.m_8767_(ParticleTypes.f_123769_, spawn.f_82479_, spawn.f_82480_ + 2.0, spawn.f_82481_, 30, 0.4, 0.3, 0.4, 0.1);
        level.m_6263_(null, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                SoundEvents.f_12009_, SoundSource.NEUTRAL, 1f, 0.9f);
        // With a stack size of 1, this empties the hand.
        stack.m_41774_(1);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip,
                                TooltipFlag flag) {
        // The suit line appears only when the tag holds "MinionHealth"; the value is rounded, so
        // 37.6 shows as "Suit: 38 / 60".
        if (stack.m_41782_() && stack.m_41783_().m_128441_("MinionHealth"))
            tip.add(Component.m_237113_("Suit: " + Math.round(stack.m_41783_().m_128457_("MinionHealth")) + " / 60")
                    .m_130940_(ChatFormatting.AQUA));
        tip.add(Component.m_237113_("Right-click: send Minion out").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Sneak + right-click Minion: back in the bowl").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Megamind only").m_130940_(ChatFormatting.BLUE));
    }
}
