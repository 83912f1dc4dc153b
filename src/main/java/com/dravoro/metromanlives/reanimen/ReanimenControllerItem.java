/*
 * Turns a held item into a route planner for one Reanimen, keeping all of its state in the stack's
 * tag: the bound entity's UUID, the name it had when bound, and up to 16 waypoints packed as
 * longs. Clicking an owned Reanimen either binds it and drops any old points, or, when that same
 * Reanimen is already bound and points exist, hands the points to its setPath and clears them.
 * Clicking a block appends the space in front of the clicked face, and crouch-using clears the
 * list. Changes happen only on the server, while the client side just reports success. points and
 * target let other code read the stored route and binding.
 */
package com.dravoro.metromanlives.reanimen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The Controller. Pick your Reanimen with it (right-click it), then
 * right-click blocks to lay down waypoints; right-click the Reanimen again
 * to send it along them. Crouch-right-click to wipe the route.
 */
public class ReanimenControllerItem extends Item {

    /**
     * Tag keys: TARGET holds the bound entity's UUID, NAME its display name copied at bind time so
     * messages and the tooltip work without the entity loaded, and POINTS the waypoints as a long
     * array in route order.
     */
    private static final String TARGET = "Reanimen";
    private static final String NAME = "ReanimenName";
    private static final String POINTS = "Points";

    public ReanimenControllerItem(Properties p) { super(p); }

    /**
     * Decodes the long array into a new mutable list, empty when the stack has no tag or no
     * points; callers may add to it, but changes reach the stack only through setPoints.
     */
    public static List<BlockPos> points(ItemStack stack) {
        List<BlockPos> out = new ArrayList<>();
        CompoundTag t = stack.m_41783_();
        if (t == null) return out;
        for (long l : t.m_128467_(POINTS)) out.add(BlockPos.m_122022_(l));
        return out;
    }

    /**
     * Replaces the whole stored array, creating the tag if needed; list order becomes route order.
     */
    private static void setPoints(ItemStack stack, List<BlockPos> pts) {
        long[] longs = new long[pts.size()];
        for (int i = 0; i < longs.length; i++) longs[i] = pts.get(i).m_121878_();
        stack.m_41784_().m_128365_(POINTS, new LongArrayTag(longs));
    }

    /**
     * Passing null as the excluded player lets the user hear the sound too; each action uses its
     * own pitch so the result can be told by ear.
     */
    private static void beep(Player p, float pitch) {
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12170_.m_203334_(), SoundSource.PLAYERS, 0.6f, pitch);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target,
                                     InteractionHand hand) {
        // Returning PASS for other entities leaves their usual interaction alone. The client
        // reports SUCCESS at once, and all changes are made on the server.
        if (!(target instanceof ReanimenEntity r)) return InteractionResult.PASS;
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        ItemStack held = player.m_21120_(hand);
        // A Reanimen owned by someone else is refused with a red overlay message, and CONSUME
        // keeps the click from doing anything further.
        if (!r.isOwnedBy(player)) {
            player.m_5661_(Component.m_237115_("reanimen.metromanlives.controller.not_yours")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        CompoundTag t = held.m_41784_();
        List<BlockPos> pts = points(held);
        // Pick it if nothing or another one is bound, or no route is laid yet; points belong to one body.
        if (!t.m_128403_(TARGET) || !t.m_128342_(TARGET).equals(r.m_20148_()) || pts.isEmpty()) {
            // Rebinding clears POINTS, so a route laid for one body never reaches another.
            // Example: bound to A with 3 points, clicking B binds B and the 3 points are gone,
            // while clicking A instead sends them.
            t.m_128362_(TARGET, r.m_20148_());
            t.m_128359_(NAME, r.m_5446_().getString());
            t.m_128473_(POINTS);
            player.m_5661_(Component.m_237110_("reanimen.metromanlives.controller.picked",
                    r.m_5446_()).m_130940_(ChatFormatting.AQUA), true);
            beep(player, 1.4f);
            return InteractionResult.CONSUME;
        }
        // Already holding this one, with a route laid: send it along the route.
        r.setPath(pts);
        // Clearing after sending means the next click on the same Reanimen finds no points and
        // rebinds it instead of sending an empty route.
        t.m_128473_(POINTS);
        player.m_5661_(Component.m_237110_("reanimen.metromanlives.controller.sent",
                r.m_5446_(), pts.size()).m_130940_(ChatFormatting.GREEN), true);
        beep(player, 2.0f);
        ((ServerLevel) player.m_9236_()).m_8767_(ParticleTypes.f_123748_,
                r.m_20185_(), r.m_20227_(1.0), r.m_20189_(), 8, 0.3, 0.3, 0.3, 0);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        // Without a player there is no one to report to, so the click is left to other handlers.
        if (player == null) return InteractionResult.PASS;
        // Crouching passes through to the use handler, which wipes the route.
        if (player.m_6144_()) return InteractionResult.PASS;
        if (ctx.m_43725_().f_46443_) return InteractionResult.SUCCESS;
        ItemStack stack = ctx.m_43722_();
        // Points may only be laid once a Reanimen is bound, since the bind step is what clears a
        // previous body's route.
        if (!stack.m_41782_() || !stack.m_41783_().m_128403_(TARGET)) {
            player.m_5661_(Component.m_237115_("reanimen.metromanlives.controller.pick_first")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.CONSUME;
        }
        List<BlockPos> pts = points(stack);
        // At most 16 points; the limit is also passed to the message so it can show it.
        if (pts.size() >= 16) {
            player.m_5661_(Component.m_237110_("reanimen.metromanlives.controller.full", 16)
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        // The stored point is the block next to the clicked face, so clicking the top of a block
        // at y=64 stores y=65, the space a walker stands in.
        BlockPos at = ctx.m_8083_().m_121945_(ctx.m_43719_());
        pts.add(at);
        setPoints(stack, pts);
        player.m_5661_(Component.m_237110_("reanimen.metromanlives.controller.point",
                pts.size(), stack.m_41783_().m_128461_(NAME)).m_130940_(ChatFormatting.AQUA), true);
        // Pitch rises with each point: the first plays at 0.88, the sixteenth at 2.08.
        beep(player, 0.8f + pts.size() * 0.08f);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Crouch-use clears only the points and keeps the binding; the hasTag check avoids
        // creating an empty tag just to clear it.
        if (player.m_6144_()) {
            if (!level.f_46443_ && stack.m_41782_()) {
                stack.m_41783_().m_128473_(POINTS);
                player.m_5661_(Component.m_237115_("reanimen.metromanlives.controller.cleared")
                        .m_130940_(ChatFormatting.GRAY), true);
                beep(player, 0.6f);
            }
            // Sided success: consumed on the server and a plain success on the client, in both the
            // clearing and the no-tag case; a non-crouching use passes.
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /** The currently selected Reanimen, if bound. */
    @Nullable
    public static UUID target(ItemStack stack) {
        // Null when the stack has no tag or nothing is bound.
        return stack.m_41782_() && stack.m_41783_().m_128403_(TARGET) ? stack.m_41783_().m_128342_(TARGET) : null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("reanimen.metromanlives.controller.tip")
                .m_130940_(ChatFormatting.GRAY));
        // The second line appears only when bound, showing the stored name and the current point
        // count.
        if (stack.m_41782_() && stack.m_41783_().m_128403_(TARGET)) {
            tooltip.add(Component.m_237110_("reanimen.metromanlives.controller.tip_target",
                    stack.m_41783_().m_128461_(NAME), points(stack).size())
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }
    }
}
