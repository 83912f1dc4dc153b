/*
 * Tests WorldSafety's game rules and the answers derived from them: crater mode and radius cap,
 * the nanobot, explosive and mech grief switches, and claim checks made through Forge's
 * block-break event. The rules belong to the one shared game, so tests change them through the set
 * helpers and an after-each hook restores the defaults. The last test drives the "mml safety"
 * command. It covers the summary, presets, crater settings and refusal of changes from a
 * non-operator player.
 */
package com.dravoro.metromanlives.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.dravoro.metromanlives.Play;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldSafetyTest {

    private static ServerLevel level() {
        return Play.level();
    }

    private static GameRules rules() {
        return level().m_46469_();
    }

    /**
     * Two overloads picked by the value's type: an int for integer rules and a boolean for boolean
     * rules.
     */
    private static void set(GameRules.Key<GameRules.IntegerValue> key, int value) {
        rules().m_46170_(key).m_151489_(value, level().m_7654_());
    }

    private static void set(GameRules.Key<GameRules.BooleanValue> key, boolean value) {
        rules().m_46170_(key).m_46246_(value, level().m_7654_());
    }

    /** The rules are shared by the whole game: put the defaults back. */
    @AfterEach
    void defaults() {
        set(WorldSafety.CRATER_MODE, 0);
        set(WorldSafety.CRATER_MAX_RADIUS, 16);
        // The vanilla rule that the tests switch off to stop nanobots is reset along with the
        // mod's own switches.
        for (var key : List.of(WorldSafety.NANOBOT_GRIEF, WorldSafety.EXPLOSIVE_GRIEF, WorldSafety.MECH_BREAKS_BLOCKS,
                WorldSafety.RESPECT_CLAIMS, GameRules.f_46132_))
            set(key, true);
    }

    @Test
    void rulesStartAtTheirDefaultsAndDriveTheAnswers() {
        ServerLevel l = level();
        assertEquals(WorldSafety.CRATER_FULL, WorldSafety.craterMode(l));
        // In full mode the requested radius comes back unchanged.
        assertEquals(40f, WorldSafety.craterRadius(l, 40f));
        assertTrue(WorldSafety.nanobotGrief(l) && WorldSafety.explosiveGrief(l) && WorldSafety.mechBreaksBlocks(l)
                && WorldSafety.respectClaims(l));

        set(WorldSafety.CRATER_MODE, WorldSafety.CRATER_CAPPED);
        // Capped mode returns the smaller of request and cap: with a cap of 16, 40 becomes 16 and
        // 8 stays 8.
        assertEquals(16f, WorldSafety.craterRadius(l, 40f));
        assertEquals(8f, WorldSafety.craterRadius(l, 8f));
        set(WorldSafety.CRATER_MAX_RADIUS, 0);
        assertEquals(1f, WorldSafety.craterRadius(l, 40f)); // the cap never goes below 1
        set(WorldSafety.CRATER_MODE, 7);
        assertEquals(WorldSafety.CRATER_FULL, WorldSafety.craterMode(l)); // unknown mode: full craters
        set(GameRules.f_46132_, false);
        assertFalse(WorldSafety.nanobotGrief(l)); // mobGriefing off stops nanobots too
        set(WorldSafety.EXPLOSIVE_GRIEF, false);
        set(WorldSafety.MECH_BREAKS_BLOCKS, false);
        assertFalse(WorldSafety.explosiveGrief(l) || WorldSafety.mechBreaksBlocks(l));
    }

    @Test
    void breaksAskProtectionOncePerColumnUnlessClaimsAreIgnored() {
        ServerPlayer p = Play.player();
        BlockPos claimed = p.m_20183_().m_7918_(2, 3, 2);
        List<Player> asked = new ArrayList<>();
        Consumer<BlockEvent.BreakEvent> claims = e -> {
            asked.add(e.getPlayer());
            if (e.getPos().equals(claimed)) e.setCanceled(true);
        };
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, BlockEvent.BreakEvent.class, claims);
        try {
            // mayBreak fires one event per call: refused at the claimed block, allowed one block
            // above it.
            assertFalse(WorldSafety.mayBreak(level(), claimed, p));
            assertTrue(WorldSafety.mayBreak(level(), claimed.m_7494_(), p));
            assertSame(p, asked.get(0));

            // A guard with no player still posts the event, on behalf of a FakePlayer.
            WorldSafety.Guard blast = WorldSafety.guard(level(), null);
            // The guard answers per x/z column. The second query in the same column reuses the
            // first answer, so only one more event is posted: three in total.
            assertFalse(blast.column(claimed.m_123341_(), claimed.m_123342_(), claimed.m_123343_()));
            assertFalse(blast.column(claimed.m_123341_(), 64, claimed.m_123343_())); // same column: same answer
            assertEquals(3, asked.size());
            assertTrue(asked.get(2) instanceof FakePlayer); // no player behind the blast

            // A new guard keeps its own cache. Its first query, at y 64, is allowed, and that
            // answer then covers the claimed height in the same column.
            WorldSafety.Guard low = WorldSafety.guard(level(), p);
            assertTrue(low.column(claimed.m_123341_(), 64, claimed.m_123343_())); // asked lower down first
            assertTrue(low.column(claimed.m_123341_(), claimed.m_123342_(), claimed.m_123343_()));

            set(WorldSafety.RESPECT_CLAIMS, false);
            // With claims ignored, neither mayBreak nor a guard posts any event, so the recording
            // list stays empty.
            asked.clear();
            assertTrue(WorldSafety.mayBreak(level(), claimed, p));
            assertTrue(WorldSafety.guard(level(), p).column(claimed.m_123341_(), claimed.m_123342_(), claimed.m_123343_()));
            assertEquals(List.of(), asked);
        } finally {
            // Unregistered in finally so the cancelling listener never stays on the shared event
            // bus for later tests.
            MinecraftForge.EVENT_BUS.unregister(claims);
        }
    }

    @Test
    void safetyCommandShowsAndSetsPresetsAndCraters() {
        ServerPlayer p = Play.player();
        // The command returns 1 when it applies a change and 0 when it rejects the input.
        assertEquals(1, Play.command(p, "mml safety preset safe"));
        assertEquals(WorldSafety.CRATER_COSMETIC, WorldSafety.craterMode(level()));
        assertFalse(WorldSafety.nanobotGrief(level()) || WorldSafety.explosiveGrief(level())
                || WorldSafety.mechBreaksBlocks(level()));
        assertTrue(Play.said(p).contains("Craters (mmlCraterMode): cosmetic (no blocks removed)"), Play.said(p));

        // Capped at 40, a requested 100 comes back as 40.
        assertEquals(1, Play.command(p, "mml safety craters capped 40"));
        assertEquals(40f, WorldSafety.craterRadius(level(), 100f));
        assertEquals(1, Play.command(p, "mml safety preset friendly"));
        assertEquals(12f, WorldSafety.craterRadius(level(), 100f)); // the friendly preset resets the cap
        assertTrue(WorldSafety.explosiveGrief(level()) && !WorldSafety.nanobotGrief(level()));
        // Caps of 0 and 129 are both refused, so the accepted range lies strictly between them.
        assertEquals(0, Play.command(p, "mml safety craters capped 0"));
        assertEquals(0, Play.command(p, "mml safety craters capped 129"));
        // Switching to full mode changes only the mode; the cap set by the friendly preset stays
        // at 12.
        assertEquals(1, Play.command(p, "mml safety craters full"));
        assertEquals(WorldSafety.CRATER_FULL, WorldSafety.craterMode(level()));
        assertEquals(12, rules().m_46215_(WorldSafety.CRATER_MAX_RADIUS)); // radius left alone

        set(GameRules.f_46132_, false);
        // The plain command prints the summary. The nanobot line names mobGriefing when that
        // vanilla rule is off.
        assertEquals(1, Play.command(p, "mml safety"));
        assertTrue(Play.said(p).contains("Nanobots eat blocks (mmlNanobotGrief): off, but mobGriefing is off"), Play.said(p));

        // A player created with false issues the preset command, and the rules stay as the
        // friendly preset left them.
        ServerPlayer guest = Play.player(false);
        Play.command(guest, "mml safety preset full");
        assertFalse(rules().m_46207_(WorldSafety.NANOBOT_GRIEF)); // still friendly: only operators may change it
    }
}
