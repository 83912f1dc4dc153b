/*
 * Tests the satellite system: loading and launching from the pad, binding an uplink to a nearby
 * lair core, and opening the map from the uplink or the command tablet. It also covers arrival in
 * orbit and charging, hits, hijacks, landing, the camera feed, orbital strikes and the Mega
 * Satellite modes. Players marked with ModSatellite.TAG act as evil geniuses, and plain players
 * check the refusals. Most actions go through SatNet inside Play.asClient. The tests then read
 * satellite records from SatelliteData, entities near a point, chat lines and the one client's
 * screen and view state. A before-and-after hook ends any live feed and resets the client view, so
 * no test starts inside another's feed.
 */
package com.dravoro.metromanlives.satellite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.scheme.ModScheme;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SatelliteTest {
    /**
     * Level and client are shared by every test in the class.
     */
    private static final ServerLevel LEVEL = Play.level();
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Every genius made by a test is recorded here, so the hook can end their feeds.
     */
    private static final List<ServerPlayer> GENIUSES = new java.util.ArrayList<>();

    /** No feed outlives its test: a running feed keeps pushing its view to the one client. */
    @BeforeEach
    @AfterEach
    void clientBackToIdle() {
        // Only players still viewing are ended; the list is then cleared for the next test.
        for (ServerPlayer p : GENIUSES) if (SatView.viewing(p)) SatView.end(p, true);
        GENIUSES.clear();
        // The client's view state is reset to off, because a feed sets it and the next test
        // expects it idle.
        SatClient.view = SatNet.ViewState.off();
        MC.m_91152_(null);
    }

    private static ServerPlayer genius() {
        // Gets the genius marker, which the pad, uplink, strike and tablet all check.
        ServerPlayer p = Play.player();
        p.m_20049_(ModSatellite.TAG);
        GENIUSES.add(p);
        return p;
    }

    /** A satellite of p's that went up over p long enough ago to be in orbit. */
    private static Sat inOrbit(ServerPlayer p, boolean relay, boolean mega) {
        // The orbit test shows that a satellite launched 199 ticks back arrives after one more
        // tick. Moving launchedAt back by 201 therefore places it past arrival before any tick
        // runs.
        Sat s = Satellites.register(LEVEL, p, p.m_20183_(), relay, mega);
        s.launchedAt -= 201;
        return s;
    }

    private static List<Sat> sats(ServerPlayer p) {
        return SatelliteData.get(LEVEL).of(p.m_20148_());
    }

    private static BlockPos pad(ServerPlayer p) {
        // The pad goes two blocks south of the player; the uplink helper reuses the same spot.
        BlockPos pos = p.m_20183_().m_7918_(0, 0, 2);
        LEVEL.m_7731_(pos, ModSatellite.LAUNCH_PAD.get().m_49966_(), 3);
        return pos;
    }

    /** p's own lair core beside p, and an uplink two blocks south. */
    private static BlockPos uplink(ServerPlayer p) {
        // The lair core is placed on top of the block 3 east and one below the player. That is
        // well within the 16 blocks the uplink searches for its owner's core.
        Play.useOn(p, new ItemStack(ModScheme.LAIR_CORE_ITEM.get()), p.m_20183_().m_7918_(3, -1, 0), Direction.UP);
        BlockPos pos = p.m_20183_().m_7918_(0, 0, 2);
        LEVEL.m_7731_(pos, ModSatellite.UPLINK.get().m_49966_(), 3);
        return pos;
    }

    private static BlockPos openMap(ServerPlayer p) {
        BlockPos up = uplink(p);
        // An empty-hand use on the uplink is what opens the map. Inside Play.asClient the screen
        // then opens on the client.
        Play.useOn(p, ItemStack.f_41583_, up, Direction.UP);
        return up;
    }

    private static <T extends Entity> List<T> near(Class<T> type, double x, double y, double z, double r) {
        // Entities of the type inside a cube of half-side r centred on the point.
        return LEVEL.m_45976_(type, new AABB(x - r, y - r, z - r, x + r, y + r, z + r));
    }

    /**
     * Feeds the key through the client keyboard handler, first with action 1 and then with action
     * 0, GLFW's press and release codes.
     */
    private static void press(int key) {
        MC.f_91068_.m_90893_(0L, key, 0, 1, 0);
        MC.f_91068_.m_90893_(0L, key, 0, 0, 0);
    }

    // the launch pad
    @Test
    void geniusLoadsAndUnloadsThePad() {
        ServerPlayer p = genius();
        BlockPos pad = pad(p);
        LaunchPadBlockEntity be = (LaunchPadBlockEntity) LEVEL.m_7702_(pad);
        ItemStack sat = new ItemStack(ModSatellite.RELAY_ITEM.get());
        // Using the satellite on the pad loads it and consumes the stack.
        Play.useOn(p, sat, pad, Direction.UP);
        assertTrue(be.loaded());
        assertTrue(sat.m_41619_());
        p.m_20260_(true);
        // After the state change on the line before, an empty-hand use unloads the pad instead of
        // launching, and the satellite comes back into the inventory.
        Play.useOn(p, ItemStack.f_41583_, pad, Direction.UP);
        assertFalse(be.loaded());
        assertTrue(p.m_150109_().m_36063_(new ItemStack(ModSatellite.RELAY_ITEM.get())));
    }

    @Test
    void padRefusesStrangersAndOtherItems() {
        ServerPlayer plain = Play.player();
        BlockPos pad = pad(plain);
        LaunchPadBlockEntity be = (LaunchPadBlockEntity) LEVEL.m_7702_(pad);
        // A plain player is told off and the pad stays empty.
        Play.useOn(plain, new ItemStack(ModSatellite.SATELLITE_ITEM.get()), pad, Direction.UP);
        assertFalse(be.loaded());
        assertTrue(Play.said(plain).contains("Only an evil genius knows how to work this."), Play.said(plain));
        ServerPlayer p = genius();
        // A wrong item on an empty pad gets the loading hint; the same item on a loaded pad gets
        // the launch hint.
        Play.useOn(p, new ItemStack(Items.f_151052_), pad, Direction.UP);
        assertTrue(Play.said(p).contains("Place a satellite on the pad to load it."), Play.said(p));
        Play.useOn(p, new ItemStack(ModSatellite.SATELLITE_ITEM.get()), pad, Direction.UP);
        Play.useOn(p, new ItemStack(Items.f_151052_), pad, Direction.UP);
        assertTrue(Play.said(p).contains("Satellite loaded. Use the pad with an empty hand to launch"), Play.said(p));
        ServerPlayer rival = genius();
        // A different genius cannot launch someone else's loaded pad. A countdown of -1 means no
        // launch has started.
        Play.useOn(rival, ItemStack.f_41583_, pad, Direction.UP);
        assertTrue(Play.said(rival).contains("That is not yours."), Play.said(rival));
        assertEquals(-1, be.countdown());
    }

    // launch
    @Test
    void launchCountsDownAndPutsTheSatelliteUp() {
        ServerPlayer p = genius();
        BlockPos pad = pad(p);
        LaunchPadBlockEntity be = (LaunchPadBlockEntity) LEVEL.m_7702_(pad);
        Play.useOn(p, new ItemStack(ModSatellite.SATELLITE_ITEM.get()), pad, Direction.UP);
        Play.useOn(p, ItemStack.f_41583_, pad, Direction.UP);
        // The countdown starts at COUNTDOWN, and after that many ticks the satellite is up and the
        // pad is empty.
        assertEquals(LaunchPadBlockEntity.COUNTDOWN, be.countdown());
        Play.tick(LaunchPadBlockEntity.COUNTDOWN);
        assertFalse(be.loaded());
        List<Sat> mine = sats(p);
        assertEquals(1, mine.size());
        Sat s = mine.get(0);
        assertEquals(1, s.number);
        // The satellite is centred on the pad block's x and sits Sat.HEIGHT above the pad.
        assertEquals(pad.m_123341_() + 0.5, s.x);
        assertEquals(pad.m_123342_() + Sat.HEIGHT, s.y);
        assertEquals(1, near(SatLaunchEntity.class, s.x, pad.m_123342_(), s.z, 3).size());
        assertTrue(Play.said(p).contains("3\n2\n1"), Play.said(p));
        assertTrue(Play.said(p).contains("Satellite #1 launched!"), Play.said(p));
        assertTrue(Chronicle.has(p, "villain/eye_in_the_sky"));
    }

    @Test
    void launchNeedsOpenSkyAndRoomInTheConstellation() {
        ServerPlayer p = genius();
        BlockPos pad = pad(p);
        LaunchPadBlockEntity be = (LaunchPadBlockEntity) LEVEL.m_7702_(pad);
        Play.useOn(p, new ItemStack(ModSatellite.SATELLITE_ITEM.get()), pad, Direction.UP);
        // A block four above the pad counts as blocking the sky, so the launch is refused.
        LEVEL.m_7731_(pad.m_6630_(4), Blocks.f_50069_.m_49966_(), 3);
        Play.useOn(p, ItemStack.f_41583_, pad, Direction.UP);
        assertTrue(Play.said(p).contains("The pad needs a clear view of the sky."), Play.said(p));
        assertEquals(-1, be.countdown());
        LEVEL.m_7731_(pad.m_6630_(4), Blocks.f_50016_.m_49966_(), 3);
        var cap = LEVEL.m_46469_().m_46170_(ModSatellite.MAX_SATELLITES);
        // A cap of zero makes even a first satellite too many. The cap is put back to 16 in
        // finally because game rules are shared.
        cap.m_151489_(0, LEVEL.m_7654_());
        try {
            Play.useOn(p, ItemStack.f_41583_, pad, Direction.UP);
        } finally {
            cap.m_151489_(16, LEVEL.m_7654_());
        }
        assertTrue(Play.said(p).contains("You already have 0 satellites in orbit."), Play.said(p));
        assertEquals(-1, be.countdown());
    }

    // binding the uplink
    @Test
    void uplinkBindsToTheLairCoreOwnerNearby() {
        ServerPlayer p = genius();
        BlockPos up = uplink(p);
        // A second uplink 20 blocks east is beyond the lair core's reach.
        BlockPos far = up.m_7918_(20, 0, 0);
        LEVEL.m_7731_(far, ModSatellite.UPLINK.get().m_49966_(), 3);
        // After 41 ticks the near uplink has bound to the core's owner and the far one is still
        // unbound.
        Play.tick(41);
        UplinkBlockEntity be = (UplinkBlockEntity) LEVEL.m_7702_(up);
        assertTrue(be.bound());
        assertEquals(p.m_20148_(), be.owner());
        assertFalse(((UplinkBlockEntity) LEVEL.m_7702_(far)).bound());
    }

    // opening the map
    @Test
    void uplinkOpensTheSatelliteMapForItsOwner() {
        ServerPlayer p = genius();
        inOrbit(p, false, false);
        Play.asClient(p, () -> openMap(p));
        assertTrue(MC.f_91080_ instanceof SatMapScreen);
    }

    @Test
    void uplinkRefusesStrangersAndNeedsALair() {
        ServerPlayer p = genius();
        BlockPos up = uplink(p);
        ServerPlayer plain = Play.player();
        Play.useOn(plain, ItemStack.f_41583_, up, Direction.UP);
        assertTrue(Play.said(plain).contains("Only an evil genius knows how to work this."), Play.said(plain));
        ServerPlayer rival = genius();
        Play.useOn(rival, ItemStack.f_41583_, up, Direction.UP);
        // The uplink is bound to p, so another genius is refused.
        assertTrue(Play.said(rival).contains("That is not yours."), Play.said(rival));
        ServerPlayer homeless = genius();
        // This genius has no lair core, so an uplink placed beside them cannot open.
        BlockPos lone = homeless.m_20183_().m_7918_(0, 0, 2);
        LEVEL.m_7731_(lone, ModSatellite.UPLINK.get().m_49966_(), 3);
        Play.useOn(homeless, ItemStack.f_41583_, lone, Direction.UP);
        assertTrue(Play.said(homeless).contains("No lair core of yours within 16 blocks."), Play.said(homeless));
        assertFalse(MC.f_91080_ instanceof SatMapScreen);
    }

    // orbit
    @Test
    void orbitTickAnnouncesArrivalChargesAndSpotsMetroMan() {
        // Time 1000 with clear weather for 12000 ticks gives daylight, so the satellite charges
        // during the test.
        LEVEL.m_8615_(1000);
        LEVEL.m_8606_(12000, 0, false, false); // a clear day
        ServerPlayer p = genius();
        Sat s = Satellites.register(LEVEL, p, p.m_20183_(), false, false);
        // Moved back 199 ticks, so the single tick that follows is the arrival tick that announces
        // the position.
        s.launchedAt -= 199;
        float battery = s.battery;
        Play.tick(1);
        assertTrue(Play.said(p).contains("Satellite #1 is in position over " + (int) s.x + ", " + (int) s.z),
                Play.said(p));
        // Once in orbit, the satellite has a SatelliteEntity within 3 blocks of its recorded
        // position.
        assertEquals(1, near(SatelliteEntity.class, s.x, s.y, s.z, 3).size());
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        mm.m_6021_(p.m_20185_() + 2, 64, p.m_20189_());
        Play.tick(40);
        // Forty ticks of daylight add at least 4 battery, an average of 0.1 per tick or more.
        assertTrue(s.battery >= battery + 4, "battery " + s.battery);
        assertTrue(Play.said(p).contains("Satellite #1 spotted Metro Man at " + mm.m_146903_()), Play.said(p));
    }

    // damage and hijacking
    @Test
    void hitsDamageAndFinallyBreakASatellite() {
        ServerPlayer p = genius();
        Sat s = inOrbit(p, false, false);
        Play.tick(20);
        // The proxy entity stands in for the record: hits on it change the Sat's health.
        SatelliteEntity proxy = near(SatelliteEntity.class, s.x, s.y, s.z, 3).get(0);
        p.m_5706_(proxy); // the owner's own hits do nothing
        assertEquals(Sat.MAX_HEALTH, s.health);
        ServerPlayer rival = Play.player();
        rival.m_5706_(proxy);
        assertTrue(s.health < Sat.MAX_HEALTH);
        // Health 0.5 makes the next rival hit fatal. The record is removed, the proxy is gone and
        // seven debris entities scatter within 5 blocks.
        s.health = 0.5f;
        rival.m_5706_(proxy);
        assertTrue(sats(p).isEmpty());
        assertTrue(proxy.m_213877_());
        assertEquals(7, near(SatDebrisEntity.class, s.x, s.y, s.z, 5).size());
        assertTrue(Play.said(p).contains("Satellite #1 was destroyed by Tester"), Play.said(p));
    }

    @Test
    void hijackJamsSomeoneElsesSatellite() {
        ServerPlayer p = genius();
        Sat s = inOrbit(p, false, false);
        Play.tick(20);
        SatelliteEntity proxy = near(SatelliteEntity.class, s.x, s.y, s.z, 3).get(0);
        // A hijack by the owner does nothing. A rival's 600 ticks jam the satellite, reported as
        // 30 seconds at 20 ticks per second.
        proxy.hijackBy(p, 600);
        assertFalse(s.hijacked(LEVEL.m_46467_()));
        ServerPlayer rival = Play.player();
        proxy.hijackBy(rival, 600);
        assertTrue(s.hijacked(LEVEL.m_46467_()));
        assertTrue(proxy.hijacked());
        assertTrue(Play.said(rival).contains("You hijacked " + p.m_36316_().getName() + "'s satellite for 30 seconds."),
                Play.said(rival));
        assertTrue(Play.said(p).contains("Satellite #1 was hijacked! It is jammed for 30 seconds."), Play.said(p));
    }

    // map commands
    @Test
    void mapCommandsTrackAndLandSatellites() {
        ServerPlayer p = genius();
        Sat s = inOrbit(p, false, false);
        BlockPos up = openMap(p);
        ServerPlayer mm = Play.player();
        mm.m_6021_(p.m_20185_() + 3, 64, p.m_20189_());
        // TRACK stores the target under the owner's id and records the target's x as last seen;
        // UNTRACK clears the target.
        Play.asClient(p, () -> SatNet.command(SatNet.TRACK, 0, 0, 0, mm.m_20148_()));
        assertEquals(mm.m_20148_(), Satellites.TRACKING.get(p.m_20148_()));
        assertEquals(mm.m_20185_(), Satellites.LAST_SEEN.get(p.m_20148_())[0]);
        Play.asClient(p, () -> SatNet.command(SatNet.UNTRACK, 0, 0, 0, null));
        assertNull(Satellites.TRACKING.get(p.m_20148_()));
        // LAND removes the record at once and sends the satellite back as a descending launch
        // entity.
        Play.asClient(p, () -> SatNet.command(SatNet.LAND, s.number, 0, 0, null));
        assertTrue(sats(p).isEmpty());
        // The descent starts high over the surface above the uplink.
        List<SatLaunchEntity> landing = LEVEL.m_45976_(SatLaunchEntity.class, new AABB(up).m_82377_(1, 0, 1).m_82363_(0, 600, 0));
        assertEquals(1, landing.size());
        assertTrue(landing.get(0).descending());
        assertTrue(Play.said(p).contains("Satellite #1 is landing at "), Play.said(p));
    }

    @Test
    void aRightClickOnTheMapMovesTheStrikeOffTheTrackedPick() throws Exception {
        ServerPlayer p = genius();
        Sat s = inOrbit(p, false, false);
        s.battery = s.maxBattery();
        ServerPlayer mm = Play.player();
        // Metro Man stands 40 blocks west, inside the area the map shows.
        mm.m_6021_(p.m_20185_() - 40, 64, p.m_20189_());
        // The client context lasts only for the clicks; the ticks that follow run outside it.
        try (AutoCloseable client = Play.clientOf(p)) {
            openMap(p);
            SatMapScreen map = (SatMapScreen) MC.f_91080_;
            SatNet.command(SatNet.TRACK, 0, 0, 0, mm.m_20148_());
            // The map centres on the satellite over p; Metro Man's dot is 13 px west of it.
            int cx = (8 + map.f_96543_ - 168) / 2, cy = (24 + map.f_96544_ - 8) / 2;
            map.m_6375_(cx - 13, cy, 0); // pick the tracked player
            // Button 1, the right click, moves the aim 60 px east of the centre, away from the
            // picked player.
            map.m_6375_(cx + 60, cy, 1); // then aim at open ground east of the uplink
            map.m_86600_();
            // The strike button sits 150 px in from the right edge and 46 px up from the bottom.
            // It is clicked twice, and exactly one strike must follow.
            int strikeX = map.f_96543_ - 150, strikeY = map.f_96544_ - 46;
            map.m_6375_(strikeX, strikeY, 0);
            map.m_6375_(strikeX, strikeY, 0);
        }
        Play.tick(2);
        List<OrbitalStrikeEntity> strikes = near(OrbitalStrikeEntity.class, p.m_20185_(), 64, p.m_20189_(), 300);
        assertEquals(1, strikes.size());
        // The strike lands more than 100 blocks east of p, so the right-click aim replaced the
        // tracked player's position.
        assertTrue(strikes.get(0).m_20185_() > p.m_20185_() + 100, "struck at " + strikes.get(0).m_20185_());
    }

    @Test
    void mapCommandsNeedAnOpenUplinkSession() {
        ServerPlayer p = genius();
        Sat s = inOrbit(p, false, false);
        uplink(p); // built, but the map was never opened
        // LAND is ignored while no map has been opened from the uplink.
        Play.asClient(p, () -> SatNet.command(SatNet.LAND, s.number, 0, 0, null));
        assertEquals(1, sats(p).size());
        openMap(p);
        p.m_20137_(ModSatellite.TAG);
        // Even with the map open, the command is refused after the marker call on the line before.
        Play.asClient(p, () -> SatNet.command(SatNet.LAND, s.number, 0, 0, null));
        assertEquals(1, sats(p).size());
    }

    // the camera feed
    @Test
    void watchingThroughASatelliteAndLeavingByTheExitKey() {
        ServerPlayer p = genius();
        Sat s = inOrbit(p, false, false);
        openMap(p);
        // The starting position is saved to check the decoy spot and the return.
        double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();
        Play.asClient(p, () -> SatNet.command(SatNet.WATCH, s.number, 0, 0, null));
        assertTrue(SatView.viewing(p));
        assertTrue(p.m_5833_());
        // The feed lifts the player SatView.START_ABOVE above y 64 and leaves a decoy within one
        // block of where they stood.
        assertEquals(64 + SatView.START_ABOVE, p.m_20186_(), 1e-6);
        assertEquals(1, near(SatDecoyEntity.class, x, y, z, 1).size());
        assertTrue(SatClient.view.active);
        assertEquals(s.number, SatClient.view.number);
        // With only one satellite in orbit, NEXT reports that there is nothing to switch to.
        Play.asClient(p, () -> SatNet.viewInput(SatNet.NEXT));
        assertTrue(Play.said(p).contains("No other satellite to switch to."), Play.said(p));
        Play.asClient(p, () -> {
            // The exit key needs a tick for the server to end the feed. The player then drops back
            // to the saved height.
            press(GLFW.GLFW_KEY_BACKSPACE);
            Play.tick(1);
        });
        assertFalse(SatView.viewing(p));
        assertFalse(p.m_5833_());
        assertEquals(y, p.m_20186_(), 1e-6);
        assertFalse(SatClient.view.active);
        // The decoy is gone within 20 ticks of leaving.
        Play.tick(20);
        assertTrue(near(SatDecoyEntity.class, x, y, z, 1).isEmpty());
    }

    @Test
    void feedDrainsTheBatteryAndEndsWhenItIsFlat() {
        ServerPlayer p = genius();
        Sat s = inOrbit(p, false, false);
        // Three battery units run out within 40 ticks of watching.
        s.battery = 3;
        openMap(p);
        Play.asClient(p, () -> SatNet.command(SatNet.WATCH, s.number, 0, 0, null));
        // Night time stops charging, so only the drain acts. Time goes back to 1000 in finally.
        LEVEL.m_8615_(14000); // night: no charging meanwhile
        try {
            Play.tick(40);
        } finally {
            LEVEL.m_8615_(1000);
        }
        assertFalse(SatView.viewing(p));
        // Ending the feed on a flat battery puts the player back in survival mode.
        assertEquals(GameType.SURVIVAL, p.f_8941_.m_9290_());
        assertTrue(Play.said(p).contains("Satellite #1's battery is flat."), Play.said(p));
    }

    // orbital strikes
    @Test
    void orbitalStrikeBlastsTheTarget() {
        ServerPlayer p = genius();
        Sat s = inOrbit(p, false, false);
        s.battery = s.maxBattery();
        Villager v = EntityType.f_20492_.m_20615_(LEVEL);
        v.m_6034_(p.m_20185_() + 3, 64, p.m_20189_() + 3);
        LEVEL.m_7967_(v);
        BlockPos floor = v.m_20183_().m_7495_();
        // start returns null on success and a message otherwise. A strike at once reports the
        // target's x and takes STRIKE_COST from the battery.
        assertNull(OrbitalStrike.start(LEVEL, p, v.m_20185_(), v.m_20189_(), null));
        assertTrue(Play.said(p).contains("Satellite #1 firing at " + (int) v.m_20185_()), Play.said(p));
        assertTrue(Chronicle.has(p, "villain/orbital_strike"));
        assertEquals(s.maxBattery() - Sat.STRIKE_COST, s.battery, 1e-3);
        Play.tick(2);
        // The strike entity appears over the target two ticks later.
        assertEquals(1, near(OrbitalStrikeEntity.class, v.m_20185_(), 64, v.m_20189_(), 2).size());
        assertTrue(Play.said(p).contains("ORBITAL STRIKE INCOMING!"), Play.said(p));
        // HIT plus one ticks later the villager is hurt and the block under it has been changed.
        Play.tick(OrbitalStrikeEntity.HIT + 1);
        assertTrue(v.m_21223_() < v.m_21233_());
        assertTrue(LEVEL.m_8055_(floor).m_60795_());
    }

    @Test
    void strikeIsRefusedOutOfRangeWhileCoolingAndOnLowBattery() {
        ServerPlayer p = genius();
        Sat s = inOrbit(p, false, false);
        // Refusals come in this order: a fresh satellite lacks the battery for a strike, then a
        // target 1000 blocks east is out of range.
        assertEquals("Satellite #1 is low on battery.",
                OrbitalStrike.start(LEVEL, p, p.m_20185_(), p.m_20189_(), null).getString());
        s.battery = s.maxBattery();
        assertEquals("No satellite covers that spot.",
                OrbitalStrike.start(LEVEL, p, p.m_20185_() + 1000, p.m_20189_(), null).getString());
        // The first strike in range succeeds, and the next is refused with a 60 s cooldown.
        assertNull(OrbitalStrike.start(LEVEL, p, p.m_20185_() + 5, p.m_20189_() + 5, null));
        assertEquals("Satellites cooling down: 60 s",
                OrbitalStrike.start(LEVEL, p, p.m_20185_() + 5, p.m_20189_() + 5, null).getString());
        ServerPlayer plain = Play.player();
        // A plain player with a charged satellite is still refused for not being a genius.
        inOrbit(plain, false, false).battery = 2400;
        assertEquals("Only an evil genius knows how to work this.",
                OrbitalStrike.start(LEVEL, plain, plain.m_20185_(), plain.m_20189_(), null).getString());
    }

    // the Mega Satellite
    @Test
    void megaSatelliteScansInItsChosenMode() {
        ServerPlayer p = genius();
        Sat s = inOrbit(p, false, true);
        s.battery = s.maxBattery();
        Villager v = EntityType.f_20492_.m_20615_(LEVEL);
        v.m_6034_(p.m_20185_() + 3, 64, p.m_20189_() + 3);
        LEVEL.m_7967_(v);
        openMap(p);
        Play.asClient(p, () -> {
            SatNet.command(SatNet.WATCH, s.number, 0, 0, null);
            // Three MODE presses step the mode from strike through sweep and tractor to scan; each
            // change is announced.
            for (int i = 0; i < 3; i++) SatNet.viewInput(SatNet.MODE); // strike, sweep, tractor, scan
        });
        assertTrue(Play.said(p).contains("Scan: Reports players and mobs near the target and makes them glow."),
                Play.said(p));
        assertEquals(MegaModes.Mode.SCAN.ordinal(), SatClient.view.mode);
        Play.asClient(p, () -> SatNet.viewInput(SatNet.FIRE));
        // Scan makes the villager glow and counts it as one mob and zero players, costing
        // SCAN.cost.
        assertTrue(v.m_21023_(MobEffects.f_19619_));
        assertTrue(Play.said(p).contains("Scan: 0 players, 1 mobs."), Play.said(p));
        assertEquals(s.maxBattery() - MegaModes.Mode.SCAN.cost, s.battery, 1e-3);
        Play.asClient(p, () -> SatNet.viewInput(SatNet.FIRE));
        // A second fire right away is refused with the 10 s cooldown.
        assertTrue(Play.said(p).contains("Satellites cooling down: 10 s"), Play.said(p));
    }

    @Test
    void broadcastTypedIntoTheScreenReachesPlayersBelow() {
        ServerPlayer p = genius();
        Sat s = inOrbit(p, true, true); // a mega relay keeps the broadcast mode
        s.battery = s.maxBattery();
        ServerPlayer below = Play.player();
        below.m_6021_(p.m_20185_() + 2, 64, p.m_20189_());
        openMap(p);
        Play.asClient(p, () -> {
            SatNet.command(SatNet.WATCH, s.number, 0, 0, null);
            SatNet.viewInput(SatNet.MODE); // scan -> broadcast
            // The V key opens the broadcast screen after a tick. Characters go through the client
            // char callback, and Enter sends the text and closes the screen.
            press(GLFW.GLFW_KEY_V);
            Play.tick(1);
            assertTrue(MC.f_91080_ instanceof BroadcastScreen);
            for (char c : "Hello".toCharArray()) MC.f_91068_.m_90889_(0L, c, 0);
            press(GLFW.GLFW_KEY_ENTER);
        });
        assertFalse(MC.f_91080_ instanceof BroadcastScreen);
        // The sky line is prefixed with "[Sky]" and the sender's name, and it reaches both the
        // player below and the sender.
        String line = "[Sky] " + p.m_36316_().getName() + ": Hello";
        assertTrue(Play.said(below).contains(line), Play.said(below));
        assertTrue(Play.said(p).contains(line), Play.said(p));
        // A hologram appears 45 blocks above y 64 at the satellite's x and z, and BROADCAST.cost
        // is taken from the battery.
        assertEquals(1, near(SkyHologramEntity.class, s.x, 64 + 45, s.z, 2).size());
        assertEquals(s.maxBattery() - MegaModes.Mode.BROADCAST.cost, s.battery, 1e-3);
    }

    // glasses
    @Test
    void glassesGoOnTheHead() {
        ServerPlayer p = Play.player();
        assertFalse(GlassesItem.wearing(p));
        // Using the glasses puts them in the head slot, which is what wearing checks.
        Play.use(p, new ItemStack(ModSatellite.GLASSES.get()));
        assertSame(ModSatellite.GLASSES.get(), p.m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertTrue(GlassesItem.wearing(p));
    }

    // the command tablet
    @Test
    void commandTabletOpensTheMapWithoutAnUplink() {
        ServerPlayer p = genius();
        p.m_150109_().m_36054_(new ItemStack(ModScheme.COMMAND_TABLET.get()));
        // With no satellite in orbit, the tablet reports that and opens no map.
        Play.asClient(p, SatNet::tabletMap);
        assertTrue(Play.said(p).contains("You have no satellites in orbit."), Play.said(p));
        assertFalse(MC.f_91080_ instanceof SatMapScreen);
        inOrbit(p, false, false);
        Play.asClient(p, SatNet::tabletMap);
        assertTrue(MC.f_91080_ instanceof SatMapScreen);
        MC.m_91152_(null);
        ServerPlayer plain = Play.player();
        plain.m_150109_().m_36054_(new ItemStack(ModScheme.COMMAND_TABLET.get()));
        // A plain player with a tablet and a satellite is still refused.
        inOrbit(plain, false, false);
        Play.asClient(plain, SatNet::tabletMap);
        assertTrue(Play.said(plain).contains("Only an evil genius knows how to work this."), Play.said(plain));
        assertFalse(MC.f_91080_ instanceof SatMapScreen);
    }

}
