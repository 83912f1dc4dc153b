/*
 * Menu for the basin screen on both sides. The server builds it over the live BasinBlockEntity and
 * its ContainerData. The client builds it over a SimpleContainer with one extra slot for the
 * result and four data values filled by sync. Menu slots are added in a fixed order: the ring of
 * basin slots, then the result slot, then 27 inventory slots and 9 hotbar slots, and shift-click
 * moves depend on that order. Button clicks reach the server menu, which either starts a craft or
 * fills the basin from a recipe.
 */
package com.dravoro.metromanlives.assembler;

import java.util.List;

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
 * Container for the Assembly Basin.
 *
 * <p>Layout in the screen's coordinate space:
 * <pre>
 *   basin slot i at (CX + RING·cos(A+i·40°) − 8, CY + RING·sin(A+i·40°) − 8)
 *   result orb at (CX−8, CY−8); 3-row + hotbar inventory at (INV_X, INV_Y)
 * </pre>
 * The ring angle is {@code -90° + i·40°}, so slot 0 sits at the top.
 */
public class BasinMenu extends AbstractContainerMenu {
    /** Screen-space constants — the screen must agree (it draws, this places). */
    public static final int WIDTH = 264;
    public static final int HEIGHT = 228;
    /**
     * The ring centre also places the result slot, so the result sits in the middle of the ring.
     */
    public static final int CX = 176;   // ring centre
    public static final int CY = 64;
    public static final int RING = 40;  // slot-centre radius
    public static final int INV_X = 96; // player inventory origin
    public static final int INV_Y = 146;

    /**
     * Button 0 asks the block entity to try starting a craft.
     */
    public static final int BUTTON_ASSEMBLE = 0;
    /** Button id 100+i fills the basin from recipe i in sorted order. */
    public static final int BUTTON_FILL = 100;

    private final Container container;
    private final ContainerData data;
    /**
     * Null on the client, which makes every button click there return false.
     */
    @Nullable
    private final BasinBlockEntity basin;

    /** Client-side menu with placeholder storage. */
    public BasinMenu(int id, Inventory inv) {
        // SLOTS + 1 covers the ring slots plus the result slot.
        this(id, inv, new SimpleContainer(BasinBlockEntity.SLOTS + 1), new SimpleContainerData(4), null);
    }

    /** Server-side menu over the live block entity (it doubles as the Container). */
    public BasinMenu(int id, Inventory inv, BasinBlockEntity basin, ContainerData data) {
        // The block entity serves as both the container and the basin handle.
        this(id, inv, basin, data, basin);
    }

    private BasinMenu(int id, Inventory inv, Container container, ContainerData data,
                      @Nullable BasinBlockEntity basin) {
        super(ModAssembler.BASIN_MENU.get(), id);
        this.container = container;
        this.data = data;
        this.basin = basin;

        for (int i = 0; i < BasinBlockEntity.SLOTS; i++) {
            int[] p = slotPos(i);
            m_38897_(new Slot(container, i, p[0], p[1]) {
                // While a craft runs, ring slots refuse both placing and taking, so the
                // ingredients can't change mid-craft.
                @Override public boolean m_5857_(ItemStack stack) { return !running(); }
                @Override public boolean m_8010_(Player player) { return !running(); }
                // Any change in a ring slot marks the block entity for syncing. On the client the
                // container is a SimpleContainer, so nothing is marked.
                @Override public void m_6654_() {
                    super.m_6654_();
                    if (container instanceof BasinBlockEntity be) be.markForSync();
                }
            });
        }
        // The result slot only hands items out; nothing can be placed into it.
        m_38897_(new Slot(container, BasinBlockEntity.RESULT, CX - 8, CY - 8) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Inventory indices 9 to 35 are the three main rows, spaced 18 pixels apart.
                m_38897_(new Slot(inv, c + r * 9 + 9, INV_X + c * 18, INV_Y + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            // Hotbar slots 0 to 8 sit 58 pixels below the origin, which leaves a 4-pixel gap under
            // the three 18-pixel rows.
            m_38897_(new Slot(inv, c, INV_X + c * 18, INV_Y + 58));
        }

        // Registers the four values so that progress, total, running and formed reach the client
        // menu.
        m_38884_(data);
    }

    public static int[] slotPos(int i) {
        // Example: i = 0 gives −90°, so the slot centre is (176, 24) and its corner is (168, 16).
        // i = 2 gives −10°, a centre near (215.4, 57.1), which is rounded and then shifted to
        // (207, 49). The −8 turns a centre into the top-left corner of a 16-pixel slot.
        double a = Math.toRadians(-90 + i * 40);
        return new int[]{(int) Math.round(CX + Math.cos(a) * RING) - 8,
                         (int) Math.round(CY + Math.sin(a) * RING) - 8};
    }

    public int progress() { return data.m_6413_(0); }
    public int total() { return data.m_6413_(1); }
    /**
     * Data index 2 is read as running only when it equals 1, and index 3 as formed only when it
     * equals 1; any other value reads false.
     */
    public boolean running() { return data.m_6413_(2) == 1; }
    public boolean formed() { return data.m_6413_(3) == 1; }
    public boolean hasResult() { return !m_38853_(BasinBlockEntity.RESULT).m_7993_().m_41619_(); }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (basin == null) return false;
        if (id == BUTTON_ASSEMBLE) {
            basin.tryStart(player);
            return true;
        }
        if (id >= BUTTON_FILL) {
            // The sorted recipe list is rebuilt here on the server, so n picks the intended recipe
            // only if the screen sorts the same way. An n past the end falls through to false.
            List<AssemblingRecipe> recipes = BasinBlockEntity.sortedRecipes(player.m_9236_().m_7465_());
            int n = id - BUTTON_FILL;
            if (n < recipes.size()) {
                basin.autoFill(player, recipes.get(n));
                this.m_38946_(); // push the new stacks to the client screen
                return true;
            }
        }
        return false;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Menu slots 0 through SLOTS are the basin side (the ring plus the result); every slot
        // after them belongs to the player.
        int basinSlots = BasinBlockEntity.SLOTS + 1;
        if (index < basinSlots) {
            // While a craft runs, only the result slot may be shift-clicked out.
            if (running() && index != BasinBlockEntity.RESULT) return ItemStack.f_41583_;
            // Basin items move into the player's slots, filling from the last slot backwards.
            if (!m_38903_(stack, basinSlots, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else {
            // Inventory items move only into ring slots, never into the result slot, and not at
            // all while running.
            if (running() || !m_38903_(stack, 0, BasinBlockEntity.SLOTS, false)) return ItemStack.f_41583_;
        }
        // An emptied source slot is set to empty. Otherwise it is marked changed, which for ring
        // slots also triggers the basin sync.
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        // Returning the copy of the original stack, rather than empty, reports that something
        // moved.
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The container decides validity: the block entity on the server, the placeholder on the
        // client.
        return container.m_6542_(player);
    }
}
