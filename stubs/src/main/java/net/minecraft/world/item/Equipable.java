// Stand-in for Minecraft 1.20.1's Equipable (host): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot m_40402_();

    default InteractionResultHolder<ItemStack> m_269277_(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        EquipmentSlot slot = m_40402_();
        ItemStack worn = player.m_6844_(slot);
        // Unlike the game, there is no Curse of Binding check and no item-use stat here.
        if (ItemStack.m_41728_(held, worn)) return InteractionResultHolder.m_19100_(held);
        ItemStack returned = worn.m_41619_() ? held : worn.m_41777_();
        ItemStack equipped = held.m_41777_();
        held.m_41764_(0);
        player.m_8061_(slot, equipped);
        return InteractionResultHolder.m_19092_(returned, level.f_46443_);
    }
}
