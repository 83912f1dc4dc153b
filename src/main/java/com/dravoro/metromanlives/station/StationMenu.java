/*
 * Builds the station menu on both sides. The server constructor wraps the block entity, which
 * serves as both container and station. The client constructor reads only the block position from
 * the buffer and fills in its slots and values from sync. Slots 0–2 belong to the station,
 * followed by 27 main-inventory slots and then 9 hotbar slots, and shift-click depends on that
 * order. Buttons act only where a station is present, and changes are broadcast afterwards.
 */
package com.dravoro.metromanlives.station;

import com.dravoro.metromanlives.mech.MechUpgrades;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Menu of the mech station: fuel, cell and output slots plus the player's inventory, and the
 * synced station state. Buttons swap the battery, cancel the job, roll out the mech or start
 * a station recipe (by its index in {@link StationRecipe#sorted}, offset by {@link #BUTTON_START}).
 */
public class StationMenu extends AbstractContainerMenu {
    public static final int WIDTH = 330;
    public static final int HEIGHT = 252;
    public static final int FUEL_X = 10;
    public static final int CELL_X = 42;
    public static final int OUT_X = 100;
    public static final int SLOT_Y = 162;
    public static final int INV_X = 150;
    public static final int INV_Y = 172;
    public static final int HOTBAR_Y = 230;


    public static final int BUTTON_SWAP = 0;
    public static final int BUTTON_CANCEL = 1;
    public static final int BUTTON_ROLL_OUT = 2;

    public static final int BUTTON_START = 100;

    private final Container container;
    private final ContainerData data;
    @Nullable
    private final MechStationBlockEntity station;
    public final BlockPos pos;

    public StationMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // On the client the station is null, so every button press is refused here; the 21 data
        // values start at zero until synced.
        this(id, inv, new SimpleContainer(3), new SimpleContainerData(21), null, buf.m_130135_());
    }

    public StationMenu(int id, Inventory inv, MechStationBlockEntity station, ContainerData data) {
        this(id, inv, station, data, station, station.m_58899_());
    }

    private StationMenu(int id, Inventory inv, Container container, ContainerData data, @Nullable MechStationBlockEntity station, BlockPos pos) {
        super(ModStation.STATION_MENU.get(), id);
        this.container = container;
        this.data = data;
        this.station = station;
        this.pos = pos;

        // Only stacks that isFuel approves can be placed here.
        m_38897_(new Slot(container, 0, FUEL_X, SLOT_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return MechStationBlockEntity.isFuel(stack);
            }
        });
        // Capped at one cell, so a whole stack can never be dropped in.
        m_38897_(new Slot(container, 1, CELL_X, SLOT_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof MechCellItem;
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });
        // Rejects all placement; items can only be taken out.
        m_38897_(new Slot(container, 2, OUT_X, SLOT_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });

        // Player slots 9–35 go in rows 18 pixels apart, so r=1, c=2 is slot 20, drawn at x=186,
        // y=190.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                m_38897_(new Slot(inv, c + r * 9 + 9, INV_X + c * 18, INV_Y + r * 18));
        // Hotbar slots 0–8 come after the main rows, so the hotbar ends the slot list.
        for (int c = 0; c < 9; c++)
            m_38897_(new Slot(inv, c, INV_X + c * 18, HOTBAR_Y));

        // Registers the data values for syncing; the getters below read them through u16.
        m_38884_(data);
    }

    // ----- synced values -----
    private int u16(int i) {
        // Masking keeps each half in 0..65535 even when it arrives sign-extended, so halves
        // recombine correctly.
        return data.m_6413_(i) & 0xFFFF;
    }

    public int energy() {
        // The low half is at 0 and the high half at 1, so 0x86A0 and 1 give 100000.
        return u16(0) | (u16(1) << 16);
    }

    public int burn() {
        return u16(2);
    }

    public int burnTotal() {
        return u16(3);
    }

    public int jobIndex() {
        // The index is stored plus one, so a raw 0 reads as no job.
        return u16(4) - 1;
    } // -1 = no job

    public int jobProgress() {
        return u16(5);
    }

    public int jobTotal() {
        return u16(6);
    }

    public int jobState() {
        return u16(7);
    }

    public int mechKind() {
        return u16(8);
    }

    public int mechEntityId() {
        // Two halves as with energy, plus the same one offset, so a raw 0 means no entity.
        return (u16(9) | (u16(10) << 16)) - 1;
    } // -1 = none

    public float health() {
        // Stored in tenths, so 205 reads as 20.5.
        return u16(11) / 10f;
    }

    public float maxHealth() {
        return u16(12) / 10f;
    }

    public int charge() {
        return u16(13) | (u16(14) << 16);
    }

    public int maxCharge() {
        return u16(15) | (u16(16) << 16);
    }

    public MechUpgrades upgrades() {
        // Bits 0–1, 2–3 and 4–5 are fields, bits 6–7 are flags, and bits 8–11 and 12–15 are
        // fields. For example, 0x1245 yields movement 1 with SLAM, (v>>2)&3 = 1, (v>>4)&3 = 0, 2
        // and 1.
        int v = u16(17);
        int movement = (v & 3)
                | ((v & 0x40) != 0 ? MechUpgrades.SLAM : 0)
                | ((v & 0x80) != 0 ? MechUpgrades.GRIP : 0);
        return new MechUpgrades((v >> 2) & 3, movement, (v >> 8) & 15, (v >> 12) & 15, (v >> 4) & 3);
    }

    public int droneState() {
        return u16(18);
    }

    public int flags() {
        return u16(19);
    }

    public int bay() {
        return u16(20) - 1;
    } // -1 = none

    @Override
    public boolean m_6366_(Player player, int id) {
        if (station == null)
            return false;
        Component problem = null;
        if (id == BUTTON_SWAP) {
            problem = station.swapBattery();
        } else if (id == BUTTON_CANCEL) {
            station.cancel(player);
        } else if (id == BUTTON_ROLL_OUT) {
            problem = station.callMech();
            // A message that already carries its own style is shown unchanged.
            if (problem != null && problem.m_7383_().m_131135_() != null) {
                player.m_5661_(problem, true);
                problem = null;
            }
        } else if (id >= BUTTON_START) {
            // Button 100 picks the first recipe in sorted order, and an id past the list's end is
            // refused.
            List<StationRecipe> list = StationRecipe.sorted(player.m_9236_().m_7465_());
            int n = id - BUTTON_START;
            if (n >= list.size())
                return false;
            problem = station.start(player, list.get(n));
        } else
            return false;
        // Any remaining problem is sent as a copy recolored red, leaving the returned component
        // untouched.
        if (problem != null)
            player.m_5661_(problem.m_6881_().m_130940_(ChatFormatting.RED), true);
        // Pushes the changed slots and data to clients at once, so the result shows without
        // waiting.
        m_38946_();
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_())
            return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // The station's own slots come first (0–2), and everything after them belongs to the
        // player.
        int own = 3;
        if (index < own) {
            // From the station, items move to the player slots, filled from the end of the list.
            if (!m_38903_(stack, own, f_38839_.size(), true))
                return ItemStack.f_41583_;
        } else if (stack.m_41720_() instanceof MechCellItem) {
            if (!m_38903_(stack, 1, 2, false))
                return ItemStack.f_41583_;
        } else if (MechStationBlockEntity.isFuel(stack)) {
            if (!m_38903_(stack, 0, 1, false))
                return ItemStack.f_41583_;
        } else
            return ItemStack.f_41583_;
        // An emptied source slot is cleared, otherwise it is marked changed; the copy of the
        // original stack is returned.
        if (stack.m_41619_())
            slot.m_269060_(ItemStack.f_41583_);
        else
            slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }
}
