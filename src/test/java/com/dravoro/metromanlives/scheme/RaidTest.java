/*
 * Exercises the Brainbot Raid through the game's own entry points: using the invitation item, the
 * mml raid command, and the server tick loop that runs waves until one side wins. Helpers build a
 * village floor with a bell around a player, mark players with the "mega" or "mm" strings the raid
 * code reads, and find or kill living entities near a player. Every test that starts a raid ends
 * it in a finally block with stopRaids, so a running raid cannot spill into the next test sharing
 * the same level.
 */
package com.dravoro.metromanlives.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.ModChronicle;
import com.dravoro.metromanlives.chronicle.Reputation;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Brainbot Raids: the invitation, /mml raid, waves, pods, raiders and both outcomes. */
class RaidTest {

    /** A village: a bell (its meeting point) on the player's floor, with ground all round where the pods land. */
    private static BlockPos village(ServerPlayer p) {
        // The bell sits 4 blocks off the player's block in both x and z, so the 41 by 41 floor
        // from -20 to 20 around it also covers the player's own spot.
        BlockPos bell = BlockPos.m_274446_(p.m_20182_()).m_7918_(4, 0, 4);
        // The floor is laid one block below the bell, so the bell and the player both stand on it.
        for (int x = -20; x <= 20; x++)
            for (int z = -20; z <= 20; z++) Play.level().m_7731_(bell.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 3);
        Play.level().m_7731_(bell, Blocks.f_50680_.m_49966_(), 3);
        return bell;
    }

    /**
     * The "mega" string is what makes a player Megamind to the raid: invitationRefusals shows that
     * a player without it is turned away.
     */
    private static ServerPlayer mega() {
        ServerPlayer p = Play.player();
        p.m_20049_("mega");
        return p;
    }

    /**
     * Calls off every raid within 200 blocks of the player, then ticks twice so the stop has run
     * before the next test starts.
     */
    private static void stopRaids(ServerPlayer p) {
        BrainbotRaid.stopNear(Play.level(), p.m_20183_(), 200);
        Play.tick(2);
    }

    /**
     * Searches the player's box grown by r on each side, so the reach is a cube rather than a
     * sphere; the tests use 40 for the hologram and 120 for pods and raiders.
     */
    private static <T extends Entity> List<T> near(Class<T> type, ServerPlayer p, double r) {
        return Play.level().m_6443_(type, p.m_20191_().m_82400_(r), Entity::m_6084_);
    }

    private static Villager villager(ServerPlayer p, double dx, double dz) {
        Villager v = EntityType.f_20492_.m_20615_(Play.level());
        v.m_6034_(p.m_20185_() + dx, 64, p.m_20189_() + dz);
        Play.level().m_7967_(v);
        return v;
    }

    /**
     * Sums stack sizes over every inventory slot, so an item spread across several stacks counts
     * in full.
     */
    private static int count(ServerPlayer p, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    private static void kill(LivingEntity e) {
        // 10000 damage is far above the health of anything these tests spawn, so a single call
        // kills.
        e.m_6469_(e.m_269291_().m_269264_(), 10000f);
    }

    // ---------------------------------------------------------------- invitation

    @Test
    void invitationStartsARaidInAVillage() {
        ServerPlayer p = mega();
        village(p);
        try {
            ItemStack invitation = new ItemStack(ModScheme.INVITATION.get());
            Play.use(p, invitation);
            // Success empties the stack, while each refusal below leaves its count at 1.
            assertTrue(invitation.m_41619_(), "the invitation is delivered");
            Play.tick(1);
            // One tick after the use, exactly one hologram is within 40 blocks.
            assertEquals(1, near(RaidHologramEntity.class, p, 40).size(), "Megamind's hologram presents the plan");
            // The plan is announced in chat as a line from this player, with the name in angle
            // brackets.
            assertTrue(Play.said(p).contains("<" + p.m_36316_().getName() + "> "), Play.said(p));
        } finally {
            stopRaids(p);
        }
    }

    @Test
    void invitationRefusals() {
        // There are three refusals in order: a player without the "mega" mark, a Megamind with no
        // bell nearby, and a second invitation where a raid is already running.
        ServerPlayer nobody = Play.player();
        village(nobody);
        ItemStack a = new ItemStack(ModScheme.INVITATION.get());
        Play.use(nobody, a);
        assertTrue(Play.said(nobody).contains("from someone with a very big head"), Play.said(nobody));
        assertEquals(1, a.m_41613_());

        // There is no village() call here, so there is no bell to find.
        ServerPlayer lost = mega();
        ItemStack b = new ItemStack(ModScheme.INVITATION.get());
        Play.use(lost, b);
        assertTrue(Play.said(lost).contains("No village here to terrorize."), Play.said(lost));
        assertEquals(1, b.m_41613_());

        ServerPlayer p = mega();
        village(p);
        try {
            Play.use(p, new ItemStack(ModScheme.INVITATION.get()));
            ItemStack again = new ItemStack(ModScheme.INVITATION.get());
            Play.use(p, again);
            assertTrue(Play.said(p).contains("There's already an evil plan under way here."), Play.said(p));
            assertEquals(1, again.m_41613_());
        } finally {
            stopRaids(p);
        }
    }

    // ---------------------------------------------------------------- /mml raid

    @Test
    void raidCommandStartsAndStops() {
        ServerPlayer p = Play.player();
        // The command returns 0 when it is refused and 1 once a raid starts; later, stop returns
        // the number of raids it called off.
        assertEquals(0, Play.command(p, "mml raid start"));
        assertTrue(Play.said(p).contains("Stand in a village to start a Brainbot Raid."), Play.said(p));
        village(p);
        try {
            assertEquals(1, Play.command(p, "mml raid start"));
            assertTrue(Play.said(p).contains("Megamind Presents... a Brainbot Raid."), Play.said(p));
            // The second player stands on the starter's spot but gets no "Called off" reply, so
            // the raid is still there for the starter's own stop to report one.
            ServerPlayer guest = Play.player(false);
            guest.m_6021_(p.m_20185_(), 64, p.m_20189_());
            Play.command(guest, "mml raid stop");
            assertFalse(Play.said(guest).contains("Called off"), Play.said(guest));
            assertEquals(1, Play.command(p, "mml raid stop"));
            assertTrue(Play.said(p).contains("Called off 1 raid."), Play.said(p));
            // After one tick the raid is gone, so a second stop finds nothing and returns 0.
            Play.tick(1);
            assertEquals(0, Play.command(p, "mml raid stop"), "nothing left to stop");
        } finally {
            stopRaids(p);
        }
    }

    // ---------------------------------------------------------------- raid run

    @Test
    void heroesWhoClearFourWavesWin() {
        ServerPlayer boss = mega();
        ServerPlayer hero = Play.player();
        // The hero carries "mm" and stands 2 blocks from the boss, and the raid is started for the
        // boss by name.
        hero.m_20049_("mm");
        hero.m_6021_(boss.m_20185_() + 2, 64, boss.m_20189_());
        village(boss);
        try {
            Play.command(boss, "mml raid start " + boss.m_36316_().getName());
            boolean sawPods = false, sawRaiders = false, fourth = false;
            // Runs for up to 3000 ticks and stops early once the hero sees VICTORY or the boss is
            // told the plan was foiled; on each tick every hostile mob within 120 blocks is
            // killed, so the waves clear.
            for (int t = 0; t < 3000 && !Play.said(hero).contains("VICTORY") && !Play.said(boss).contains("foiled"); t++) {
                Play.tick(1);
                hero.m_21153_(hero.m_21233_()); // landing pods knock him about; he holds on
                sawPods |= !near(DropPodEntity.class, boss, 120).isEmpty();
                for (Mob m : near(Mob.class, boss, 120)) {
                    if (Raiders.isHostile(m)) {
                        sawRaiders = true;
                        kill(m);
                    }
                }
                fourth |= Play.said(hero).contains("FINAL WAVE INCOMING!");
            }
            assertTrue(Play.said(hero).contains("Wave 1 incoming!"), Play.said(hero));
            assertTrue(Play.said(hero).contains("Wave 1 defeated!"), Play.said(hero));
            assertTrue(fourth);
            assertTrue(sawPods, "waves come down in drop pods");
            assertTrue(sawRaiders, "pods unload hostile bots");
            assertTrue(Play.said(boss).contains("Your evil plan was foiled... this time."), Play.said(boss));
            // The rewards land on the hero: one key to the city, the effect, and a reputation of
            // exactly 75.
            assertEquals(1, count(hero, ModChronicle.KEY_TO_THE_CITY.get()));
            assertTrue(hero.m_21023_(MobEffects.f_19595_));
            assertEquals(75, Reputation.get(hero));
        } finally {
            stopRaids(boss);
        }
    }

    @Test
    void megamindWinsWhenTheVillageFalls() {
        ServerPlayer boss = mega();
        village(boss);
        // Two villagers stand 2 blocks to either side of the boss; both are killed right after the
        // start, which leaves the village with none.
        Villager a = villager(boss, 2, 0);
        Villager b = villager(boss, -2, 0);
        try {
            Play.command(boss, "mml raid start " + boss.m_36316_().getName());
            kill(a);
            kill(b);
            // Within 45 ticks the raid must see that the village has fallen and pay out the spoils
            // to the boss.
            Play.tick(45);
            assertTrue(Play.said(boss).contains("Your evil plan worked! The spoils are yours."), Play.said(boss));
            assertFalse(boss.m_150109_().m_7983_(), "spoils from the loot table");
            // Megamind's win costs reputation, leaving the boss at -80.
            assertEquals(-80, Reputation.get(boss));
        } finally {
            stopRaids(boss);
        }
    }
}
