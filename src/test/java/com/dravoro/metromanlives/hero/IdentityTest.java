/*
 * Checks how a player's identity tags decide what the identity items do. A player who already has
 * the identity an item grants, or a rival identity, is refused with an action-bar line. For Metro
 * Man that refusal also shoves the player back and blocks the filled infuser for about a second.
 * Untagged players, and items that grant no identity, get no refusal. The last test drives the mml
 * whoami command and checks the identity name, the filtered tag list, the scores and the serum
 * time it reports, along with the number the command returns.
 */
package com.dravoro.metromanlives.hero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.pod.ModPods;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import org.junit.jupiter.api.Test;

class IdentityTest {

    /**
     * Builds a fresh player and passes each given string to m_20049_. With no arguments the player
     * gets none of these tags, which the tests use as the untagged case.
     */
    private static ServerPlayer tagged(String... tags) {
        ServerPlayer p = Play.player();
        for (String t : tags) p.m_20049_(t);
        return p;
    }

    /** Uses the item and returns what the player was told on the action bar. */
    private static String use(ServerPlayer p, Item item) {
        Play.use(p, new ItemStack(item));
        return Play.said(p);
    }

    @Test
    void metroManCannotBecomeMetroManAgain() {
        ServerPlayer p = tagged("mm");
        p.m_146922_(0f); // facing +Z
        Item infuser = ModPods.FILLED_INFUSER.get();
        assertEquals(InteractionResult.FAIL, Play.use(p, new ItemStack(infuser)));
        assertTrue(Play.said(p).contains("You're already Metro Man."), Play.said(p));
        // The player faces +Z, so a shove back means z velocity below -0.4, and y velocity above
        // 0.19 means it also lifts him.
        Vec3 shove = p.m_20184_();
        assertTrue(shove.f_82481_ < -0.4 && shove.f_82480_ > 0.19, "pushed back and up: " + shove);
        assertTrue(p.m_36335_().m_41519_(infuser));
        // The check that held right after the refusal must read false once 20 ticks have passed.
        Play.tick(20);
        assertFalse(p.m_36335_().m_41519_(infuser)); // one second only
    }

    @Test
    void eachIdentityRefusesTheOthersAndNobodyPasses() {
        assertTrue(use(tagged("mega"), ModPods.GOLDEN_POD.get()).contains("My brain is far too large for this."));
        assertTrue(use(tagged("mega"), ModPods.ESCAPE_POD.get()).contains("You're already Megamind."));
        assertTrue(use(tagged("mm"), ModPods.ESCAPE_POD.get()).contains("Your body rejects the alien tech."));
        assertTrue(use(tagged("eng"), ModPods.GOLDEN_POD.get()).contains("Your body rejects the alien tech."));
        // Megamind also holding mm_titan gets a serum message for the filled infuser instead of
        // the plain Megamind refusal.
        assertTrue(use(tagged("mega", "mm_titan"), ModPods.FILLED_INFUSER.get())
                .contains("The Titan serum is already burning through you."));

        ServerPlayer nobody = tagged();
        // An untagged player is not refused, and the golden pod gets no cooldown for him.
        assertFalse(Play.use(nobody, new ItemStack(ModPods.GOLDEN_POD.get())) == InteractionResult.FAIL);
        assertFalse(nobody.m_36335_().m_41519_(ModPods.GOLDEN_POD.get()));
        ServerPlayer mm = tagged("mm");
        Play.use(mm, new ItemStack(ModPods.INFUSER.get())); // not an identity item: no refusal
        assertFalse(mm.m_36335_().m_41519_(ModPods.INFUSER.get()));
    }

    @Test
    void whoamiReportsIdentityTagsScoresAndSerumTime() {
        // eng and unrelated are set next to the Metro Man tags, yet the report still names Metro
        // Man and lists only mm and mm_suit.
        ServerPlayer p = tagged("mm", "mm_suit", "eng", "unrelated");
        Scoreboard sb = p.m_36329_();
        // The objective may already exist from another test on the same scoreboard, so it is
        // looked up before it is created.
        Objective mmr = sb.m_83477_("mmr");
        if (mmr == null) mmr = sb.m_83436_("mmr", ObjectiveCriteria.f_83588_, Component.m_237113_("mmr"),
                ObjectiveCriteria.RenderType.INTEGER);
        sb.m_83471_(p.m_6302_(), mmr).m_83402_(300);
        String name = p.m_36316_().getName();
        // The command's number depends on who is reported: 1 for this Metro Man, 4 for an
        // Engineer, 3 for a Titan and 0 for the player from Play.player(false).
        assertEquals(1, Play.command(p, "mml whoami"));
        assertTrue(Play.said(p).contains(name + ": Metro Man\n  Tags: mm, mm_suit\n  Scores: mmr 300"), Play.said(p));

        ServerPlayer other = tagged("eng");
        assertEquals(4, Play.command(p, "mml whoami " + other.m_36316_().getName()));
        assertTrue(Play.said(p).contains(other.m_36316_().getName() + ": The Engineer\n  Tags: none"), Play.said(p));

        // 21 ticks of serum shows as 2 s, because 21 / 20 = 1.05 seconds is rounded up. This entry
        // also makes the eng-tagged player report as a Titan.
        other.getPersistentData().m_128405_("MegaTitanTicks", 21);
        assertEquals(3, Play.command(p, "mml whoami " + other.m_36316_().getName()));
        assertTrue(Play.said(p).contains(": Titan (borrowed Metro Man power)  (2 s of serum left)"), Play.said(p));
        assertEquals(0, Play.command(Play.player(false), "mml whoami"));
    }
}
