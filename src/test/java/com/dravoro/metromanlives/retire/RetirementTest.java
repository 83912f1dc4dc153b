/*
 * Tests the Retirement Plan. A retirement key marker, or a killing blow once the plan is unlocked,
 * fakes Metro Man's death: it leaves remains, hurts and pushes bystanders, tells the villains,
 * renames him "Music Man" and hides him on the client for a while. A later press brings him back
 * and starts a cooldown. Each test builds players with the Play harness, marks them with string
 * markers and advances the game with Play.tick. It then checks server state, chat lines and the
 * client's copy of the player.
 */
package com.dravoro.metromanlives.retire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.metro.ModMetro;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class RetirementTest {
    /**
     * Power id fed to the "superpower add" and "ability unlock" commands in the killing-blow test.
     */
    private static final String POWER = "metromanlives:the_savoir_of_metrosity";

    /**
     * A fresh player carrying the "mm" marker, which the tests treat as Metro Man. A player
     * without it is ignored by the key, as the third test shows.
     */
    private static ServerPlayer metroMan() {
        ServerPlayer p = Play.player();
        p.m_20049_("mm");
        return p;
    }

    /** The player's retirement key, as the Retirement Plan ability hands it on. */
    private static void press(ServerPlayer p) {
        p.m_20049_("mm_retire_key");
        // One tick lets the server consume the key marker and act on it, so assertions can run
        // right after press returns.
        Play.tick(1);
    }

    @Test
    void retirementKeyFakesMetroMansDeath() {
        ServerPlayer mm = metroMan();
        // A villain marked "mega" stands 20 blocks east, to receive the fallen broadcast and the
        // chronicle entry.
        ServerPlayer mega = Play.player();
        mega.m_20049_("mega");
        mega.m_6021_(mm.m_20185_() + 20, 64, mm.m_20189_());
        // The villager stands 3 blocks east of the blast, so the push is checked as a positive x
        // velocity.
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(mm.m_20185_() + 3, 64, mm.m_20189_());
        Play.level().m_7967_(v);

        press(mm);
        assertFalse(mm.m_19880_().contains("mm_retire_key"));
        assertTrue(Retirement.retired(mm));
        assertNotNull(mm.m_21124_(MobEffects.f_19609_));
        // Exactly one remains entity must lie within a box grown by 2 around Metro Man's block.
        assertEquals(1, Play.level().m_45976_(FakeRemainsEntity.class, new AABB(mm.m_20183_()).m_82400_(2)).size());
        assertTrue(Play.said(mega).contains("☠ Metro Man has fallen..."), Play.said(mega));
        assertTrue(Chronicle.has(mega, "villain/i_won"));
        // A villager's full health is 20, so any blast damage brings it below 20.
        assertTrue(v.m_21223_() < 20f && v.m_20184_().f_82479_ > 0, "blast hurts and pushes: " + v.m_20184_());
        assertEquals("Music Man", mm.m_5446_().getString());

        // The client copy must see the retired state too, not only the server.
        AbstractClientPlayer seen = Play.onClient(mm);
        assertTrue(Retirement.retired(seen));
        assertFalse(RetireClient.showsMusicMan(seen)); // vanished for ten seconds
        // 200 ticks at 20 per second is the ten seconds the player stays vanished before Music Man
        // shows.
        Play.tick(200);
        assertTrue(RetireClient.showsMusicMan(seen));
    }

    @Test
    void pressingAgainLaterBringsMetroManBackAndStartsTheCooldown() {
        ServerPlayer mm = metroMan();
        // The real name is saved before retiring so the return can be checked against it.
        String name = mm.m_36316_().getName();
        press(mm);
        Play.tick(50);
        press(mm); // too soon after the fake death: ignored
        assertTrue(Retirement.retired(mm));
        // After 100 ticks in total the same press is no longer too soon, so Metro Man returns.
        Play.tick(50);
        press(mm);
        assertFalse(Retirement.retired(mm));
        assertNull(mm.m_21124_(MobEffects.f_19609_));
        assertTrue(Play.said(mm).contains("Metro Man is back!"), Play.said(mm));
        assertEquals(name, mm.m_5446_().getString());
        assertFalse(Retirement.retired(Play.onClient(mm)));

        // A press straight after the return is refused with the exact not-ready message, and he
        // stays unretired.
        press(mm);
        assertFalse(Retirement.retired(mm));
        assertTrue(Play.said(mm).contains("Retirement Plan isn't ready (19:54)"), Play.said(mm));
    }

    @Test
    void aBlowBelowAFifthFakesTheDeathOnceThePlanIsUnlocked() {
        // No "mm" marker: the key marker is still consumed, but nothing else happens.
        ServerPlayer nobody = Play.player();
        press(nobody);
        assertFalse(nobody.m_19880_().contains("mm_retire_key"));
        assertFalse(Retirement.retired(nobody));

        ServerPlayer locked = metroMan();
        Play.command(locked, "superpower add " + POWER);
        // 18 damage from 20 health leaves 2, below a fifth, yet nothing triggers while the plan is
        // locked.
        locked.m_6469_(Play.level().m_269111_().m_269264_(), 18f);
        assertFalse(Retirement.retired(locked), "the plan is still locked");
        assertEquals(2f, locked.m_21223_());

        ServerPlayer mm = metroMan();
        Play.command(mm, "superpower add " + POWER);
        Play.command(mm, "ability unlock @s " + POWER + " Retirement Plan");
        mm.m_6469_(Play.level().m_269111_().m_269264_(), 15f); // leaves 5 of 20: not below a fifth
        assertFalse(Retirement.retired(mm));
        // Twenty ticks pass between the two blows before the deciding one lands.
        Play.tick(20);
        mm.m_6469_(Play.level().m_269111_().m_269264_(), 30f); // would kill: he keeps 1 health and fakes it
        assertTrue(Retirement.retired(mm));
        assertTrue(mm.m_6084_());
        assertEquals(1f, mm.m_21223_());
        // A faked death from a blow leaves remains just like the key does.
        assertEquals(1, Play.level().m_45976_(FakeRemainsEntity.class, new AABB(mm.m_20183_()).m_82400_(2)).size());
    }

    @Test
    void guitarStrumsARiffAndRestsUntilItEnds() {
        ServerPlayer p = Play.player();
        ItemStack guitar = new ItemStack(ModMetro.GUITAR.get());
        // The guitar is used in the client context so the client-side strum state is set.
        Play.asClient(p, () -> Play.use(p, guitar));
        assertTrue(RetireClient.strumming(Play.onClient(p)));
        // A second, fresh player is not strumming, so the flag belongs to the player who played.
        assertFalse(RetireClient.strumming(Play.onClient(Play.player())));
        Play.tick(34); // the shortest riff lasts 35 ticks
        // After 34 ticks, below the shortest riff of 35, the guitar is still on cooldown whichever
        // riff was chosen.
        assertTrue(p.m_36335_().m_41519_(ModMetro.GUITAR.get()));
        assertTrue(RetireClient.strumming(Play.onClient(p)));
        Play.tick(34); // the longest 68
        // After 68 ticks in total, the longest riff, the cooldown has ended in every case.
        assertFalse(p.m_36335_().m_41519_(ModMetro.GUITAR.get()));
        assertFalse(RetireClient.strumming(Play.onClient(p)), "the strum ends on the client with the riff");
    }
}
