/*
 * Tests the unstable nanite canister and the nanobots it releases, including the per-player cap
 * game rule, the kill switch for one's own bots or, when sneaking, for everyone's, the
 * nanobot-grief rule, and block targets. Targets are picked on the client's NanoTargetScreen,
 * reach the server through NanoNet, and are stored on the canister by NanoTargets. Bots spawned
 * from that canister must eat only those blocks, even after a save and load. The level is shared,
 * so an AfterEach hook shuts down every swarm and puts the cap back.
 */
package com.dravoro.metromanlives.nano;

import static com.dravoro.metromanlives.nano.ChargeTest.lookingDown;
import static com.dravoro.metromanlives.nano.ChargeTest.nanobotGrief;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.client.NanoTargetScreen;
import com.dravoro.metromanlives.museum.ModMuseum;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Canister targets, unstable nanobots and the kill switch. */
class NanobotTest {

    private static List<UnstableNanobot> bots(ServerPlayer p) {
        // Counts bots within 24 blocks of the player's bounding box, which covers the area the
        // tests watch.
        return Play.level().m_6443_(UnstableNanobot.class, p.m_20191_().m_82400_(24), b -> true);
    }

    private static void maxPerPlayer(int n) {
        // Sets UnstableNanobot.MAX_BOTS_RULE, the per-player bot cap game rule, on the shared
        // level.
        Play.level().m_46469_().m_46170_(UnstableNanobot.MAX_BOTS_RULE).m_151489_(n, Play.game().server);
    }

    /** No bot outlives its test: every swarm is shut down and the cap put back. */
    @AfterEach
    void shutDown() {
        // The true argument shuts down everyone's bots, as the sneaking kill switch does. The 70
        // ticks that follow match the time the tests give shut-down bots to disappear.
        UnstableNanobot.killSwitch(Play.level(), Play.game().player, true);
        Play.tick(70);
        maxPerPlayer(UnstableNanobot.MAX_PER_OWNER);
    }

    @Test
    void releasedBotsEatBudUpToTheCapAndTheKillSwitchStopsThem() {
        ServerPlayer p = lookingDown();
        ItemStack kill = new ItemStack(ModNano.NANITE_KILL_SWITCH.get());
        Play.use(p, kill);
        // Before any release the kill switch finds nothing and says so.
        assertTrue(Play.said(p).contains("Kill switch: no nanobots to shut down."), Play.said(p));

        // The cap is raised to 12 so that budding is visible beyond the first eight bots.
        maxPerPlayer(12);
        Play.use(p, new ItemStack(ModNano.UNSTABLE_NANITE_CANISTER.get()));
        Play.tick(3);
        assertEquals(8, bots(p).size(), "a release sprays eight");
        Play.tick(200);
        int n = bots(p).size();
        // After 200 ticks the count is exactly 12, so budding stops at the cap and never goes past
        // it.
        assertEquals(12, n, "budded up to the per-player cap");
        BlockPos c = p.m_20183_().m_7495_();
        int eaten = 0;
        // This scans a 17 by 17 square of the floor under the player and needs at least four eaten
        // blocks.
        for (int dx = -8; dx <= 8; dx++)
            for (int dz = -8; dz <= 8; dz++)
                if (Play.level().m_8055_(c.m_7918_(dx, 0, dz)).m_60795_()) eaten++;
        assertTrue(eaten >= 4, "the floor is chewed: " + eaten);

        Play.tick(20);
        Play.use(p, kill);
        // The report counts every bot shut down, here the full cap of 12.
        assertTrue(Play.said(p).contains("Kill switch: 12 nanobots shut down."), Play.said(p));
        Play.tick(70);
        assertTrue(bots(p).isEmpty());
    }

    @Test
    void sneakingKillSwitchStopsEveryonesBots() {
        ServerPlayer thrower = lookingDown();
        Play.use(thrower, new ItemStack(ModNano.UNSTABLE_NANITE_CANISTER.get()));
        Play.tick(3);
        ServerPlayer other = Play.player();
        // The second player stands two blocks from the thrower, close to the same swarm.
        other.m_6021_(thrower.m_20185_() + 2, 64, thrower.m_20189_());
        ItemStack kill = new ItemStack(ModNano.NANITE_KILL_SWITCH.get());
        Play.use(other, kill);
        // Without sneaking, the kill switch only reaches the user's own bots, and these belong to
        // the thrower.
        assertTrue(Play.said(other).contains("no nanobots"), "not his bots: " + Play.said(other));
        Play.tick(20);
        other.m_20260_(true);
        Play.use(other, kill);
        // Sneaking reaches the thrower's eight bots as well.
        assertTrue(Play.said(other).contains("Kill switch: 8 nanobots shut down."), Play.said(other));
        Play.tick(70);
        assertTrue(bots(thrower).isEmpty());
    }

    @Test
    void releaseFizzlesWithNanobotGriefOff() {
        ServerPlayer p = lookingDown();
        nanobotGrief(false);
        try {
            Play.use(p, new ItemStack(ModNano.UNSTABLE_NANITE_CANISTER.get()));
            Play.tick(3);
        } finally {
            nanobotGrief(true);
        }
        // With griefing off, the release spawns no bots and only tells the player why.
        assertTrue(bots(p).isEmpty());
        assertTrue(Play.said(p).contains("The nanites fizzle out. Nanobot griefing is off in this world."), Play.said(p));
    }

    @Test
    void theTargetScreenPicksWhatTheCanistersBotsEat() {
        // The picker runs on the launcher's own client; its message reaches the server as that player.
        ServerPlayer dev = Play.game().player;
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        // Two stacks are used, one in the server player's hand and one in the client player's
        // hand. The screen opens from the client stack, but its picks are written to the server
        // stack.
        ItemStack server = new ItemStack(ModNano.UNSTABLE_NANITE_CANISTER.get());
        ItemStack client = new ItemStack(ModNano.UNSTABLE_NANITE_CANISTER.get());
        dev.m_21008_(InteractionHand.MAIN_HAND, server);
        me.m_21008_(InteractionHand.MAIN_HAND, client);
        try {
            me.m_20260_(true);
            // A sneaking use on the client opens the target picker.
            client.m_41682_(me.m_9236_(), me, InteractionHand.MAIN_HAND);
            me.m_20260_(false);
            NanoTargetScreen screen = (NanoTargetScreen) Minecraft.m_91087_().f_91080_;
            // The panel is 232 by 190 and centred on screen, so the first cell is at offset 9, 41
            // from its corner.
            int left = (screen.f_96543_ - 232) / 2, top = (screen.f_96544_ - 190) / 2;
            assertTrue(screen.m_6375_(left + 9, top + 41, 0), "clicked the first cell");
            assertEquals(Set.of("minecraft:lava"), NanoTargets.ids(server));

            NanoNet.sendSetTarget(InteractionHand.MAIN_HAND, "metromanlives:gilded_tile");
            NanoNet.sendSetTarget(InteractionHand.MAIN_HAND, "minecraft:lightning_rod");
            NanoNet.sendSetTarget(InteractionHand.MAIN_HAND, "minecraft:air");
            // Of the three ids sent, only the gilded tile is added; the lightning rod and air are
            // refused.
            assertEquals(Set.of("minecraft:lava", "metromanlives:gilded_tile"), NanoTargets.ids(server),
                    "copper and air cannot be picked");
            NanoNet.sendSetTarget(InteractionHand.MAIN_HAND, "minecraft:lava");
            assertEquals(Set.of("metromanlives:gilded_tile"), NanoTargets.ids(server), "a second pick unpicks");
            // The copy keeps the gilded-tile-only pick for the eating check, before the empty id
            // clears the server stack.
            ItemStack picked = server.m_41777_();
            NanoNet.sendSetTarget(InteractionHand.MAIN_HAND, "");
            // An empty id removes the stack's tag entirely instead of leaving an empty list.
            assertNull(server.m_41783_(), "cleared");

            ServerPlayer p = lookingDown();
            BlockPos tile = p.m_20183_().m_7918_(2, 0, 2);
            // The tile sits at the player's height, two blocks off on each axis, within reach of
            // the released bots.
            Play.level().m_7731_(tile, ModMuseum.GILDED_TILE.get().m_49966_(), 3);
            Play.use(p, picked);
            Play.tick(120);
            assertTrue(Play.level().m_8055_(tile).m_60795_(), "the picked block is eaten");
            BlockPos c = p.m_20183_().m_7495_();
            // Across the 13 by 13 floor around the player, every block must still be solid.
            for (int dx = -6; dx <= 6; dx++)
                for (int dz = -6; dz <= 6; dz++)
                    assertFalse(Play.level().m_8055_(c.m_7918_(dx, 0, dz)).m_60795_(), "the stone floor is left");
        } finally {
            // The client screen and both hands belong to players the other tests share, so they
            // are reset even when an assertion fails.
            Minecraft.m_91087_().m_91152_(null);
            dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            me.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    @Test
    void reloadedBotsStillEatOnlyThePickedBlocks() {
        ServerPlayer p = lookingDown();
        ItemStack picked = new ItemStack(ModNano.UNSTABLE_NANITE_CANISTER.get());
        // The target is set directly on the stack, without the screen.
        NanoTargets.toggle(picked, "metromanlives:gilded_tile");
        Play.use(p, picked);
        Play.tick(3);
        for (UnstableNanobot b : bots(p)) { // saved and loaded again, as a chunk reload does
            // Each bot is saved, discarded and replaced by a loaded copy, so the target list has
            // to survive the saved data.
            UnstableNanobot again = ModNano.UNSTABLE_NANOBOT.get().m_20615_(Play.level());
            again.m_20258_(b.m_20240_(new CompoundTag()));
            b.m_146870_();
            Play.level().m_7967_(again);
        }
        Play.tick(120);
        BlockPos c = p.m_20183_().m_7495_();
        for (int dx = -6; dx <= 6; dx++)
            for (int dz = -6; dz <= 6; dz++)
                assertFalse(Play.level().m_8055_(c.m_7918_(dx, 0, dz)).m_60795_(), "the stone floor is left");
    }
}
