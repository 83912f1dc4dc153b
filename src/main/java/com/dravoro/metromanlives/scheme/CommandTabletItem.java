/*
 * Handles a tablet item that only players whose m_19880_ set holds "mega" plus "mega_genius2" or
 * "mega_genius3" may use. On the server, a refused right-click gets a red hint, a low-pitched
 * sound and a failing result. An allowed one gets a shimmer sound and SchemeNet.sendOpenTablet.
 * After the server branch, the code starts using the item in that hand, reports no use animation
 * and gives a use duration of 72000. The tooltip is fixed text describing the map's controls.
 */
package com.dravoro.metromanlives.scheme;

import com.dravoro.metromanlives.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Megamind's command tablet. Opens the army map, usable only by Megamind
 * with Genius Intellect II or higher.
 */
public final class CommandTabletItem extends Item {
    CommandTabletItem(Properties properties) {
        super(properties);
    }

    /**
     * Both conditions must hold. "mega_genius2" without "mega" fails, and so does "mega" with
     * neither genius string. Either genius string is enough.
     */
    static boolean allowed(Player p) {
        return p.m_19880_().contains("mega")
                && (p.m_19880_().contains("mega_genius2") || p.m_19880_().contains("mega_genius3"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The permission check, messages and sounds run only for a ServerPlayer. On the client the
        // branch is skipped and the code goes straight to starting use, so the client side never
        // refuses.
        if (player instanceof ServerPlayer sp) {
            if (!allowed(sp)) {
                // The hint tells a "mega" player who only lacks the genius level apart from
                // everyone else.
                String hint = sp.m_19880_().contains("mega")
                        ? "The tablet needs Genius Intellect II."
                        : "ACCESS DENIED. Big blue heads only.";
                sp.m_5661_(Component.m_237113_(hint).m_130940_(ChatFormatting.RED), true);
                level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                        (SoundEvent) SoundEvents.f_12209_.m_203334_(), SoundSource.PLAYERS, 0.8f, 0.5f);
                return InteractionResultHolder.m_19100_(stack);
            }
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    (SoundEvent) ModSounds.HOLO_SHIMMER.get(), SoundSource.PLAYERS, 0.8f, 1.2f);
            SchemeNet.sendOpenTablet(sp);
        }
        // Only allowed server players and the client reach this line, because refused players
        // return early above.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    // Tooltip

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The lines are added in the same order every time, whatever the level, flag or player.
        tooltip.add(Component.m_237113_("Right-click: open the army map").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Drag to select, then Follow, Guard, Attack, Patrol, Return or Self-destruct")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Satellites page: your satellite map, cameras and strikes, from wherever you are")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("G (in your inventory): all Brainbots attack what you look at")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Megamind only, needs Genius Intellect II").m_130940_(ChatFormatting.BLUE));
    }
}
