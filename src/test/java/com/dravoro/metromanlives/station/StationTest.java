/*
 * Checks the Mech Station on the server: placing it raises a garage of GARAGE_PART blocks behind
 * its core, using the core or any part opens one StationMenu, energy arrives from a cable, burnt
 * fuel or lightning, and a mech in front of it docks to be charged and repaired. The static
 * helpers placeStation, station and feed are also called from StationScreenTest, so the positions
 * and amounts they use are shared with it. Each test takes a fresh player from Play and places its
 * station relative to that player. parts counts the garage blocks in a box around a core to show
 * how much of the garage stands.
 */
package com.dravoro.metromanlives.station;

import static org.junit.jupiter.api.Assertions.*;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.FoldedMechBlockEntity;
import com.dravoro.metromanlives.mech.MechUpgrades;
import com.dravoro.metromanlives.mech.ModMech;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;

/** Placing, opening and powering the Mech Station, and its dock. */
class StationTest {

    /** The player, looking south, places a station 3 blocks ahead; the garage runs on south. */
    static BlockPos placeStation(ServerPlayer p) {
        // Yaw 0 turns the player south, the way the garage must extend; the core then faces north,
        // back at the player, as the first placing test checks.
        p.m_146922_(0f);
        // The floor block is three blocks south of the one under the player's feet, and the item
        // is used on its top face, so the core lands one block up.
        BlockPos floor = p.m_20183_().m_7495_().m_7918_(0, 0, 3);
        Play.useOn(p, new ItemStack(ModStation.STATION_ITEM.get()), floor, Direction.UP);
        p.m_6021_(p.m_20185_() + 4, 64, p.m_20189_()); // out of the yard
        return floor.m_7494_();
    }

    /**
     * The cast needs a MechStationBlockEntity at that position; any other block entity there
     * throws.
     */
    static MechStationBlockEntity station(BlockPos at) {
        return (MechStationBlockEntity) Play.level().m_7702_(at);
    }

    /** Feeds the station from a cable, 20000 FE at a time. */
    static void feed(MechStationBlockEntity be, int fe) {
        // Energy goes in through the capability on the top face. What receiveEnergy accepts is
        // never checked, so FE the buffer cannot take is dropped without error.
        IEnergyStorage cable = be.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElse(null);
        // Each round offers at most MAX_INPUT: if MAX_INPUT is 20000, feeding 40000 takes two
        // calls of 20000, and 50000 takes two of 20000 and one of 10000.
        for (int left = fe; left > 0; left -= MechStationBlockEntity.MAX_INPUT)
            cable.receiveEnergy(Math.min(left, MechStationBlockEntity.MAX_INPUT), false);
    }

    private static int parts(BlockPos core) {
        int n = 0;
        // The box runs from offset (-3, -1, -2) to (3, 6, 7) from the core, one block or more past
        // the 5 by 5 by 5 garage on every side, so stray parts next to it are counted too.
        for (BlockPos q : BlockPos.m_121940_(core.m_7918_(-3, -1, -2), core.m_7918_(3, 6, 7)))
            if (Play.level().m_8055_(q).m_60713_(ModStation.GARAGE_PART.get())) n++;
        return n;
    }

    // ---- placing ----

    @Test
    void placingTheStationBuildsAFiveByFiveGarageAwayFromThePlayer() {
        ServerPlayer p = Play.player();
        BlockPos at = placeStation(p);
        BlockState core = Play.level().m_8055_(at);
        assertTrue(core.m_60713_(ModStation.STATION.get()));
        assertTrue(core.m_61143_(MechStationBlock.GARAGE));
        assertEquals(Direction.NORTH, core.m_61143_(MechStationBlock.FACING), "faces the player");
        // A 5 by 5 by 5 garage holds 125 blocks; the core is one of them and is not a GARAGE_PART,
        // which leaves 124.
        assertEquals(124, parts(at));
        BlockState back = Play.level().m_8055_(at.m_7918_(2, 4, 4));
        assertTrue(back.m_60713_(ModStation.GARAGE_PART.get()), "the far top corner, 4 blocks back");
        // (2, 4, 4) from the core is the far top corner, and corePos must lead from that part back
        // to the core.
        assertEquals(at, GaragePartBlock.corePos(at.m_7918_(2, 4, 4), back));
        // The block north of the core, on the player's side, stays air, so the garage extends only
        // away from the player.
        assertTrue(Play.level().m_8055_(at.m_7918_(0, 0, -1)).m_60795_(), "nothing on the player's side");
    }

    @Test
    void theGarageNeedsRoomAndComesDownAsOne() {
        ServerPlayer p = Play.player();
        p.m_146922_(0f);
        BlockPos floor = p.m_20183_().m_7495_().m_7918_(0, 0, 3);
        // Measured from the core at floor plus one, this block sits at (-2, 4, 4), a top corner of
        // the garage space, so a single blocked block is enough to refuse the placement.
        Play.level().m_7731_(floor.m_7918_(-2, 5, 4), Blocks.f_50069_.m_49966_(), 3);
        Play.useOn(p, new ItemStack(ModStation.STATION_ITEM.get()), floor, Direction.UP);
        assertTrue(Play.level().m_8055_(floor.m_7494_()).m_60795_());
        assertTrue(Play.said(p).contains("it needs a clear space 5 wide, 5 deep and 5 tall"), Play.said(p));
        assertFalse(p.m_21205_().m_41619_(), "the station is kept");

        // The blocking block is replaced before the station is placed again at the same floor.
        Play.level().m_7731_(floor.m_7918_(-2, 5, 4), Blocks.f_50016_.m_49966_(), 3);
        BlockPos at = placeStation(p);
        p.f_8941_.m_9280_(at.m_7918_(1, 2, 3)); // breaking any part
        // Breaking one part at (1, 2, 3) must remove the core and every part, so parts finds none
        // left.
        assertTrue(Play.level().m_8055_(at).m_60795_(), "takes the core down");
        assertEquals(0, parts(at));
    }

    // ---- opening ----

    @Test
    void usingTheStationOrAnyGaragePartOpensItsMenu() {
        ServerPlayer p = Play.player();
        BlockPos at = placeStation(p);
        Play.useOn(p, ItemStack.f_41583_, at, Direction.NORTH);
        assertTrue(p.f_36096_ instanceof StationMenu menu && menu.pos.equals(at));
        p.m_6915_();
        // A part at (-1, 3, 2) opens a menu whose pos is the core's, so every part leads to the
        // same station.
        Play.useOn(p, ItemStack.f_41583_, at.m_7918_(-1, 3, 2), Direction.NORTH);
        assertTrue(p.f_36096_ instanceof StationMenu menu && menu.pos.equals(at));
    }

    @Test
    void sneakingWithAnEmptyHandCallsTheMechInsteadAndABareStationBuildsOut() {
        ServerPlayer p = Play.player();
        BlockPos at = placeStation(p);
        // The flag is set only for this one use and cleared right after, so it does not affect the
        // second half of the test.
        p.m_20260_(true);
        Play.useOn(p, ItemStack.f_41583_, at, Direction.NORTH);
        p.m_20260_(false);
        // With no mech in front, the call gives only a hint and opens no menu.
        assertTrue(Play.said(p).endsWith("The garage is empty. Park the mech on the tracks out front and climb out."));
        assertFalse(p.f_36096_ instanceof StationMenu);

        ServerPlayer q = Play.player();
        BlockPos bare = q.m_20183_().m_7918_(0, 0, 3);
        // This station is set into the level as a bare block state, so it has no garage until the
        // use below builds all 124 parts.
        Play.level().m_7731_(bare, ModStation.STATION.get().m_49966_(), 3);
        Play.useOn(q, ItemStack.f_41583_, bare, Direction.NORTH);
        assertTrue(Play.level().m_8055_(bare).m_61143_(MechStationBlock.GARAGE));
        assertTrue(Play.said(q).endsWith("The station builds itself out into a garage."));
        assertEquals(124, parts(bare));
    }

    // ---- power ----

    @Test
    void redstoneFuelAndLightningFillTheEnergyBuffer() {
        ServerPlayer p = Play.player();
        MechStationBlockEntity be = station(placeStation(p));
        // Three redstone in FUEL over three ticks empty the slot and leave three times
        // FE_REDSTONE, one item per tick.
        be.m_6836_(MechStationBlockEntity.FUEL, new ItemStack(net.minecraft.world.item.Items.f_42451_, 3));
        Play.tick(3);
        assertEquals(3 * MechStationBlockEntity.FE_REDSTONE, be.energy.getEnergyStored());
        assertTrue(be.m_8020_(MechStationBlockEntity.FUEL).m_41619_());

        BlockPos rod = be.rodPos();
        // The rod is set unpowered first and then powered, so the station sees exactly one change
        // to powered.
        Play.level().m_7731_(rod, Blocks.f_152587_.m_49966_(), 3);
        Play.level().m_7731_(rod, Blocks.f_152587_.m_49966_().m_61124_(LightningRodBlock.f_153703_, true), 3);
        Play.tick(5);
        // Five ticks with the rod held powered still pay FE_LIGHTNING only once.
        assertEquals(3 * MechStationBlockEntity.FE_REDSTONE + MechStationBlockEntity.FE_LIGHTNING,
                be.energy.getEnergyStored(), "one strike while the rod stays powered");
        // Data slot 19 must carry the FLAG_STRIKE bit after the strike.
        assertTrue((be.data.m_6413_(19) & MechStationBlockEntity.FLAG_STRIKE) != 0);
    }

    @Test
    void burningFuelPaysFortyATickAndAFullBufferLeavesRedstoneAlone() {
        ServerPlayer p = Play.player();
        MechStationBlockEntity be = station(placeStation(p));
        ItemStack coal = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(
                new net.minecraft.resources.ResourceLocation("minecraft", "coal_block")), 2);
        be.m_6836_(MechStationBlockEntity.FUEL, coal);
        // Eleven ticks with two blocks leave one block in the slot and ten times FE_PER_BURN_TICK
        // in the buffer, so one of the eleven ticks pays nothing.
        Play.tick(11);
        assertEquals(1, be.m_8020_(MechStationBlockEntity.FUEL).m_41613_(), "one block burning");
        assertEquals(10 * MechStationBlockEntity.FE_PER_BURN_TICK, be.energy.getEnergyStored());

        ServerPlayer q = Play.player();
        MechStationBlockEntity full = station(placeStation(q));
        IEnergyStorage cable = full.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElse(null);
        // A single offer of 50000 is cut to MAX_INPUT, and the buffer gives nothing back through
        // extraction.
        assertEquals(MechStationBlockEntity.MAX_INPUT, cable.receiveEnergy(50_000, false), "input is capped");
        assertEquals(0, cable.extractEnergy(1000, false), "nothing comes out");
        // Added to the MAX_INPUT already taken, this fills the buffer to CAPACITY minus 2000, so a
        // redstone worth 4000 has to stay in the slot.
        feed(full, MechStationBlockEntity.CAPACITY - MechStationBlockEntity.MAX_INPUT - 2000);
        full.m_6836_(MechStationBlockEntity.FUEL, new ItemStack(net.minecraft.world.item.Items.f_42451_, 1));
        Play.tick(2);
        assertEquals(1, full.m_8020_(MechStationBlockEntity.FUEL).m_41613_(), "4000 FE would not fit");
        BlockState st = Play.level().m_8055_(full.m_58899_());
        // A full buffer gives the highest comparator reading, 15.
        assertEquals(15, ModStation.STATION.get().m_6782_(st, Play.level(), full.m_58899_()),
                "the comparator reads it full");
    }

    // ---- the dock ----

    /** A folded mech with this state on the tracks two blocks in front of the station. */
    static FoldedMechBlockEntity foldedInFront(ServerPlayer owner, MechStationBlockEntity be, float health, int charge,
                                               MechUpgrades u) {
        // The spot comes from be.at with offsets (0, -2, 0.5), floored to a block position.
        BlockPos spot = BlockPos.m_274446_(be.at(0, -2, 0.5));
        ItemStack core = new ItemStack(ModMech.MECH_CORE.get());
        core.m_41784_().m_128350_("MechHealth", health);
        core.m_41784_().m_128405_("MechCharge", charge);
        // Health, charge, upgrades and owner go into the core item's tag before placing, so the
        // folded mech starts with them.
        u.save(core.m_41784_());
        core.m_41784_().m_128362_("MechOwner", owner.m_20148_());
        owner.m_146922_(180f);
        // The core is used on the top of the block below the spot, so the folded mech's block
        // entity ends up at spot.
        Play.useOn(owner, core, spot.m_7495_(), Direction.UP);
        return (FoldedMechBlockEntity) Play.level().m_7702_(spot);
    }

    @Test
    void aDockedMechIsChargedAndWeldedFromTheBuffer() {
        ServerPlayer p = Play.player();
        MechStationBlockEntity be = station(placeStation(p));
        feed(be, 400_000);
        FoldedMechBlockEntity mech = foldedInFront(p, be, 400f, 1000, MechUpgrades.BASE);
        Play.tick(10);
        assertNotNull(be.docked());
        assertTrue(Play.said(p).contains("Mech docked: charging, repair drone launching."), Play.said(p));
        int charge = mech.getCharge();
        int fe = be.energy.getEnergyStored();
        Play.tick(1);
        // In one tick the charge rises by exactly CHARGE_RATE, while the buffer only has to fall
        // by at least CHARGE_RATE times FE_PER_CHARGE, which leaves room for other draws in the
        // same tick.
        assertEquals(charge + MechStationBlockEntity.CHARGE_RATE, mech.getCharge());
        assertTrue(be.energy.getEnergyStored() <= fe - MechStationBlockEntity.CHARGE_RATE * MechStationBlockEntity.FE_PER_CHARGE);
        assertFalse(Play.level().m_45976_(RepairDroneEntity.class, new AABB(be.m_58899_()).m_82400_(10)).isEmpty());
        // Waits at most 300 ticks and stops as soon as health passes 400.
        for (int i = 0; i < 300 && mech.getHealth() <= 400f; i++) Play.tick(1);
        assertTrue(mech.getHealth() > 400f, "the drone welds the hull");
    }

    @Test
    void aBareStationDocksTheNearestFreeStandingMechButNotARiddenOne() {
        ServerPlayer p = Play.player();
        // This station is also bare, with no garage, and the mech below stands 3 blocks further
        // along x.
        BlockPos at = p.m_20183_().m_7918_(0, 0, 3);
        Play.level().m_7731_(at, ModStation.STATION.get().m_49966_(), 3);
        MechStationBlockEntity be = station(at);
        feed(be, 100_000);
        CopperMechEntity m = ModMech.MECH.get().m_20615_(Play.level());
        m.m_7678_(at.m_123341_() + 3.5, 64, at.m_123343_() + 0.5, 0f, 0f);
        Play.level().m_7967_(m);
        m.setCharge(1000);
        // The player boards the mech here and gets off at the later call, so the same mech is
        // checked first while piloted, then free-standing.
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        Play.tick(20);
        assertNull(be.docked(), "a piloted mech is not docked");
        int before = m.getCharge();
        p.m_8127_();
        Play.tick(20);
        assertNotNull(be.docked());
        // Twenty ticks at up to 40 a tick could add 800; the bound of 200 is well below that.
        assertTrue(m.getCharge() > before + 200, "charged at up to 40 a tick");
    }
}
