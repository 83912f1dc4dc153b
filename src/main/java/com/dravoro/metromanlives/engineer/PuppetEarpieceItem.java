/*
 * Turns earpiece use into standing orders for the player's puppets through Puppets.order. Hitting
 * a creature orders an attack, using the earpiece on a block orders a hold beside the clicked
 * face, and using it in the air orders a follow. orderByLook makes the same choice from where the
 * player is looking, for an earpiece that is worn rather than held. Every path first calls ready,
 * so a player with no puppets only gets a gray note, and each order that goes through is confirmed
 * by beep. Orders are only issued for a ServerPlayer; on the client the handlers just return their
 * result.
 */
package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.Curio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The nanite earpiece, used to give orders to your puppets. Use it on an entity to have
 *  them attack it; use it on a block to have them hold that spot; use it in the air to
 *  call them back to you. */
public final class PuppetEarpieceItem extends Item {

    PuppetEarpieceItem(Properties props) { super(props); }

    /** A soft "received" beep plus a message, so the order clearly landed. */
    private static void beep(Player p, String key, Object... args) {
        // The sound plays at the player's position with a null source player, so the player hears
        // it along with anyone nearby.
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12170_.m_203334_(), SoundSource.PLAYERS, 0.6F, 1.8F);
        p.m_5661_(Component.m_237110_(key, args).m_130940_(ChatFormatting.AQUA), true);
    }

    /**
     * Gate shared by every order path: it returns false and shows the gray "none" message when the
     * player's puppet count is zero.
     */
    private static boolean ready(Player p) {
        if (Puppets.count(p) == 0) {
            p.m_5661_(Component.m_237115_("engineer.metromanlives.earpiece.none").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        return true;
    }

    /** With an equipped earpiece, orders the puppets by what the player is looking at:
     *  attack it, hold beside the block, or (into the air) follow. */
    static void orderByLook(ServerPlayer sp) {
        if (!Curio.wearing(sp, ModEngineer.EARPIECE.get()) || !ready(sp)) return;
        // The entity check runs first and reaches 48 blocks, the same range as the block ray
        // below.
        LivingEntity target = EngineerPowers.lookTarget(sp, 48);
        // Looking at one of your own puppets never orders an attack on it; control falls through
        // to the block ray, which may still find a block behind the puppet.
        if (target != null && !Puppets.isPuppetOf(target, sp)) {
            Puppets.order(sp, Puppets.Order.ATTACK, null, target);
            beep(sp, "engineer.metromanlives.earpiece.attack", target.m_5446_());
            return;
        }
        // The ray runs from the eye 48 blocks along the look direction against block outlines and
        // ignores fluids, so water does not stop it.
        Vec3 eye = sp.m_146892_();
        BlockHitResult hit = sp.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(
                eye, eye.m_82549_(sp.m_20154_().m_82490_(48)),
                net.minecraft.world.level.ClipContext.Block.OUTLINE,
                net.minecraft.world.level.ClipContext.Fluid.NONE, sp));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // The hold spot is the block beside the hit face, not the hit block itself: a block at
            // (10, 64, 5) hit on its top face gives (10, 65, 5).
            Puppets.order(sp, Puppets.Order.STAY, hit.m_82425_().m_121945_(hit.m_82434_()), null);
            beep(sp, "engineer.metromanlives.earpiece.stay");
        } else {
            Puppets.order(sp, Puppets.Order.FOLLOW, null, null);
            beep(sp, "engineer.metromanlives.earpiece.follow");
        }
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player instanceof ServerPlayer sp && ready(sp)) {
            if (Puppets.isPuppetOf(target, sp)) return InteractionResult.PASS; // never order an attack on your own puppet
            Puppets.order(sp, Puppets.Order.ATTACK, null, target);
            beep(sp, "engineer.metromanlives.earpiece.attack", target.m_5446_());
        }
        // Returns a success result for the calling side whether or not an order was given.
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        if (ctx.m_43723_() instanceof ServerPlayer sp && ready(sp)) {
            // Uses the same face offset as orderByLook, so clicking a block and looking at it pick
            // the same spot.
            Puppets.order(sp, Puppets.Order.STAY, ctx.m_8083_().m_121945_(ctx.m_43719_()), null);
            beep(sp, "engineer.metromanlives.earpiece.stay");
        }
        return InteractionResult.m_19078_(ctx.m_43725_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer sp && ready(sp)) {
            Puppets.order(sp, Puppets.Order.FOLLOW, null, null);
            beep(sp, "engineer.metromanlives.earpiece.follow");
        }
        // Hands back the held stack as is; ordering never uses up the earpiece.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // Three translated tooltip lines, shaded from gray down to dark aqua.
        tip.add(Component.m_237115_("engineer.metromanlives.earpiece.tip").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("engineer.metromanlives.earpiece.tip2").m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237115_("engineer.metromanlives.earpiece.tip3").m_130940_(ChatFormatting.DARK_AQUA));
    }
}
