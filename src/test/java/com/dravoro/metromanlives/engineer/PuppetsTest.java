/*
 * Exercises the puppet key, the earpiece and Total Control Mode, reusing PowersTest's helpers to
 * make engineers facing +Z, spawn villagers and press keys. take turns the engineer to a yaw and
 * waits out the 30-tick puppet cooldown, so tests can take puppets one after another;
 * Puppets.isPuppetOf and Puppets.count read the results. The earpiece tests send attack, hold and
 * follow orders through Play.use, Play.useOn and entity interaction. The Total Control test steers
 * the villager with EngNet.sendControlInput from the client side and checks game mode, camera and
 * AI before and after.
 */
package com.dravoro.metromanlives.engineer;

import static com.dravoro.metromanlives.engineer.PowersTest.ability;
import static com.dravoro.metromanlives.engineer.PowersTest.engineer;
import static com.dravoro.metromanlives.engineer.PowersTest.engineerWith;
import static com.dravoro.metromanlives.engineer.PowersTest.press;
import static com.dravoro.metromanlives.engineer.PowersTest.villager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Puppets, earpiece orders and total control. */
class PuppetsTest {

    /** Turns the player to a yaw and takes whatever he looks at as a puppet (past the 30-tick cooldown). */
    private static void take(ServerPlayer p, float yaw) {
        // Without the 30 ticks, the next take would fall inside the cooldown and be ignored, as
        // puppetRefusesTheStrong shows.
        p.m_146922_(yaw);
        press(p, "puppet");
        Play.tick(30);
    }

    private static boolean puppetOf(Villager v, ServerPlayer p) {
        return Puppets.isPuppetOf(v, p);
    }

    @Test
    void puppetsAreTakenUpToThreeAndTheFourthBumpsTheOldest() {
        ServerPlayer p = engineer();
        // Four villagers stand 4 blocks off on each side. Yaw 0 looks at south (+Z), -90 and 90 at
        // the two on X, and 180 at north (-Z).
        Villager south = villager(p, 0, 4), east = villager(p, 4, 0), west = villager(p, -4, 0),
                north = villager(p, 0, -4);
        take(p, 0F);
        assertTrue(puppetOf(south, p));
        // The chat line counts the puppets held against the cap of 3.
        assertTrue(Play.said(p).contains(south.m_5446_().getString() + " is your puppet (1/3)."), Play.said(p));
        take(p, -90F);
        // Two puppets are not enough; puppet_master comes with the third.
        assertFalse(Chronicle.has(p, "engineer/puppet_master"));
        take(p, 90F);
        assertTrue(puppetOf(east, p) && puppetOf(west, p));
        assertTrue(Chronicle.has(p, "engineer/puppet_master"), "a full hand");
        take(p, 180F);
        assertTrue(puppetOf(north, p));
        // The fourth take releases south, the first one taken, and weakens it, so the count stays
        // at 3.
        assertFalse(puppetOf(south, p), "the oldest is let go");
        assertTrue(south.m_21023_(MobEffects.f_19613_), "weakened on release");
        assertEquals(3, Puppets.count(p));

        // taking your own puppet again releases it
        take(p, 180F);
        assertFalse(puppetOf(north, p));
    }

    @Test
    void puppetRefusesTheStrongAndNothingAndWaitsOutItsCooldown() {
        ServerPlayer p = engineer();
        press(p, "puppet");
        assertTrue(Play.said(p).contains("No target in sight."), Play.said(p));

        ServerPlayer other = Play.player(false);
        // Another player stands 4 ahead. After 21 ticks the press is refused as too strong.
        other.m_6021_(p.m_20185_(), 64, p.m_20189_() + 4);
        Play.tick(21);
        press(p, "puppet");
        assertTrue(Play.said(p).contains("That one is too strong to control."), Play.said(p));

        ServerPlayer q = engineer();
        Villager a = villager(q, 0, 4);
        press(q, "puppet");
        // a is removed right after being taken, and b takes its place at once. The second press
        // falls inside the 30-tick cooldown, so b is not taken.
        a.m_146870_();
        Villager b = villager(q, 0, 4);
        press(q, "puppet");
        assertFalse(puppetOf(b, q), "30-tick cooldown");
    }

    @Test
    void puppetsStayBesideTheirMasterAndNeverTargetHim() {
        ServerPlayer p = engineer();
        Villager v = villager(p, 0, 4);
        take(p, 0F);
        // The puppet is moved 60 blocks along X; within 5 ticks it is back within 2 blocks of the
        // engineer.
        v.m_6021_(p.m_20185_() + 60, 64, p.m_20189_());
        Play.tick(5);
        assertTrue(v.m_20182_().m_82554_(p.m_20182_()) < 2, "left far behind, it ports over: " + v.m_20182_());

        // When told to target its master, the puppet ends with no target.
        v.m_6710_(p);
        assertNull(v.m_5448_(), "never its owner");
    }

    @Test
    void puppetsFallOnWhatTheirMasterHits() {
        ServerPlayer p = engineer();
        Villager puppet = villager(p, 0, 4);
        take(p, 0F);
        Villager foe = villager(p, 3, 3);
        // Hitting the villager at (3, 3) makes it the puppet's target within 5 ticks.
        p.m_5706_(foe);
        Play.tick(5);
        assertEquals(foe, puppet.m_5448_());
    }

    @Test
    void earpieceOrdersThePuppets() {
        ServerPlayer p = engineer();
        ItemStack ear = new ItemStack(ModEngineer.EARPIECE.get());
        // Using the earpiece with no puppets only answers in chat.
        Play.use(p, ear);
        assertTrue(Play.said(p).contains("You have no puppets to command."), Play.said(p));

        Villager puppet = villager(p, 0, 4);
        take(p, 0F);
        Villager foe = villager(p, 3, 3);
        p.m_21008_(InteractionHand.MAIN_HAND, ear);
        // With the earpiece in the main hand, interacting with the foe orders the attack.
        // Interacting with the puppet itself later leaves its target on the foe.
        p.m_36157_(foe, InteractionHand.MAIN_HAND);
        assertTrue(Play.said(p).contains("Puppets: attack " + foe.m_5446_().getString() + "!"), Play.said(p));
        Play.tick(5);
        assertEquals(foe, puppet.m_5448_());

        p.m_36157_(puppet, InteractionHand.MAIN_HAND);
        Play.tick(5);
        assertEquals(foe, puppet.m_5448_(), "never ordered onto your own puppet");

        // Using the earpiece on the block under a spot 5 along X orders a hold, which clears the
        // puppet's target; using it in the air then orders follow.
        BlockPos floor = p.m_20183_().m_7918_(5, -1, 0);
        Play.useOn(p, ear, floor, Direction.UP);
        assertTrue(Play.said(p).contains("Puppets: hold that spot."), Play.said(p));
        Play.tick(5);
        assertNull(puppet.m_5448_(), "staying drops the fight");

        Play.use(p, ear);
        assertTrue(Play.said(p).contains("Puppets: follow me."), Play.said(p));
    }

    @Test
    void earOrderNeedsTheEarpieceWorn() {
        // The order-by-look packet comes from the launcher's own client player, and Curios is absent.
        ServerPlayer dev = Play.game().player;
        Villager puppet = villager(dev, 0, 4);
        Villager foe = villager(dev, 0, 8);
        dev.m_20049_("eng");
        try {
            dev.m_146922_(0F);
            dev.m_146926_(0F);
            // A single press with no wait, since this is dev's first take.
            press(dev, "puppet");
            assertTrue(puppetOf(puppet, dev));
            // The puppet moves 2 along X, off the line to the foe 8 ahead, before the look-based
            // order is sent.
            puppet.m_6021_(dev.m_20185_() + 2, 64, dev.m_20189_());
            EngNet.sendEarOrder();
            assertFalse(Play.said(dev).contains("Puppets: attack"), Play.said(dev));
        } finally {
            // dev is the game's own player, so the finally releases its puppets, removes its eng
            // tag and removes both villagers whatever the asserts do.
            Puppets.releaseAll(dev);
            dev.m_20137_("eng");
            puppet.m_146870_();
            foe.m_146870_();
        }
    }

    /** The Engineer's client steering the mob he controls: walk forward, or sneak to let go. */
    private static void steer(ServerPlayer p, boolean forward, boolean sneak) {
        // Forward input is 1 or 0 and the sneak flag sits in the fourth slot, with every other
        // input zero or false; Play.asClient sends it as p's client.
        Play.asClient(p, () -> EngNet.sendControlInput(forward ? 1F : 0F, 0F, false, sneak, false, false, 0F, 0F));
    }

    /** With Total Control Mode on, the puppet key takes over the mob; the client's input drives it. */
    @Test
    void totalControlDrivesAMobAndGivesTheBodyBack() {
        ServerPlayer p = engineerWith(TotalControl.ABILITY);
        ability(p, TotalControl.ABILITY, true);
        Vec3 body = p.m_20182_();
        Villager v = villager(p, 0, 4);
        // With the mode on, the press takes over v instead of making it a puppet: spectator mode,
        // camera on v, AI off, and a chat line.
        press(p, "puppet");
        assertFalse(puppetOf(v, p), "taken over, not made a puppet");
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_());
        assertEquals(v, p.m_8954_(), "viewing through the mob");
        assertTrue(v.m_21525_(), "its AI steps aside");
        assertTrue(Play.said(p).contains("You control " + v.m_5446_().getString() + "."), Play.said(p));

        steer(p, true, false);
        // Five ticks of forward input must carry v more than one block along +Z.
        double z = v.m_20189_();
        Play.tick(5);
        assertTrue(v.m_20189_() > z + 1, "walked forward: " + v.m_20182_());

        // Sneak input lets go within a tick: survival mode again, the camera back on p, p within
        // 0.01 of where his body stood, and the AI back on.
        steer(p, false, true);
        Play.tick(1);
        assertFalse(TotalControl.controlling(p));
        assertEquals(GameType.SURVIVAL, p.f_8941_.m_9290_());
        assertEquals(p, p.m_8954_());
        assertTrue(p.m_20182_().m_82554_(body) < 0.01, "back at the body");
        assertFalse(v.m_21525_(), "AI restored");

        // A press right after release is refused with the 180 s recharge.
        press(p, "puppet");
        assertFalse(TotalControl.controlling(p));
        assertTrue(Play.said(p).contains("Total control recharging: 180 s"), Play.said(p));

        ServerPlayer q = engineerWith(TotalControl.ABILITY);
        ability(q, TotalControl.ABILITY, true);
        // A player 4 ahead cannot be taken over.
        Play.player(false).m_6021_(q.m_20185_(), 64, q.m_20189_() + 4);
        press(q, "puppet");
        assertFalse(TotalControl.controlling(q));
        assertTrue(Play.said(q).contains("You can't take control of that."), Play.said(q));
    }
}
