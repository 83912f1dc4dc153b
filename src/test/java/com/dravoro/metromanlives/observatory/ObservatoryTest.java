/*
 * Exercises the telescope death ray end to end on one shared level. Each test builds a dome
 * through the dome helper, which sets a clear morning, lays copper under the telescope, places the
 * console and telescope, and ticks once. Charge is forced by writing a Charge value into the
 * telescope's saved tag and loading it back. Orders are sent as client packets through the order
 * helper, so they pass the same server checks a real console click would. Tests then advance time
 * with Play.tick and read phase, charge, target and dome state straight from the block entity.
 */
package com.dravoro.metromanlives.observatory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.trap.ModTraps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import org.junit.jupiter.api.Test;

class ObservatoryTest {
    /**
     * Shared by every test, so a time of day set by one test stays until something sets it again;
     * the night case below sets the morning back for that reason.
     */
    private static final ServerLevel LEVEL = Play.level();

    /** A telescope 6 above the player's floor, 3 blocks south, under a 7x7 copper roof with a console. */
    private record Dome(ServerPlayer p, BlockPos telescope, BlockPos console, TelescopeBlockEntity be) {}

    /**
     * size counts how many cells of the 7x7 grid get copper, taken in dx-then-dz order: 49 fills
     * the roof, and 39 stops one short of the 40 the dome needs.
     */
    private static Dome dome(ServerPlayer p, Block copper, int size) {
        LEVEL.m_8615_(1000); // a clear morning
        LEVEL.m_8606_(12000, 0, false, false);
        BlockPos base = p.m_20183_();
        // The telescope sits 6 up and 3 south of the player's feet, so its roof layer, one below
        // it, is 5 above the floor and spans z 0 to 6 and x -3 to 3 from the base.
        BlockPos tel = base.m_7918_(0, 6, 3);
        int placed = 0;
        // placed grows on every cell whether or not it is filled, so exactly the first size cells
        // get copper and the rest are left alone.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                if (placed++ < size) LEVEL.m_7731_(tel.m_7918_(dx, -1, dz), copper.m_49966_(), 3);
        // At floor level, 2 across and 5 along from the player, about 5.4 blocks away and inside
        // the 8-block reach that orders need.
        BlockPos console = base.m_7918_(2, 0, 5);
        LEVEL.m_7731_(console, ModObservatory.CONSOLE.get().m_49966_(), 3);
        LEVEL.m_7731_(tel, ModObservatory.TELESCOPE.get().m_49966_(), 3);
        // The single tick gives the new telescope one update before tests read copper, sky and
        // console from it.
        Play.tick(1);
        // The cast expects the telescope block to have made a TelescopeBlockEntity at its
        // position.
        return new Dome(p, tel, console, (TelescopeBlockEntity) LEVEL.m_7702_(tel));
    }

    private static Dome dome(ServerPlayer p) {
        // 49 fills the whole 7x7 roof, giving a formed dome.
        return dome(p, ModTraps.COPPER_BARS.get(), 49);
    }

    /**
     * Sets charge by round-tripping the saved tag: only the Charge key is overwritten before the
     * tag is loaded back, so no setter is needed.
     */
    private static void charge(TelescopeBlockEntity be, int charge) {
        CompoundTag tag = be.m_187482_();
        tag.m_128405_("Charge", charge);
        be.m_142466_(tag);
    }

    /** Sends an observatory order over the mod's channel from the client, logged in as p. */
    private static void order(ServerPlayer p, BlockPos console, byte action, int entity) {
        Play.asClient(p, () -> ObservatoryNet.send(console, action, entity));
    }

    /**
     * The mm tag is what marks a player as Metro Man in these tests. The spot 4 east and 6 south
     * of the owner lies just outside the roof, whose cells reach only 3 either side of the
     * telescope.
     */
    private static ServerPlayer visitor(Dome d, boolean metroMan) {
        ServerPlayer q = Play.player();
        if (metroMan) q.m_20049_("mm");
        q.m_6021_(d.p.m_20185_() + 4, 64, d.p.m_20189_() + 6);
        return q;
    }

    // dome scan
    @Test
    void domeScanFindsCopperSkyAndConsole() {
        Dome d = dome(Play.player());
        // 49 matches the full roof laid by the two-argument helper, and one console nearby
        // completes the dome.
        assertEquals(49, d.be.copper());
        assertTrue(d.be.sky());
        assertTrue(d.be.hasConsole());
        assertTrue(d.be.formed());
    }

    @Test
    void domeIsNotFormedWithTooLittleCopperOrNoSky() {
        // 39 bars is one under the 40-block minimum named in the refusal message, so copper is
        // counted but the dome is not formed.
        Dome thin = dome(Play.player(), ModTraps.COPPER_BARS.get(), 39);
        assertEquals(39, thin.be.copper());
        assertFalse(thin.be.formed());
        assertEquals("The death ray is not built: it needs a copper dome of 40 blocks, open sky and a console.",
                thin.be.cantFire().getString());
        Dome roofed = dome(Play.player());
        // The block placed 3 above the telescope covers it, and only a rescan notices that.
        LEVEL.m_7731_(roofed.telescope.m_6630_(3), Blocks.f_50069_.m_49966_(), 3);
        Play.tick(41); // the next scan
        assertFalse(roofed.be.sky());
        assertFalse(roofed.be.formed());
    }

    // charging
    @Test
    void formedDomeChargesOnePerDaylightTickUpToTheMaximum() {
        Dome d = dome(Play.player());
        int before = d.be.charge();
        // Twenty daylight ticks at a formed dome add exactly 20, one per tick.
        Play.tick(20);
        assertEquals(before + 20, d.be.charge());
        // Starting one below MAX_CHARGE, five ticks would reach MAX_CHARGE + 4 without a cap; the
        // assertion shows charge stops at MAX_CHARGE.
        charge(d.be, TelescopeBlockEntity.MAX_CHARGE - 1);
        Play.tick(5);
        assertEquals(TelescopeBlockEntity.MAX_CHARGE, d.be.charge());
        // Only 10 bars, well short of 40, so no charge builds at all.
        Dome unbuilt = dome(Play.player(), ModTraps.COPPER_BARS.get(), 10);
        Play.tick(20);
        assertEquals(0, unbuilt.be.charge());
        Dome night = dome(Play.player());
        // At 14000 it is night, so the charge taken at dusk must not change over 20 ticks; the
        // clock goes back to 1000 afterwards because the level is shared.
        LEVEL.m_8615_(14000);
        int dusk = night.be.charge();
        Play.tick(20);
        LEVEL.m_8615_(1000);
        assertEquals(dusk, night.be.charge());
    }

    // the console
    @Test
    void consoleOfAFormedDomeRecordsTheObservatory() {
        Dome d = dome(Play.player());
        // Using the console empty-handed records the observatory in the chronicle only for a
        // formed dome; with 20 bars nothing is recorded.
        Play.useOn(d.p, ItemStack.f_41583_, d.console, Direction.UP);
        assertTrue(Chronicle.has(d.p, "tech/observatory"));
        Dome thin = dome(Play.player(), ModTraps.COPPER_BARS.get(), 20);
        Play.useOn(thin.p, ItemStack.f_41583_, thin.console, Direction.UP);
        assertFalse(Chronicle.has(thin.p, "tech/observatory"));
    }

    // orders
    @Test
    void fireOrderFromAnEvilGeniusStartsTheShot() {
        Dome d = dome(Play.player());
        // The death-ray tag is what lets a player work the console; the next test shows an
        // untagged player is refused.
        d.p.m_20049_(ObservatoryNet.TAG_DEATH_RAY);
        charge(d.be, TelescopeBlockEntity.MAX_CHARGE);
        ServerPlayer target = visitor(d, false);
        // A successful fire order opens the telescope, locks the target by entity id and spends
        // the whole charge at once.
        order(d.p, d.console, ObservatoryNet.FIRE, target.m_19879_());
        assertEquals(TelescopeBlockEntity.OPEN, d.be.phase());
        assertEquals(target.m_19879_(), d.be.targetId());
        assertEquals(0, d.be.charge());
        // -1 stands for no entity in orders that take no target.
        order(d.p, d.console, ObservatoryNet.AUTO_ON, -1);
        assertTrue(d.be.auto());
        order(d.p, d.console, ObservatoryNet.AUTO_OFF, -1);
        assertFalse(d.be.auto());
    }

    @Test
    void ordersAreRefusedWithoutTheTagChargeOrReach() {
        Dome d = dome(Play.player());
        ServerPlayer target = visitor(d, false);
        charge(d.be, TelescopeBlockEntity.MAX_CHARGE);
        order(d.p, d.console, ObservatoryNet.FIRE, target.m_19879_());
        assertTrue(Play.said(d.p).contains("Only an evil genius knows how to work this."), Play.said(d.p));
        assertEquals(TelescopeBlockEntity.IDLE, d.be.phase());

        d.p.m_20049_(ObservatoryNet.TAG_DEATH_RAY);
        // 1200 is reported as 50% charged, and a half-charged ray is refused with the phase left
        // at IDLE.
        charge(d.be, 1200);
        order(d.p, d.console, ObservatoryNet.FIRE, target.m_19879_());
        assertTrue(Play.said(d.p).contains("The death ray is only 50% charged."), Play.said(d.p));
        assertEquals(TelescopeBlockEntity.IDLE, d.be.phase());

        charge(d.be, TelescopeBlockEntity.MAX_CHARGE);
        // Moving 7 back on each axis leaves the player 9 and 12 blocks from the console across the
        // ground, 15 in all, well past 8, so the order is dropped.
        d.p.m_6021_(d.p.m_20185_() - 7, 64, d.p.m_20189_() - 7); // more than 8 blocks from the console
        order(d.p, d.console, ObservatoryNet.FIRE, target.m_19879_());
        assertEquals(TelescopeBlockEntity.IDLE, d.be.phase());
    }

    /**
     * Gives the owner the tag and a full charge, then fires, so the shot starts in OPEN with the
     * charge spent.
     */
    private static void fire(Dome d, net.minecraft.world.entity.Entity target) {
        d.p.m_20049_(ObservatoryNet.TAG_DEATH_RAY);
        charge(d.be, TelescopeBlockEntity.MAX_CHARGE);
        order(d.p, d.console, ObservatoryNet.FIRE, target.m_19879_());
    }

    // the shot
    @Test
    void shotRunsItsPhasesAndWarnsThePlayerTarget() {
        Dome d = dome(Play.player());
        ServerPlayer target = visitor(d, false);
        fire(d, target);
        // The timings trace OPEN for about 40 ticks, AIM for 30, GATHER for 60 and FIRE for at
        // most 160, after which the telescope is IDLE again with its target cleared to -1.
        Play.tick(41);
        assertEquals(TelescopeBlockEntity.AIM, d.be.phase());
        Play.tick(30);
        assertEquals(TelescopeBlockEntity.GATHER, d.be.phase());
        // By GATHER the player target has been warned, and a busy telescope refuses with its own
        // message instead of the dome one.
        assertTrue(Play.said(target).contains("A death ray is locking on to you!"), Play.said(target));
        assertEquals("The death ray is busy.", d.be.cantFire().getString());
        Play.tick(60);
        assertEquals(TelescopeBlockEntity.FIRE, d.be.phase());
        Play.tick(160);
        assertEquals(TelescopeBlockEntity.IDLE, d.be.phase());
        assertEquals(-1, d.be.targetId());
    }

    // the beam
    @Test
    void beamHurtsAndIrradiatesMetroMan() {
        Dome d = dome(Play.player());
        ServerPlayer mm = visitor(d, true);
        // Radiation is read from a scoreboard objective named mmr, created here only if an earlier
        // test has not made it already.
        Scoreboard sb = mm.m_36329_();
        Objective rad = sb.m_83477_("mmr") != null ? sb.m_83477_("mmr")
                : sb.m_83436_("mmr", ObjectiveCriteria.f_83588_, Component.m_237113_("mmr"), ObjectiveCriteria.RenderType.INTEGER);
        fire(d, mm);
        // 40 + 30 + 60 ticks run through OPEN, AIM and GATHER, and 6 more land inside FIRE.
        Play.tick(40 + 30 + 60 + 6); // to the first beam hit
        assertTrue(mm.m_21223_() < 20f, "health " + mm.m_21223_());
        // One hit leaves Metro Man below full health, with an mmr score of exactly 60, an effect
        // on him and the death-ray entry for the owner.
        assertEquals(60, sb.m_83471_(mm.m_6302_(), rad).m_83400_());
        assertTrue(mm.m_21023_(MobEffects.f_19597_));
        assertTrue(Chronicle.has(d.p, "villain/death_ray"));
    }

    @Test
    void beamBurnsOthersAndScorchesTheGround() {
        Dome d = dome(Play.player());
        Villager v = EntityType.f_20492_.m_20615_(LEVEL);
        // The villager stands 4 west and 6 south, mirroring the visitor's spot, and its attribute
        // is set to 1.0 before it joins the level.
        v.m_6034_(d.p.m_20185_() - 4, 64, d.p.m_20189_() + 6);
        v.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22278_).m_22100_(1.0);
        LEVEL.m_7967_(v);
        fire(d, v);
        Play.tick(40 + 30 + 60 + 6);
        assertTrue(v.m_21223_() < v.m_21233_());
        assertTrue(v.m_6060_(), "not burning");
        // Hitting an ordinary mob does not earn the death-ray chronicle entry that the Metro Man
        // test checks.
        assertFalse(Chronicle.has(d.p, "villain/death_ray"));
        // 100 more ticks of beam let scorching build up; the count covers a 7x5x7 box centred on
        // where the beam ends and matches either of two blocks.
        Play.tick(100);
        int scorched = 0;
        BlockPos c = BlockPos.m_274446_(d.be.beamEnd());
        for (BlockPos q : BlockPos.m_121940_(c.m_7918_(-3, -2, -3), c.m_7918_(3, 2, 3)))
            if (LEVEL.m_8055_(q).m_60713_(Blocks.f_50730_) || LEVEL.m_8055_(q).m_60713_(Blocks.f_50083_)) scorched++;
        assertTrue(scorched > 0);
    }

    // auto mode
    @Test
    void autoModeFiresAtMetroManUnderTheDome() {
        Dome d = dome(Play.player());
        d.p.m_20049_(ObservatoryNet.TAG_DEATH_RAY);
        order(d.p, d.console, ObservatoryNet.AUTO_ON, -1);
        ServerPlayer plain = visitor(d, false);
        // The plain player stands under the roof, 1 east and 2 south of the owner, so only the
        // missing mm tag keeps the ray idle.
        plain.m_6021_(d.p.m_20185_() + 1, 64, d.p.m_20189_() + 2);
        charge(d.be, TelescopeBlockEntity.MAX_CHARGE);
        Play.tick(10);
        assertEquals(TelescopeBlockEntity.IDLE, d.be.phase());
        ServerPlayer mm = visitor(d, true);
        // Metro Man stands in the same band under the roof, and within ten ticks auto mode opens
        // the telescope with him as target.
        mm.m_6021_(d.p.m_20185_() - 1, 64, d.p.m_20189_() + 2);
        Play.tick(10);
        assertEquals(TelescopeBlockEntity.OPEN, d.be.phase());
        assertEquals(mm.m_19879_(), d.be.targetId());
    }

    // dome rate
    @Test
    void domeRateFollowsTheStrongestCopperOverhead() {
        ServerPlayer p = Play.player();
        // No dome is built over this new player yet, so the rate is 0.
        assertEquals(0, Observatory.domeRate(p));
        dome(p);
        // Full copper bars give 62 and super-compressed bars 250 with the same 49 blocks, so the
        // rate follows the kind of copper and not only its count.
        assertEquals(62, Observatory.domeRate(p));
        ServerPlayer q = Play.player();
        dome(q, ModTraps.SUPER_COMPRESSED_COPPER_BARS.get(), 49);
        assertEquals(250, Observatory.domeRate(q));
        // Seven east and seven north takes q past the roof, which reaches 3 either side of the
        // telescope and 0 to 6 blocks south of the base.
        q.m_6021_(q.m_20185_() + 7, 64, q.m_20189_() - 7); // out from under the dome
        assertEquals(0, Observatory.domeRate(q));
    }
}
