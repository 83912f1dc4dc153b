// Stand-in for Minecraft 1.20.1's AbstractContainerMenu (host): only the members this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int f_38840_;
    @Nullable
    private final MenuType<?> menuType;
    private final NonNullList<ItemStack> lastSlots = NonNullList.m_122779_();
    private final List<ContainerData> dataSets = new ArrayList<>();
    private final List<int[]> lastData = new ArrayList<>();
    private final List<ContainerListener> containerListeners = new ArrayList<>();

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    protected void m_38884_(ContainerData data) {
        dataSets.add(data);
        int[] last = new int[data.m_6499_()];
        for (int i = 0; i < last.length; i++) last[i] = data.m_6413_(i);
        lastData.add(last);
    }

    public void m_38893_(ContainerListener listener) {
        if (!containerListeners.contains(listener)) {
            containerListeners.add(listener);
            m_38946_();
        }
    }

    public void m_38943_(ContainerListener listener) {
        containerListeners.remove(listener);
    }

    public NonNullList<ItemStack> m_38927_() {
        NonNullList<ItemStack> out = NonNullList.m_122779_();
        for (Slot slot : f_38839_) out.add(slot.m_7993_());
        return out;
    }

    public void m_38946_() {
        send(false);
    }

    /** Sends the whole content to the listeners, as when the menu opens; after it only changes go out. */
    public void m_150429_() {
        send(true);
    }

    /**
     * Reaches only the registered listeners; unlike Minecraft, no remote synchronizer is sent
     * slot, carried-item or data updates.
     */
    private void send(boolean all) {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (all || !ItemStack.m_41728_(lastSlots.get(i), now)) {
                ItemStack copy = now.m_41777_();
                lastSlots.set(i, copy);
                for (ContainerListener l : containerListeners) l.m_7934_(this, i, copy);
            }
        }
        int index = 0;
        for (int d = 0; d < dataSets.size(); d++) {
            ContainerData data = dataSets.get(d);
            int[] last = lastData.get(d);
            for (int i = 0; i < last.length; i++, index++) {
                int value = data.m_6413_(i);
                if (all || value != last[i]) {
                    last[i] = value;
                    for (ContainerListener l : containerListeners) l.m_142153_(this, index, value);
                }
            }
        }
    }

    public void m_7511_(int index, int value) {
        int offset = index;
        for (ContainerData data : dataSets) {
            if (offset < data.m_6499_()) {
                data.m_8050_(offset, value);
                return;
            }
            offset -= data.m_6499_();
        }
    }

    public boolean m_6366_(Player player, int id) {
        return false;
    }

    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    /**
     * Empty, unlike Minecraft, where closing the menu returns or drops a server player's carried
     * stack.
     */
    public void m_6877_(Player player) {
    }

    public void m_6199_(Container container) {
        m_38946_();
    }

    /**
     * The state id is ignored here, while Minecraft records it as the menu's state id.
     */
    public void m_182406_(int slot, int stateId, ItemStack stack) {
        m_38853_(slot).m_5852_(stack);
    }

    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.m_41753_()) {
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = f_38839_.get(i);
                ItemStack there = slot.m_7993_();
                if (!there.m_41619_() && ItemStack.m_150942_(stack, there)) {
                    int total = there.m_41613_() + stack.m_41613_();
                    int max = slot.m_5866_(there);
                    if (total <= max) {
                        stack.m_41764_(0);
                        there.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (there.m_41613_() < max) {
                        stack.m_41774_(max - there.m_41613_());
                        there.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int max = slot.m_5866_(stack);
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
