/*
 * Runs the impact system end to end. Tagged players falling from a height, sky meteors, boss
 * impacts and falling mechs hurt nearby mobs, dig craters in the floor, record chronicle entries
 * and shake a client camera. Crater digging is spread over later ticks, so block checks go through
 * await, which ticks the server until the condition holds or 600 ticks pass. Tests that change the
 * crater mode with the mml safety command set it back in a finally block, so the mode set there
 * does not outlast the test.
 */
package com.dravoro.metromanlives.impact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.bomb.ModBomb;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.client.ImpactFx;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.ModMech;
import com.dravoro.metromanlives.trap.ModTraps;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import org.junit.jupiter.api.Test;

class ImpactTest {
    /**
     * Spawns a villager on the floor at y 64, dx east and dz south of the player. The tests treat
     * its health of 20 as untouched.
     */
    private static Villager villager(ServerPlayer p, double dx, double dz) {
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(p.m_20185_() + dx, 64, p.m_20189_() + dz);
        Play.level().m_7967_(v);
        return v;
    }

    /** The client moves the player up to fromY (airborne for a tick), then down onto the floor. */
    private static void fall(ServerPlayer p, double fromY) {
        // The 0.1 move up leaves the player off the ground for one tick at fromY, so the landing
        // sees a drop of fromY minus 64; fall(p, 200), for example, is a 136-block fall. The -1
        // move from 64.5 then stops on the floor.
        double x = p.m_20185_(), z = p.m_20189_();
        p.m_6034_(x, fromY, z);
        p.m_6478_(MoverType.PLAYER, new Vec3(0, 0.1, 0));
        Play.tick(1);
        p.m_6034_(x, 64.5, z);
        p.m_6478_(MoverType.PLAYER, new Vec3(0, -1, 0));
        Play.tick(1);
    }

    /** Crater work shares a per-tick time budget with every queued impact, so wait for it (bounded). */
    private static boolean await(java.util.function.BooleanSupplier done) {
        // Returns false instead of failing once 600 ticks pass, so the caller's assertion message
        // says which condition never came true.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) Play.tick(1);
        return done.getAsBoolean();
    }

    /** Stone from y 56 to 62 under the player's floor, for craters that need depth. */
    private static void bedrockUnder(ServerPlayer p) {
        // Used before the tests that look below the floor, so the blocks they inspect there are
        // known to be stone at the start.
        BlockPos c = p.m_20183_();
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++)
                for (int y = 56; y < 63; y++)
                    Play.level().m_7731_(new BlockPos(c.m_123341_() + x, y, c.m_123343_() + z), Blocks.f_50069_.m_49966_(), 3);
    }

    private static void craters(ServerPlayer op, String mode) {
        // A positive command result counts as the mode being accepted, and the mode string doubles
        // as the failure message.
        assertTrue(Play.command(op, "mml safety craters " + mode) > 0, mode);
    }

    // ---- landings ----

    @Test
    void meteorLandingHurtsNearbyCratersTheGroundAndIsRemembered() {
        ServerPlayer p = Play.player();
        // The 136-block fall from 200 clears the hundred-block minimum with the lowest tier tag
        // and stays under the 1000 blocks at which recoil starts.
        p.m_20049_("mm_impact1");
        Villager v = villager(p, 2, 0);
        BlockPos under = p.m_20183_().m_7495_();
        fall(p, 200);
        assertTrue(v.m_21223_() < 20f, "the shock hurts what stands near");
        assertTrue(await(() -> Play.level().m_8055_(under).m_60795_()), "a crater where he landed");
        // The block 8 east and 8 south of the landing stays stone, which bounds how far the crater
        // reaches.
        assertTrue(Play.level().m_8055_(under.m_7918_(8, 0, 8)).m_60713_(Blocks.f_50069_), "but only around him");
        assertTrue(Chronicle.has(p, "hero/hero_landing"));
        assertEquals(20f, p.m_21223_(), "no recoil below 1000 blocks");
    }

    @Test
    void onlyTaggedPlayersFallingAHundredBlocksLandAndTheTierCapsTheDrop() {
        ServerPlayer plain = Play.player();
        // 400 is high enough, so only the missing tier tag keeps this landing from counting.
        fall(plain, 400);
        assertFalse(Chronicle.has(plain, "hero/hero_landing"), "untagged");

        ServerPlayer shortFall = Play.player();
        shortFall.m_20049_("mm_impact3");
        // 150 - 64 = 86 blocks, under the hundred-block minimum even with mm_impact3.
        fall(shortFall, 150);
        assertFalse(Chronicle.has(shortFall, "hero/hero_landing"), "86 blocks is too short");

        ServerPlayer flying = Play.player();
        flying.m_20049_("mm_impact3");
        // mm_flying cancels the landing even over a 336-block drop.
        flying.m_20049_("mm_flying");
        fall(flying, 400);
        assertFalse(Chronicle.has(flying, "hero/hero_landing"), "flying is not falling");

        ServerPlayer tier1 = Play.player();
        tier1.m_20049_("mm_impact1");
        // 1264 - 64 = 1200 blocks. Tier 1, capped at 500, records a landing but not ground_zero,
        // while tier 2 earns ground_zero from the same height, so ground_zero needs more than 500
        // and at most 1200.
        fall(tier1, 1264);
        assertTrue(Chronicle.has(tier1, "hero/hero_landing"));
        assertFalse(Chronicle.has(tier1, "hero/ground_zero"), "tier 1 caps the drop at 500");

        ServerPlayer tier2 = Play.player();
        tier2.m_20049_("mm_impact2");
        fall(tier2, 1264);
        assertTrue(Chronicle.has(tier2, "hero/ground_zero"));

        ServerPlayer titan = Play.player();
        titan.m_20049_("mm_impact2");
        // A titan's drop of 1964 - 64 = 1900 is counted as half, 950, which misses ground_zero
        // even though tier 2 earned it from 1200.
        titan.getPersistentData().m_128405_("MegaTitanTicks", 200);
        Play.tick(1);
        fall(titan, 1964);
        assertTrue(Chronicle.has(titan, "hero/hero_landing"));
        assertFalse(Chronicle.has(titan, "hero/ground_zero"), "a titan's 1900 counts as 950");
    }

    // ---- sky, boss and mech impacts ----

    @Test
    void skyImpactsHurtEverywhereButCraterOnlyWithGriefAndTheBossIsSpared() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        // The impact spots are the floor blocks five west and five east of the player, ten apart,
        // which keeps the two impacts' checks separate.
        BlockPos west = p.m_20183_().m_7918_(-5, -1, 0);
        BlockPos east = p.m_20183_().m_7918_(5, -1, 0);
        Villager nearWest = villager(p, -4, 0);
        // The last argument decides grief. With false the villager a block from the west impact is
        // still hurt but the west block stays, while true at east digs a real crater.
        SkyImpacts.meteor(level, west, 300, null, false);
        assertTrue(nearWest.m_21223_() < 20f);
        SkyImpacts.meteor(level, east, 300, null, true);
        assertTrue(await(() -> level.m_8055_(east).m_60795_()), "grief: a real crater");
        assertTrue(level.m_8055_(west).m_60713_(Blocks.f_50069_), "no grief: a ghost crater");

        ServerPlayer q = Play.player();
        Villager boss = villager(q, 0, 2);
        Villager bystander = villager(q, 2, 2);
        // bossImpact spares the boss entity itself but hurts the villager two blocks east of it.
        // With grief off, the block under the boss is still stone two ticks later.
        MeteorImpact.bossImpact(boss, 200, false);
        assertEquals(20f, boss.m_21223_(), "the boss doesn't hurt himself");
        assertTrue(bystander.m_21223_() < 20f);
        Play.tick(2);
        assertTrue(level.m_8055_(boss.m_20183_().m_7495_()).m_60713_(Blocks.f_50069_));
    }

    @Test
    void aMechFallingFiftyBlocksSlamsTheGroundAndAShorterFallDoesNot() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        CopperMechEntity low = ModMech.MECH.get().m_20615_(level);
        low.m_6034_(p.m_20185_() - 5, 64.2, p.m_20189_());
        // The two mechs differ only in the value given to f_19789_, 40 for low and 80 for high,
        // which sit on either side of the fifty blocks in the test name. Each has a villager three
        // blocks south of it.
        low.f_19789_ = 40f;
        level.m_7967_(low);
        CopperMechEntity high = ModMech.MECH.get().m_20615_(level);
        high.m_6034_(p.m_20185_() + 5, 64.2, p.m_20189_());
        high.f_19789_ = 80f;
        level.m_7967_(high);
        Villager nearHigh = villager(p, 5, 3);
        Villager nearLow = villager(p, -5, 3);
        // After five ticks only the mech set with 80 has hurt its villager and dug under itself.
        Play.tick(5);
        assertTrue(nearHigh.m_21223_() < 20f);
        assertEquals(20f, nearLow.m_21223_());
        BlockPos underHigh = BlockPos.m_274446_(high.m_20182_()).m_7495_();
        assertTrue(await(() -> level.m_8055_(underHigh).m_60795_()));
    }

    // ---- craters ----

    @Test
    void craterBowlSparesCopperAndHonoursTheCappedRadius() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        bedrockUnder(p);
        BlockPos c = p.m_20183_().m_7495_();
        BlockPos copper = c.m_7918_(1, 0, 0);
        // Copper bars one block east of the centre, inside the capped radius of 3, check that the
        // bowl keeps copper.
        level.m_7731_(copper, ModTraps.COPPER_BARS.get().m_49966_(), 3);
        try {
            // The crater is asked for radius 12, but with the mode capped at 3 the block 7 east
            // stays stone.
            craters(p, "capped 3");
            SkyImpacts.crater(level, c, 12, 500, null, true);
        } finally {
            craters(p, "capped 16");
            craters(p, "full");
        }
        // The centre block and the one under it are removed, so the bowl is at least two deep in
        // the middle, while the block six under the centre is left as its floor.
        assertTrue(await(() -> level.m_8055_(c).m_60795_()), "bowl");
        assertTrue(level.m_8055_(c.m_7495_()).m_60795_(), "deeper in the middle");
        assertTrue(level.m_8055_(copper).m_60713_(ModTraps.COPPER_BARS.get()), "copper is never erased");
        assertTrue(level.m_8055_(c.m_7918_(7, 0, 0)).m_60713_(Blocks.f_50069_), "capped at radius 3, not 12");
        assertTrue(level.m_8055_(c.m_7918_(0, -6, 0)).m_60713_(Blocks.f_50069_), "a bowl has a bottom");
    }

    // ---- cosmetic craters ----

    @Test
    void cosmeticCratersLeaveEveryBlockAlone() {
        ServerPlayer p = Play.player();
        p.m_20049_("mm_impact2");
        Villager v = villager(p, 2, 0);
        BlockPos under = p.m_20183_().m_7495_();
        try {
            // In cosmetic mode a 536-block drop from 600 still hurts the villager and records the
            // landing, but removes no block.
            craters(p, "cosmetic");
            fall(p, 600);
            Play.tick(5);
        } finally {
            craters(p, "full");
        }
        assertTrue(v.m_21223_() < 20f, "the shock still hurts");
        assertTrue(Chronicle.has(p, "hero/hero_landing"));
        assertTrue(Play.level().m_8055_(under).m_60713_(Blocks.f_50069_), "no blocks removed");
    }

    // ---- mega falls ----

    @Test
    void aMegaFallLeavesLavaAndCopperFalloutThatPoisonsMetroMan() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        bedrockUnder(p);
        CopperMechEntity mech = ModMech.MECH.get().m_20615_(level);
        mech.m_6034_(p.m_20185_(), 64.2, p.m_20189_() + 1);
        // The mech starts one block south of the player with f_19789_ at 7600. The await ends once
        // that value falls under 1, which the test treats as the landing.
        mech.f_19789_ = 7600f;
        level.m_7967_(mech);
        BlockPos c = p.m_20183_();
        try {
            craters(p, "capped 6");
            assertTrue(await(() -> mech.f_19789_ < 1f), "the mech lands");
        } finally {
            craters(p, "capped 16");
            craters(p, "full");
        }
        // Metro Man walks into the cloud after the slam
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        // Metro Man is placed 30 blocks east of the impact centre after the landing. Within the 40
        // ticks after the crater shows, the fallout must give him a positive mmp score.
        mm.m_6021_(c.m_123341_() + 30.5, 64, c.m_123343_() + 0.5);
        assertTrue(await(() -> level.m_8055_(c.m_7495_()).m_60795_()), "crater");
        Play.tick(40);
        // Counts lava and copper dust layer blocks in a 17 by 17 area from y 54 to 70 around the
        // impact; one of each is enough to pass.
        int lava = 0, dust = 0;
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++)
                for (int y = 54; y <= 70; y++) {
                    var s = level.m_8055_(c.m_7918_(x, y - c.m_123342_(), z));
                    if (s.m_60713_(Blocks.f_49991_)) lava++;
                    if (s.m_60713_(ModBomb.COPPER_DUST_LAYER.get())) dust++;
                }
        assertTrue(lava > 0, "lava pools in the crater");
        assertTrue(dust > 0, "copper dust fallout");
        assertTrue(Play.score(mm, "mmp") > 0, "the fallout cloud doses Metro Man");
    }

    // ---- effects on the client ----

    @Test
    void impactFxReachesTheClientAndShakesANearbyCamera() {
        ServerPlayer p = Play.player();
        Minecraft mc = Minecraft.m_91087_();
        // Runs on the client. The camera is set up from the client player, then 170 ticks pass so
        // the shake sum reads 0 before the meteor.
        Play.asClient(p, () -> {
            Camera camera = mc.f_91063_.m_109153_();
            camera.m_90575_(mc.f_91073_, mc.f_91074_, false, false, 1f);
            Play.tick(170);
            assertEquals(0f, yaw(camera), "settled");
            // A meteor with 2000 as its third argument, under the player's feet, must make yaw
            // plus roll non-zero at once, without another tick.
            SkyImpacts.meteor(Play.level(), p.m_20183_().m_7495_(), 2000, null, false);
            assertNotEquals(0f, yaw(camera), "shaking");
        });
    }

    /** What the impact shake adds to the camera angles this frame (other camera effects left out). */
    private static float yaw(Camera camera) {
        // The event starts with yaw, pitch and roll at 0 and a partial tick of 0.5, so any yaw or
        // roll it holds after onCameraAngles was added by the shake handler; pitch is not summed.
        ViewportEvent.ComputeCameraAngles e = new ViewportEvent.ComputeCameraAngles(
                Minecraft.m_91087_().f_91063_, camera, 0.5, 0f, 0f, 0f);
        ImpactFx.onCameraAngles(e);
        return e.getYaw() + e.getRoll();
    }
}
