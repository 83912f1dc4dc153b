package com.dravoro.metromanlives.megamind;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The Holo-Watch: worn in a Curios bracelet slot or held, it lets Megamind pick a hologram
 * disguise. Using it opens the disguise menu.
 *
 * <p>Only Megamind may operate it; anyone else just gets told so.
 */
public class HoloWatchItem extends Item {

    public HoloWatchItem(Properties props) {
        super(props);
    }

    /** Opens the disguise menu on the server side. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The client side does nothing here; the server builds and sends the menu options.
        if (player instanceof ServerPlayer sp) {
            HoloDisguise.openMenu(sp);
        }
        // The client is told success and the server consume, without using up the stack.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Shown to every player whatever their role; whether they may use it is checked on the
        // server.
        tooltip.add(Component.m_237113_("Wear it in your bracelet slot (or hold it), then press the Holo-Watch key")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("to pick a hologram disguise. Only Megamind can use it.")
                .m_130940_(ChatFormatting.GRAY));
    }
}
