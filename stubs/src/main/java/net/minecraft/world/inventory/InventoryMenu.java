// Stand-in for Minecraft 1.20.1's InventoryMenu (host): only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");

    public final boolean f_39702_;
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.f_39702_ = active;
        this.owner = owner;
        SimpleContainer result = new SimpleContainer(1);
        SimpleContainer craft = new SimpleContainer(4);
        m_38897_(new Slot(result, 0, 154, 28) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                m_38897_(new Slot(craft, j + i * 2, 98 + j * 18, 18 + i * 18));
        // Armour slots take any item and count; Minecraft's accept only fitting armour, one at a
        // time.
        for (int k = 0; k < 4; k++)
            m_38897_(new Slot(inventory, 39 - k, 8, 8 + k * 18));
        for (int l = 0; l < 3; l++)
            for (int j = 0; j < 9; j++)
                m_38897_(new Slot(inventory, j + (l + 1) * 9, 8 + j * 18, 84 + l * 18));
        for (int i = 0; i < 9; i++)
            m_38897_(new Slot(inventory, i, 8 + i * 18, 142));
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        boolean moved;
        // Unlike Minecraft, armour never goes to its own slot and result-slot items fill from
        // index 9, not the hotbar end.
        if (index < 9 || index == 45) {
            moved = m_38903_(stack, 9, 45, false);
        } else if (index < 36) {
            moved = m_38903_(stack, 36, 45, false);
        } else {
            moved = m_38903_(stack, 9, 36, false);
        }
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
