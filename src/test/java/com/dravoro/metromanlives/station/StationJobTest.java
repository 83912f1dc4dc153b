/*
 * Checks the station's work orders through its menu the way a player would. open() right-clicks
 * the station, start() presses the button at the recipe's position in StationRecipe.sorted, and
 * server ticks run the job. Parts leave the player's inventory when an order starts and come back
 * on cancel, and results land in the OUTPUT slot. Energy goes straight into the buffer through
 * StationTest.feed, and a job draws 100 FE per tick, so a 200-tick build costs 20,000. The battery
 * swap, cell charging and the slots each side exposes are covered too.
 */
package com.dravoro.metromanlives.station;

import static org.junit.jupiter.api.Assertions.*;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.mech.FoldedMechBlockEntity;
import com.dravoro.metromanlives.mech.MechUpgrades;
import com.dravoro.metromanlives.mech.ModMech;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** Station work orders, cancelling, the battery swap and cells. */
class StationJobTest {

    private static Item vanilla(String id) {
        // Looks up an item in the item registry by its vanilla id, for the items these tests name
        // by string.
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", id));
    }

    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(item)) n += p.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    /** Right-clicks the station open, with an empty last hotbar slot in hand, and returns its menu. */
    private static StationMenu open(ServerPlayer p, BlockPos at) {
        p.m_150109_().f_35977_ = 8;
        Play.useOn(p, ItemStack.f_41583_, at, Direction.NORTH);
        // The cast holds only if the click opened the station's menu; with any other menu open it
        // throws ClassCastException.
        return (StationMenu) p.f_36096_;
    }

    /** Clicks the work-order button of the recipe with this id, as the screen's START does. */
    private static void start(ServerPlayer p, StationMenu menu, String recipe) {
        // The button id is BUTTON_START plus the recipe's index in the sorted list, so this
        // ordering must match the menu's; an unknown id fails the test.
        List<StationRecipe> all = StationRecipe.sorted(Play.level().m_7465_());
        for (int i = 0; i < all.size(); i++)
            if (all.get(i).m_6423_().m_135815_().equals(recipe)) {
                menu.m_6366_(p, StationMenu.BUTTON_START + i);
                return;
            }
        fail("no recipe " + recipe);
    }

    private static void give(ServerPlayer p, Item item, int n) {
        p.m_150109_().m_36054_(new ItemStack(item, n));
    }

    // ---- work orders ----

    @Test
    void aBuildOrderTakesThePartsAndDeliversACoreWhenDone() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        MechStationBlockEntity be = StationTest.station(at);
        StationTest.feed(be, 40_000);
        give(p, vanilla("copper_block"), 16);
        give(p, ModStation.COPPER_CELL.get(), 1);
        give(p, Items.f_42153_, 2);
        StationMenu menu = open(p, at);
        start(p, menu, "copper_mech_core");
        // The order takes all 16 blocks, the one copper cell and the other two items the moment it
        // starts.
        assertEquals(0, count(p, vanilla("copper_block")), "the parts are taken at the start");
        assertEquals(0, count(p, ModStation.COPPER_CELL.get()));
        assertEquals(MechStationBlockEntity.STATE_RUNNING, menu.jobState());
        // After 199 ticks the output is still empty, and the 200th tick finishes the build.
        Play.tick(199);
        assertTrue(be.m_8020_(MechStationBlockEntity.OUTPUT).m_41619_());
        Play.tick(1);
        ItemStack out = be.m_8020_(MechStationBlockEntity.OUTPUT);
        assertTrue(out.m_150930_(ModMech.MECH_CORE.get()));
        assertEquals(MechUpgrades.BASE, MechUpgrades.load(out.m_41783_(), null), "a built core carries base upgrades");
        // A jobIndex of -1 means no job is left, and 20,000 FE spent matches 200 ticks at 100 FE
        // each.
        assertEquals(-1, menu.jobIndex());
        assertEquals(40_000 - 20_000, be.energy.getEnergyStored());
    }

    @Test
    void anUpgradeOrderFitsTheModuleToTheDockedMech() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        MechStationBlockEntity be = StationTest.station(at);
        StationTest.feed(be, 40_000);
        FoldedMechBlockEntity mech = StationTest.foldedInFront(p, be, 500f, 6000, MechUpgrades.BASE);
        // Ten ticks let the station pick up the mech docked in front before the order; without a
        // mech, leap is refused.
        Play.tick(10);
        give(p, vanilla("piston"), 4);
        give(p, vanilla("slime_ball"), 4);
        // Four of each part fit the leap module within 200 ticks.
        start(p, open(p, at), "upgrade_leap");
        Play.tick(200);
        assertTrue(mech.getUpgrades().has(MechUpgrades.LEAP));
    }

    @Test
    void replacingAnArmHandsTheOldOneBack() {
        ServerPlayer p = Play.player();
        // In creative mode, with no parts given, the job runs in a quarter of its time, 50 ticks:
        // at 49 the right arm is still the duster, and at 50 it is the cannon.
        p.f_8941_.m_143473_(GameType.CREATIVE);
        BlockPos at = StationTest.placeStation(p);
        MechStationBlockEntity be = StationTest.station(at);
        FoldedMechBlockEntity mech = StationTest.foldedInFront(p, be, 500f, 6000,
                new MechUpgrades(0, 0, MechUpgrades.ARM_DUSTER, MechUpgrades.ARM_LAZER, MechUpgrades.POD_NONE));
        Play.tick(10);
        start(p, open(p, at), "upgrade_cannon");
        Play.tick(49);
        assertEquals(MechUpgrades.ARM_DUSTER, mech.getUpgrades().rightArm, "creative: a quarter of the time");
        Play.tick(1);
        assertEquals(MechUpgrades.ARM_CANNON, mech.getUpgrades().rightArm);
        // Only the right arm changes, and the removed duster arm comes out in OUTPUT.
        assertEquals(MechUpgrades.ARM_LAZER, mech.getUpgrades().leftArm);
        ItemStack back = be.m_8020_(MechStationBlockEntity.OUTPUT);
        assertEquals("mech_duster_arm", BuiltInRegistries.f_257033_.m_7981_(back.m_41720_()).m_135815_());
    }

    @Test
    void ordersAreRefusedWithAReason() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        MechStationBlockEntity be = StationTest.station(at);
        // Missing parts leave every block in place, leap with nothing docked asks for parking, and
        // leap on a mech that already has LEAP is refused.
        StationMenu menu = open(p, at);
        give(p, vanilla("copper_block"), 16);
        start(p, menu, "copper_mech_core");
        assertTrue(Play.said(p).endsWith("You're missing parts (they come out of your inventory)."));
        assertEquals(16, count(p, vanilla("copper_block")), "nothing is taken");
        start(p, menu, "upgrade_leap");
        assertTrue(Play.said(p).endsWith("Park the mech on the tracks in front of the garage and climb out."));

        StationTest.foldedInFront(p, be, 500f, 6000, new MechUpgrades(0, MechUpgrades.LEAP));
        Play.tick(10);
        start(p, menu, "upgrade_leap");
        assertTrue(Play.said(p).endsWith("That module is already fitted."));
        Play.tick(1);

        // A second station and player keep the busy and output checks apart from the first
        // station's state.
        ServerPlayer q = Play.player();
        BlockPos at2 = StationTest.placeStation(q);
        MechStationBlockEntity be2 = StationTest.station(at2);
        StationTest.foldedInFront(q, be2, 500f, 6000, MechUpgrades.BASE);
        Play.tick(10);
        StationMenu menu2 = open(q, at2);
        start(q, menu2, "upgrade_flight");
        assertTrue(Play.said(q).endsWith("Fit Leap Boosters first."));
        give(q, ModStation.COPPER_CELL.get(), 1);
        give(q, vanilla("piston"), 4);
        give(q, vanilla("slime_ball"), 4);
        // Leap starts with the parts just given, so the duster order that follows finds the
        // station busy, and a button past the recipe list returns false.
        start(q, menu2, "upgrade_leap");
        start(q, menu2, "upgrade_duster");
        assertTrue(Play.said(q).endsWith("The station is already busy."));
        assertFalse(menu2.m_6366_(q, StationMenu.BUTTON_START + 99), "no such order");
        be2.m_6836_(MechStationBlockEntity.OUTPUT, new ItemStack(Items.f_42416_));
        // Filling OUTPUT and then cancelling the leap job leaves the station free but its output
        // blocked, so the core order is refused for that reason.
        menu2.m_6366_(q, StationMenu.BUTTON_CANCEL);
        give(q, vanilla("copper_block"), 16);
        give(q, Items.f_42153_, 2);
        start(q, menu2, "copper_mech_core");
        assertTrue(Play.said(q).endsWith("Empty the output slot first."));
    }

    @Test
    void aJobWaitsForPower() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        MechStationBlockEntity be = StationTest.station(at);
        StationTest.feed(be, 5_000); // 50 ticks at 100 FE a tick
        give(p, vanilla("copper_block"), 16);
        give(p, ModStation.COPPER_CELL.get(), 1);
        give(p, Items.f_42153_, 2);
        StationMenu menu = open(p, at);
        start(p, menu, "copper_mech_core");
        // With 5000 FE the job stalls at progress 50 and reports no power by tick 60; one fuel
        // item in FUEL resumes it within 10 ticks, and progress moves past 50.
        Play.tick(60);
        assertEquals(50, menu.jobProgress());
        assertEquals(MechStationBlockEntity.STATE_NO_POWER, menu.jobState());
        be.m_6836_(MechStationBlockEntity.FUEL, new ItemStack(Items.f_42153_, 1));
        Play.tick(10);
        assertEquals(MechStationBlockEntity.STATE_RUNNING, menu.jobState());
        assertTrue(menu.jobProgress() > 50);
    }

    // ---- cancelling and the battery swap ----

    @Test
    void cancellingHandsThePartsBack() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        StationTest.feed(StationTest.station(at), 40_000);
        give(p, vanilla("copper_block"), 16);
        give(p, ModStation.COPPER_CELL.get(), 1);
        give(p, Items.f_42153_, 2);
        StationMenu menu = open(p, at);
        start(p, menu, "copper_mech_core");
        Play.tick(20);
        // Cancelling 20 ticks in returns every part in full and clears jobIndex to -1.
        menu.m_6366_(p, StationMenu.BUTTON_CANCEL);
        assertEquals(16, count(p, vanilla("copper_block")));
        assertEquals(1, count(p, ModStation.COPPER_CELL.get()));
        assertEquals(2, count(p, Items.f_42153_));
        assertEquals(-1, menu.jobIndex());
    }

    @Test
    void swappingTradesTheSlotCellForTheMechsBattery() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        MechStationBlockEntity be = StationTest.station(at);
        FoldedMechBlockEntity mech = StationTest.foldedInFront(p, be, 500f, 3000, MechUpgrades.BASE);
        // The mech holds 3000 charge and the slot cell 9000; the swap gives the mech 9000 and
        // battery 1, and returns its old battery as a copper cell holding 3000.
        be.m_6836_(MechStationBlockEntity.CELL, MechCellItem.of(1, 9000));
        Play.tick(10);
        open(p, at).m_6366_(p, StationMenu.BUTTON_SWAP);
        assertEquals(1, mech.getUpgrades().battery);
        assertEquals(9000, mech.getCharge());
        ItemStack old = be.m_8020_(MechStationBlockEntity.CELL);
        assertTrue(old.m_150930_(ModStation.COPPER_CELL.get()));
        assertEquals(3000, MechCellItem.charge(old));
    }

    @Test
    void theSwapNeedsAMechAndACell() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        MechStationBlockEntity be = StationTest.station(at);
        StationMenu menu = open(p, at);
        // This swap has nothing docked; the next has a mech but an empty CELL slot, and each
        // refusal names what is missing.
        menu.m_6366_(p, StationMenu.BUTTON_SWAP);
        assertTrue(Play.said(p).endsWith("No mech parked at the station."));
        StationTest.foldedInFront(p, be, 500f, 3000, MechUpgrades.BASE);
        Play.tick(10);
        menu.m_6366_(p, StationMenu.BUTTON_SWAP);
        assertTrue(Play.said(p).endsWith("Put a battery cell in the battery slot."));
    }

    // ---- cells and hoppers ----

    @Test
    void aCellInTheSlotIsChargedFromTheBuffer() {
        ServerPlayer p = Play.player();
        MechStationBlockEntity be = StationTest.station(StationTest.placeStation(p));
        StationTest.feed(be, 100_000);
        ItemStack cell = MechCellItem.of(2, 1000);
        be.m_6836_(MechStationBlockEntity.CELL, cell);
        Play.tick(10);
        // Ten ticks add 10 × CHARGE_RATE to the cell and take CHARGE_RATE × FE_PER_CHARGE per tick
        // from the buffer; the tooltip reading 1400 ties CHARGE_RATE to 40.
        assertEquals(1000 + 10 * MechStationBlockEntity.CHARGE_RATE, MechCellItem.charge(cell));
        assertEquals(100_000 - 10 * MechStationBlockEntity.CHARGE_RATE * MechStationBlockEntity.FE_PER_CHARGE,
                be.energy.getEnergyStored());
        List<Component> lines = new ArrayList<>();
        cell.m_41720_().m_7373_(cell, Play.level(), lines, TooltipFlag.f_256752_);
        assertTrue(lines.stream().anyMatch(l -> l.getString().equals("Charge: 1400 / 24000")));
        // A new super cell stack with no stored charge reads full at 24000.
        assertEquals(24000, MechCellItem.charge(new ItemStack(ModStation.SUPER_CELL.get())), "a fresh cell is full");
    }

    @Test
    void hoppersFeedFuelFromAboveAndTakeResultsFromBelow() {
        ServerPlayer p = Play.player();
        MechStationBlockEntity be = StationTest.station(StationTest.placeStation(p));
        // The bottom side exposes only OUTPUT, while the top and east sides expose only FUEL. From
        // above, FUEL accepts fuel but rejects other items, and CELL takes nothing. From below,
        // only OUTPUT gives items up.
        assertArrayEquals(new int[]{MechStationBlockEntity.OUTPUT}, be.m_7071_(Direction.DOWN));
        assertArrayEquals(new int[]{MechStationBlockEntity.FUEL}, be.m_7071_(Direction.UP));
        assertArrayEquals(new int[]{MechStationBlockEntity.FUEL}, be.m_7071_(Direction.EAST));
        assertTrue(be.m_7155_(MechStationBlockEntity.FUEL, new ItemStack(Items.f_42451_), Direction.UP));
        assertFalse(be.m_7155_(MechStationBlockEntity.FUEL, new ItemStack(Items.f_42416_), Direction.UP), "not fuel");
        assertFalse(be.m_7155_(MechStationBlockEntity.CELL, new ItemStack(ModStation.COPPER_CELL.get()), Direction.UP));
        assertTrue(be.m_7157_(MechStationBlockEntity.OUTPUT, new ItemStack(Items.f_42416_), Direction.DOWN));
        assertFalse(be.m_7157_(MechStationBlockEntity.FUEL, new ItemStack(Items.f_42451_), Direction.DOWN));
    }
}
