package com.dravoro.metromanlives.satellite;

import com.dravoro.metromanlives.Curio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Mega-Mind's glasses. Worn in the helmet slot (or a Curios slot, when
 * present — see {@link Curio}).
 */
public class GlassesItem extends Item implements Equipable {

    public GlassesItem(Properties props) {
        super(props);
    }

    /** Whether the entity is wearing Mega-Mind's glasses in the helmet slot
     * or, via {@link Curio}, in a Curios slot. */
    public static boolean wearing(LivingEntity e) {
        // The registry object is read at call time; it has no value until registration has run.
        Item glasses = ModSatellite.GLASSES.get();
        // The helmet slot is checked first. Curio is only asked when the head does not hold the
        // glasses.
        return e.m_6844_(EquipmentSlot.HEAD).m_150930_(glasses) || Curio.wearing(e, glasses);
    }

    @Override
    public EquipmentSlot m_40402_() {
        return EquipmentSlot.HEAD;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Right-click uses the Equipable helper, which moves the stack into the slot returned by
        // m_40402_.
        return m_269277_(this, level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tips, TooltipFlag flag) {
        tips.add(Component.m_237110_("item.metromanlives.megamind_glasses.tip",
                        300)
                .m_130940_(ChatFormatting.GRAY));
    }
}
