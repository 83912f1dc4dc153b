/*
 * Drives Copper Mech entities in a shared test world and checks how they answer their pilot:
 * turning, walking, leaping, flight, weapon slots, headlights, battery gain and drain, damage
 * routing, the fist burn on Metro Man and the aura score. Most tests build a mech with standing or
 * piloted, send pilot requests through MechNet inside Play.asClient, advance the server with
 * Play.tick, and read back the mech's state, the pilot's last chat line or a scoreboard value. The
 * walking test alone runs on the client level, with its own mechs and pilot.
 */
package com.dravoro.metromanlives.mech;

import static org.junit.jupiter.api.Assertions.*;

import com.dravoro.metromanlives.Play;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** Piloting the Copper Mech: driving, leaping, flight, weapon choice, lamps, power, pilot rules, aura. */
class MechPilotTest {

    /** A standing mech two blocks south of the player. */
    private static CopperMechEntity standing(ServerPlayer p, MechUpgrades u) {
        ServerLevel level = Play.level();
        // Each call makes a new mech, so tests never share one; its upgrades are set before it is
        // added to the level.
        CopperMechEntity m = ModMech.MECH.get().m_20615_(level);
        m.m_7678_(p.m_20185_(), 64, p.m_20189_() + 2, 0f, 0f);
        m.setUpgrades(u);
        level.m_7967_(m);
        return m;
    }

    /** A player aboard a fresh mech, looking south. */
    private static CopperMechEntity piloted(ServerPlayer p, MechUpgrades u) {
        CopperMechEntity m = standing(p, u);
        // Yaw 0 faces south, the way the mech is placed, so the mech starts with no turn to make.
        p.m_146922_(0f);
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        // Stops the test here if boarding failed, since every later check assumes this player is
        // the pilot.
        assertSame(m, p.m_20202_());
        return m;
    }

    // ---- drive ----

    @Test
    void theMechTurnsTowardThePilotsLookAtNineDegreesATick() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        // A 90 degree turn at 9 degrees a tick takes 10 ticks: after 5 the mech is at 45, after 10
        // it reaches 90 and stays there.
        p.m_146922_(90f);
        Play.tick(5);
        assertEquals(45f, m.m_146908_(), 0.01f);
        assertEquals(45f, m.f_20883_, 0.01f, "the body follows");
        Play.tick(5);
        assertEquals(90f, m.m_146908_(), 0.01f);
    }

    /** On the pilot's client the mech walks under the pilot's input (WASD), as the client level ticks it. */
    @Test
    void wasdWalksTheMechAndRunSlowAndBackpedalChangeItsPace() {
        // walk needs the client instance, so the game is started before any call.
        Play.game();
        assertTrue(walk(1f, false, false) > 0.3, "forward input walks it south");
        // The other paces are checked as ratios of this plain walk, so the checks hold whatever
        // the floor and step length are.
        double plain = walk(1f, false, false);
        assertEquals(1.75, walk(1f, true, false) / plain, 0.05, "running");
        assertEquals(0.45, walk(1f, false, true) / plain, 0.05, "slow walk");
        // Holding back moves the mech north, so the distance is negative: about 0.4 of the forward
        // pace.
        assertEquals(-0.4, walk(-1f, false, false) / plain, 0.05, "backpedal");
        assertEquals(0.0, walk(0f, false, false), 1e-6);
    }

    /**
     * Counts walk calls so each call can build its floor in a fresh spot.
     */
    private static int walks;

    /** Blocks the client-side mech moves south in 10 client ticks under the given input. */
    private static double walk(float forward, boolean run, boolean slow) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // The first call uses x 5020, the second 5040, and so on; 20 blocks apart, no floor or
        // mech from an earlier call is in the way.
        int x = 5000 + 20 * ++walks;
        // A stone floor 5 wide at y 63, from z -2 to 12, so ten ticks of even a running walk south
        // stay on solid ground.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 12; dz++)
                level.m_7731_(new BlockPos(x + dx, 63, dz), Blocks.f_50069_.m_49966_(), 3);
        CopperMechEntity m = ModMech.MECH.get().m_20615_(level);
        m.m_7678_(x + 0.5, 64, 0.5, 0f, 0f);
        level.m_7967_(m);
        // The pilot is built on the client side only, with the server player's profile, and is
        // never sent to a server.
        LocalPlayer pilot = new LocalPlayer(mc, level, new ClientPacketListener(mc, Play.player().m_36316_()));
        pilot.m_146922_(0f);
        pilot.m_20329_(m);
        try {
            // One tick before z0 is read, so any drop onto the floor is not counted as walking.
            level.tickLevel(); // settle on the floor
            double z0 = m.m_20189_();
            for (int i = 0; i < 10; i++) {
                // The inputs are set again inside the loop, so each of the ten ticks runs with the
                // same input.
                pilot.f_20902_ = forward; // W / S held
                m.running = run;
                m.slowWalk = slow;
                level.tickLevel(); // what Minecraft's client tick does to the level's entities
            }
            return m.m_20189_() - z0;
        } finally {
            pilot.m_8127_();
            m.m_146870_();
            level.tickLevel();
        }
    }

    // ---- leap ----

    @Test
    void aLeapSpendsOneHundredTwentyChargeAndAHopNothing() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, new MechUpgrades(0, MechUpgrades.LEAP));
        // A fresh mech starts with 6000 charge, so one leap leaves 6000 minus COST_LEAP.
        Play.asClient(p, MechNet::sendLeap);
        assertEquals(6000 - CopperMechEntity.COST_LEAP, m.getCharge());
        // The hop is free, so the charge is the same as after the leap.
        Play.asClient(p, MechNet::sendHop);
        assertEquals(6000 - CopperMechEntity.COST_LEAP, m.getCharge());
    }

    @Test
    void leapsStopAtTheFloorAndAreIgnoredInFlightOrOutsideTheMech() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, new MechUpgrades(0, MechUpgrades.LEAP | MechUpgrades.FLIGHT));
        // 50 is below the leap cost, yet the leap still goes ahead and stops at 1 charge rather
        // than going below it.
        m.setCharge(50);
        Play.asClient(p, MechNet::sendLeap);
        assertEquals(1, m.getCharge(), "a low battery still leaps, down to the 1-charge floor");

        m.setCharge(3000);
        // Flight mode is switched on first so the next leap is asked for while flying.
        Play.asClient(p, () -> MechNet.sendFlying(true));
        assertTrue(m.isFlying());
        Play.asClient(p, MechNet::sendLeap);
        assertEquals(3000, m.getCharge(), "no leaping in flight");

        Play.asClient(p, () -> MechNet.sendFlying(false));
        // The player is dismounted, so this leap request comes from a player who no longer pilots
        // the mech.
        p.m_8127_();
        Play.asClient(p, MechNet::sendLeap);
        assertEquals(3000, m.getCharge(), "only a pilot can leap it");
    }

    // ---- flight ----

    @Test
    void theFlightModuleLetsThePilotFlyAndLand() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, new MechUpgrades(0, MechUpgrades.LEAP | MechUpgrades.FLIGHT));
        Play.asClient(p, () -> MechNet.sendFlying(true));
        assertTrue(m.isFlying());
        // Five ticks pass to show flight holds on its own until the pilot lands.
        Play.tick(5);
        assertTrue(m.isFlying());
        Play.asClient(p, () -> MechNet.sendFlying(false));
        assertFalse(m.isFlying());
    }

    @Test
    void flightNeedsTheModuleChargeAndAPilot() {
        ServerPlayer p = Play.player();
        // Each block below changes one condition and shows flight is refused or ended.
        CopperMechEntity m = piloted(p, new MechUpgrades(0, MechUpgrades.LEAP));
        Play.asClient(p, () -> MechNet.sendFlying(true));
        assertFalse(m.isFlying(), "no flight thrusters");

        m.setUpgrades(new MechUpgrades(0, MechUpgrades.FLIGHT));
        m.setCharge(0);
        Play.asClient(p, () -> MechNet.sendFlying(true));
        assertFalse(m.isFlying(), "flat battery");

        m.setCharge(3000);
        Play.asClient(p, () -> MechNet.sendFlying(true));
        // Taking the thrusters off mid-flight must end flight at once, with no tick in between.
        m.setUpgrades(MechUpgrades.BASE);
        assertFalse(m.isFlying(), "thrusters removed mid-flight");

        m.setUpgrades(new MechUpgrades(0, MechUpgrades.FLIGHT));
        Play.asClient(p, () -> MechNet.sendFlying(true));
        // Sneaking and then trying to dismount while flying must leave the pilot aboard.
        p.m_20260_(true);
        p.m_8127_();
        assertSame(m, p.m_20202_(), "no sneaking out in flight");
        p.m_20260_(false);
        // The rider is thrown off directly, and one tick lets the mech notice it has no pilot.
        m.m_20153_(); // the pilot is thrown out some other way
        Play.tick(1);
        assertFalse(m.isFlying(), "no flight without a pilot");

        ServerPlayer creative = Play.player();
        // A new creative player on a base mech with no modules can still fly.
        creative.f_8941_.m_143473_(net.minecraft.world.level.GameType.CREATIVE);
        CopperMechEntity bare = piloted(creative, MechUpgrades.BASE);
        Play.asClient(creative, () -> MechNet.sendFlying(true));
        assertTrue(bare.isFlying(), "creative pilots have every module");
    }

    // ---- weapon select ----

    @Test
    void selectingAFittedSlotDeploysItsWeapon() {
        ServerPlayer p = Play.player();
        // Cannon, Tesla and mortar modules; the chat lines show the left arm holds the Tesla Coil
        // and the pod holds the mortar.
        CopperMechEntity m = piloted(p, new MechUpgrades(0, 0, MechUpgrades.ARM_CANNON, MechUpgrades.ARM_TESLA,
                MechUpgrades.POD_MORTAR));
        Play.asClient(p, () -> MechNet.sendWeapon(CopperMechEntity.LEFT_ARM));
        assertEquals(CopperMechEntity.LEFT_ARM, m.getWeapon());
        // The pilot's last chat line goes in the failure message, so a wrong name shows up in the
        // report.
        assertTrue(Play.said(p).endsWith("Tesla Coil (left arm)"), Play.said(p));
        Play.asClient(p, () -> MechNet.sendWeapon(CopperMechEntity.POD));
        assertTrue(Play.said(p).endsWith("Grenade Mortar (shoulder)"));
        Play.asClient(p, () -> MechNet.sendWeapon(CopperMechEntity.FISTS));
        assertEquals(CopperMechEntity.FISTS, m.getWeapon());
        assertTrue(Play.said(p).endsWith("Weapons stowed"));
    }

    @Test
    void emptyUnknownOrFoldingSlotsCannotBeSelected() {
        ServerPlayer p = Play.player();
        // Only the right arm is fitted, with a drill, so the left arm, the pod and slot 7 are all
        // refused and FISTS stays.
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withArm(MechUpgrades.RIGHT, MechUpgrades.ARM_DRILL));
        Play.asClient(p, () -> MechNet.sendWeapon(CopperMechEntity.LEFT_ARM));
        Play.asClient(p, () -> MechNet.sendWeapon(CopperMechEntity.POD));
        Play.asClient(p, () -> MechNet.sendWeapon(7));
        assertEquals(CopperMechEntity.FISTS, m.getWeapon());
        // While the mech unfolds even the fitted right arm is refused; after UNFOLD_TICKS it can
        // be chosen.
        m.startUnfold();
        Play.asClient(p, () -> MechNet.sendWeapon(CopperMechEntity.RIGHT_ARM));
        assertEquals(CopperMechEntity.FISTS, m.getWeapon());
        Play.tick(CopperMechEntity.UNFOLD_TICKS);
        Play.asClient(p, () -> MechNet.sendWeapon(CopperMechEntity.RIGHT_ARM));
        assertEquals(CopperMechEntity.RIGHT_ARM, m.getWeapon());
        // Taking off the selected arm drops the weapon back to FISTS.
        m.setUpgrades(MechUpgrades.BASE);
        assertEquals(CopperMechEntity.FISTS, m.getWeapon(), "the arm was taken off");
    }

    // ---- headlights ----

    private static int lamps(CopperMechEntity m) {
        int n = 0;
        // Counts light blocks in a box around the mech, 8 blocks to each side, 3 below to 6 above,
        // and from 2 behind to 26 ahead to the south, where the beams reach.
        for (BlockPos pos : BlockPos.m_121940_(m.m_20183_().m_7918_(-8, -3, -2), m.m_20183_().m_7918_(8, 6, 26)))
            if (Play.level().m_8055_(pos).m_60713_(Blocks.f_152480_)) n++;
        return n;
    }

    @Test
    void headlightsLightTheWayAheadAndGoOut() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        Play.asClient(p, MechNet::sendHeadlights);
        assertTrue(Play.said(p).endsWith("Headlights on"));
        assertTrue(m.headlightsOn());
        // Three ticks let the lamps be placed before they are counted.
        Play.tick(3);
        assertTrue(lamps(m) >= 4, "light blocks along the beams: " + lamps(m));
        Play.asClient(p, MechNet::sendHeadlights);
        assertTrue(Play.said(p).endsWith("Headlights off"));
        Play.tick(3);
        assertEquals(0, lamps(m));
    }

    @Test
    void lampsNeedAPilotAndPowerAndLeaveWithTheMech() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        Play.asClient(p, MechNet::sendHeadlights);
        Play.tick(3);
        // Dismounting puts the lamps out, but the switch stays on, so they come back when the
        // player boards again.
        p.m_8127_();
        Play.tick(3);
        assertEquals(0, lamps(m), "no pilot, no lights");
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        Play.tick(3);
        assertTrue(lamps(m) > 0, "the switch stayed on");
        // Removing the mech must clear its lamps within one tick.
        m.m_146870_();
        Play.tick(1);
        assertEquals(0, lamps(m), "a removed mech takes its lamps away");
    }

    @Test
    void aPilotLoggingOutTakesTheMechsLampsAndGripWithIt() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, new MechUpgrades(0, MechUpgrades.GRIP));
        // The villager stands 3 blocks south, in front of the mech, so the grab can reach it.
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(m.m_20185_(), 64, m.m_20189_() + 3);
        Play.level().m_7967_(v);
        Play.asClient(p, MechNet::sendHeadlights);
        Play.asClient(p, () -> MechNet.sendGrip(MechNet.Grip.GRAB));
        Play.tick(3);
        // The grabbed villager is checked by a flag it gets while held; the test expects that flag
        // to clear on release.
        assertTrue(lamps(m) > 0 && v.m_21525_(), "lit, and the villager in the fist");
        // The player is removed from the server's player list, as on logout.
        Play.game().server.m_6846_().m_11286_(p);
        Play.tick(1);
        assertTrue(m.m_213877_(), "the mech leaves with its pilot");
        assertEquals(0, lamps(m), "no light blocks left behind");
        assertFalse(v.m_21525_(), "the villager gets its AI back");
    }

    // ---- power ----

    @Test
    void sunlightRechargesTheBatteryFasterHigherUp() {
        ServerPlayer p = Play.player();
        // Time 1000 is morning, so the mech is in sunlight.
        Play.level().m_8615_(1000); // morning
        CopperMechEntity m = standing(p, MechUpgrades.BASE);
        m.setCharge(1000);
        Play.tick(10);
        // Over 10 ticks, 1 passive plus 2 solar charge each tick gives 1000 + 30 = 1030.
        assertEquals(1030, m.getCharge(), 1, "1 passive + 2 solar a tick at sea level");

        CopperMechEntity high = standing(p, MechUpgrades.BASE);
        // The second mech is held in the air at y 128, 4 blocks east of the first, where it gets 4
        // solar plus 1 passive a tick: 1000 + 50 = 1050.
        high.m_20242_(true);
        high.m_6034_(high.m_20185_() + 4, 128, high.m_20189_());
        high.setCharge(1000);
        Play.tick(10);
        assertEquals(1050, high.getCharge(), 1, "altitude doubles the solar gain at y 128");

        // A stone block 4 above the first mech shades it; only the passive 1 a tick is left, so 10
        // ticks add 10.
        Play.level().m_7731_(m.m_20183_().m_6630_(4), Blocks.f_50069_.m_49966_(), 3);
        int before = m.getCharge();
        Play.tick(10);
        assertEquals(before + 10, m.getCharge(), 1, "no sun under a roof");
    }

    @Test
    void lightningChargesAQuarterBattery() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        m.setCharge(3000);
        LightningBolt bolt = EntityType.f_20465_.m_20615_(Play.level());
        // The bolt is placed 3 blocks above the mech.
        bolt.m_6027_(m.m_20185_(), m.m_20186_() + 3, m.m_20189_());
        Play.level().m_7967_(bolt);
        Play.tick(1);
        // A quarter of a 6000 battery is 1500, so 3000 becomes 4500; the upper bound leaves room
        // for a few charge gained in the same tick.
        assertTrue(m.getCharge() >= 4500 && m.getCharge() < 4510, "" + m.getCharge());
        assertTrue(Play.said(p).contains("Lightning strike! Battery +25%"), Play.said(p));
        assertEquals(p.m_21233_(), p.m_21223_(), "the bolt never reaches the pilot as damage");
    }

    @Test
    void underwaterTheShellKeepsThePilotBreathingWhilePowered() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        BlockPos base = m.m_20183_();
        // Fills a 3 by 3 column, 5 blocks high, around the mech's position.
        for (int dy = 0; dy < 5; dy++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    Play.level().m_7731_(base.m_7918_(dx, dy, dz), Blocks.f_49990_.m_49966_(), 3);
        m.setCharge(3000);
        Play.tick(20);
        assertTrue(m.submerged());
        assertEquals(CopperMechEntity.AIR_RESERVE, m.airReserve());
        assertEquals(p.m_6062_(), p.m_20146_(), "the pilot's air follows the full reserve");
        // Twenty ticks must cost more than 20 charge, so air upkeep costs more than the passive
        // gain brings in.
        assertTrue(m.getCharge() < 3000 - 20, "scrubbing costs charge and the sun can't reach it: " + m.getCharge());

        // With 1 charge the shell can't keep its air, so the reserve falls below full within 20
        // ticks.
        m.setCharge(1);
        Play.tick(20);
        assertTrue(m.airReserve() < CopperMechEntity.AIR_RESERVE, "powered down, the reserve drains");
    }

    // ---- pilot rules ----

    @Test
    void blowsAimedAtThePilotLandOnTheMech() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(m.m_20185_() + 2, 64, m.m_20189_());
        Play.level().m_7967_(v);
        // A villager's 10 damage to the pilot goes to the mech: the pilot stays at full health and
        // the mech drops to 490.
        p.m_6469_(p.m_269291_().m_269333_(v), 10f);
        assertEquals(p.m_21233_(), p.m_21223_());
        assertEquals(490f, m.m_21223_());
        // Damage whose source is the mech itself is dropped, neither sent back to the mech nor
        // taken by the pilot.
        p.m_6469_(p.m_269291_().m_269333_(m), 10f);
        assertEquals(490f, m.m_21223_(), "the mech's own blows are not passed back to it");
        assertEquals(p.m_21233_(), p.m_21223_());
    }

    @Test
    void punchingAMechBurnsMetroMansFist() {
        ServerPlayer metro = Play.player();
        CopperMechEntity m = standing(metro, MechUpgrades.BASE);
        // The "mm" tag is what marks this player as Metro Man for the burn.
        metro.m_20049_("mm");
        metro.m_5706_(m);
        assertTrue(metro.m_19880_().contains("mm_cpf"));
        assertTrue(Play.said(metro).contains("The copper burns your fist!"));
        // Each burning punch adds 2000 to mmp; mmr and mmf are set to 150 and 12.
        assertEquals(2000, Play.score(metro, "mmp"));
        assertEquals(150, Play.score(metro, "mmr"));
        assertEquals(12, Play.score(metro, "mmf"));
        // A second punch at once is ignored; after 8 ticks the next one counts and mmp reaches
        // 4000.
        metro.m_5706_(m);
        assertEquals(2000, Play.score(metro, "mmp"), "8-tick cooldown");
        Play.tick(8);
        metro.m_5706_(m);
        assertEquals(4000, Play.score(metro, "mmp"));

        ServerPlayer plain = Play.player();
        // Other players stand nearby, east and west of the mech and 2 blocks north, so they can
        // hit it too.
        plain.m_6021_(m.m_20185_() + 1, 64, m.m_20189_() - 2);
        plain.m_5706_(m);
        assertFalse(plain.m_19880_().contains("mm_cpf"), "only Metro Man is burnt");
        ServerPlayer immune = Play.player();
        immune.m_6021_(m.m_20185_() - 1, 64, m.m_20189_() - 2);
        immune.m_20049_("mm");
        var board = immune.m_36329_();
        // Reuses the mmi objective if an earlier test made it, since the board is shared and
        // making it twice would clash.
        Objective mmi = board.m_83477_("mmi") != null ? board.m_83477_("mmi")
                : board.m_83436_("mmi", ObjectiveCriteria.f_83588_, Component.m_237113_("mmi"),
                        ObjectiveCriteria.RenderType.INTEGER);
        board.m_83471_(immune.m_6302_(), mmi).m_83402_(1);
        immune.m_5706_(m);
        assertFalse(immune.m_19880_().contains("mm_cpf"), "immune with a positive mmi score");
    }

    // ---- aura ----

    @Test
    void metroManNearAMechFeelsItsAura() {
        ServerPlayer metro = Play.player();
        metro.m_20049_("mm");
        CopperMechEntity m = standing(metro, MechUpgrades.BASE);
        // standing puts the mech 2 blocks south of the player; 3 more puts it 5 away, within the
        // near range.
        m.m_6021_(m.m_20185_(), 64, m.m_20189_() + 3); // 5 blocks off
        Play.tick(5);
        assertEquals(MechAura.NEAR_RATE, Play.score(metro, "mml_carry"));
        // One block off counts as contact, so the score changes to CONTACT_RATE.
        m.m_6021_(m.m_20185_(), 64, metro.m_20189_() + 1);
        Play.tick(5);
        assertEquals(MechAura.CONTACT_RATE, Play.score(metro, "mml_carry"));
        m.m_6021_(m.m_20185_(), 64, metro.m_20189_() + 5);
        // A stone wall 5 wide and 4 high, 2 blocks south, sits between him and the mech 5 blocks
        // away, so the rate drops to 0.
        for (int dx = -2; dx <= 2; dx++)
            for (int dy = 0; dy < 4; dy++)
                Play.level().m_7731_(metro.m_20183_().m_7918_(dx, dy, 2), Blocks.f_50069_.m_49966_(), 3);
        Play.tick(5);
        assertEquals(0, Play.score(metro, "mml_carry"), "a wall shelters him");
        // A new player has no "mm" tag, so the rate is 0.
        assertEquals(0, MechAura.rate(Play.player()), "nothing near a fresh player");
    }
}
