/*
 * Runs the garage's service cycle through the station block entity's bay states. A mech left
 * parked and unridden for PARK_TICKS is taken in, towed onto the bed for teardown, and repaired in
 * service. When its owner sneak-uses the station, it is rolled out through closing-out and the bay
 * returns to empty. Mechs are spawned at offsets from the station through be.at, and tickUntil
 * advances the server until a bay state or mech value is reached. The second test checks which
 * calls the garage refuses in each state.
 */
package com.dravoro.metromanlives.station;

import static org.junit.jupiter.api.Assertions.*;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.mech.BattleDamage;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.MechUpgrades;
import com.dravoro.metromanlives.mech.ModMech;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The garage's service run: claim a parked mech, tear it down, repair it, roll it out. */
class StationGarageTest {

    /** A mech of this player's, parked and left on the tracks in front of the garage. */
    private static CopperMechEntity parked(ServerPlayer owner, MechStationBlockEntity be) {
        CopperMechEntity m = ModMech.MECH.get().m_20615_(Play.level());
        Vec3 spot = be.at(0.3, -2, 0);
        // A yaw of 30 differs from north, so the later squared-up check can only pass if the tow
        // turned the mech.
        m.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 30f, 0f);
        Play.level().m_7967_(m);
        // The owner set here is the one the garage reports to and credits with the pit-stop entry.
        m.setOwnerId(owner.m_20148_());
        return m;
    }

    private static void tickUntil(BooleanSupplier done, int max) {
        // Stops as soon as done holds, after at most max ticks, then asserts done, so a state that
        // is never reached fails as a timeout.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) Play.tick(1);
        assertTrue(done.getAsBoolean(), "timed out");
    }

    private static void sneakUse(ServerPlayer p, BlockPos at) {
        // Slot 8 is the last hotbar slot, held empty, and the sneaking flag is set only around the
        // use; this sneak-use is what calls the mech out, while a plain use opens the menu.
        p.m_150109_().f_35977_ = 8;
        p.m_20260_(true);
        Play.useOn(p, ItemStack.f_41583_, at, Direction.NORTH);
        p.m_20260_(false);
    }

    @Test
    void aParkedMechIsTakenInRepairedAndRolledOutOnCall() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        MechStationBlockEntity be = StationTest.station(at);
        StationTest.feed(be, 600_000);
        CopperMechEntity m = parked(p, be);
        m.m_21153_(300f);
        // A health of 300 and the chest damage bit give the service work to do; it must clear the
        // bits to 0 and raise health above 310.
        m.battle.setBits(1 << BattleDamage.CHEST);
        Play.tick(MechStationBlockEntity.PARK_TICKS + 2);
        assertTrue(Play.said(p).contains("Mech parked: taking it in for maintenance."), Play.said(p));
        assertTrue(m.inGarage());

        tickUntil(() -> be.bay() == MechStationBlockEntity.BAY_TEARDOWN, 400);
        assertTrue(Chronicle.has(p, "tech/pit_stop"), "the owner's first pit stop");
        // Towing lines up the mech's x and z with the bed point to within 0.01.
        Vec3 bed = be.at(0, 2.1, 0);
        assertEquals(bed.f_82479_, m.m_20185_(), 0.01, "towed onto the bed");
        assertEquals(bed.f_82481_, m.m_20189_(), 0.01);
        assertEquals(Direction.NORTH.m_122435_(), m.m_146908_(), 0.01f, "squared up facing out");

        tickUntil(() -> be.bay() == MechStationBlockEntity.BAY_SERVICE, 200);
        tickUntil(() -> m.battle.count() == 0, 300);
        tickUntil(() -> m.m_21223_() > 310f, 300);

        sneakUse(p, at);
        // endsWith checks only the latest chat line.
        assertTrue(Play.said(p).endsWith("Putting the mech back together and rolling it out."));
        tickUntil(() -> be.bay() == MechStationBlockEntity.BAY_CLOSING_OUT, 600);
        assertFalse(m.inGarage());
        // The hull percentage varies, so any digits are matched, while charge must read 100%; (?s)
        // lets .* span earlier lines.
        assertTrue(Play.said(p).matches("(?s).*Mech ready: \\d+% hull, 100% charge\\.$"), Play.said(p));
        assertEquals(be.at(0.3, -2.6, 0).f_82481_, m.m_20189_(), 0.1, "rolled out onto the apron");
        // After 40 more ticks the bay is back to empty, and the unridden mech on the apron is not
        // claimed again.
        Play.tick(40);
        assertEquals(MechStationBlockEntity.BAY_EMPTY, be.bay());
        assertFalse(m.inGarage(), "not taken straight back in");
    }

    @Test
    void theGarageClaimsOnlyStillUnriddenMechsAndAnswersCallsByItsState() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        MechStationBlockEntity be = StationTest.station(at);
        StationTest.feed(be, 600_000);
        CopperMechEntity m = parked(p, be);
        ServerPlayer pilot = Play.player();
        // A second player mounts the mech, and PARK_TICKS + 5 ticks pass without a claim.
        pilot.m_36157_(m, InteractionHand.MAIN_HAND);
        Play.tick(MechStationBlockEntity.PARK_TICKS + 5);
        assertEquals(MechStationBlockEntity.BAY_EMPTY, be.bay(), "someone is still inside");
        pilot.m_8127_();
        // Once the rider is off, a fresh PARK_TICKS wait moves the bay to opening, and a sneak-use
        // at that point is refused while the mech is moving.
        Play.tick(MechStationBlockEntity.PARK_TICKS + 2);
        assertEquals(MechStationBlockEntity.BAY_OPENING, be.bay());
        sneakUse(p, at);
        assertTrue(Play.said(p).endsWith("The garage is busy moving the mech."));

        tickUntil(() -> be.bay() == MechStationBlockEntity.BAY_SERVICE, 600);
        // In creative mode the leap upgrade is started from the opened menu by pressing its recipe
        // button, which is found by path in the sorted recipe list.
        p.f_8941_.m_143473_(net.minecraft.world.level.GameType.CREATIVE);
        p.m_150109_().f_35977_ = 8;
        Play.useOn(p, ItemStack.f_41583_, at, Direction.NORTH);
        java.util.List<StationRecipe> all = StationRecipe.sorted(Play.level().m_7465_());
        for (int i = 0; i < all.size(); i++)
            if (all.get(i).m_6423_().m_135815_().equals("upgrade_leap"))
                p.f_36096_.m_6366_(p, StationMenu.BUTTON_START + i);
        p.m_6915_();
        // While the upgrade runs, a call-out is refused and the bay stays in service until the
        // module is fitted.
        sneakUse(p, at);
        assertTrue(Play.said(p).endsWith("Wait for the upgrade to finish (or cancel it) first."));
        assertEquals(MechStationBlockEntity.BAY_SERVICE, be.bay());
        tickUntil(() -> m.getUpgrades().has(MechUpgrades.LEAP), 100);
        assertTrue(m.inGarage(), "upgraded in the bay");
    }
}
