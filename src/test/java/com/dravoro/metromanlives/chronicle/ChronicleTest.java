/*
 * Tests the chronicle features: the Key to the City item, advancements awarded through Chronicle,
 * and the Reputation score with its messages, bounds, rank rewards and reactions from villagers
 * and golems. Players are marked with the "mm" or "mega" tag, and the tests read results through
 * Chronicle.has, Reputation.get and Play.said. Several checks depend on ticks: live feats, rank
 * rewards and tribute show after a poll of 20 ticks, while penalties and messages have cooldowns
 * that a test stays inside or steps past. The mml rep command returns the score it left, or 0 when
 * it refuses.
 */
package com.dravoro.metromanlives.chronicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.megamind.InvisibleCarEntity;
import com.dravoro.metromanlives.megamind.ModMegamind;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import org.junit.jupiter.api.Test;

class ChronicleTest {

    /**
     * A villager placed dx blocks along x from the player at height 64.
     */
    private static Villager villager(ServerPlayer p, double dx) {
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(p.m_20185_() + dx, 64, p.m_20189_());
        Play.level().m_7967_(v);
        return v;
    }

    private static String name(ServerPlayer p) {
        // The profile name, used as the target of the mml rep commands.
        return p.m_36316_().getName();
    }

    @Test
    void keyToTheCityGlintsAndTellsItsStory() {
        ItemStack key = new ItemStack(ModChronicle.KEY_TO_THE_CITY.get());
        // The key's item gives its stack a glint, its first tooltip line is the story, and a stack
        // holds only one.
        assertTrue(key.m_41720_().m_5812_(key));
        List<Component> lines = new ArrayList<>();
        key.m_41720_().m_7373_(key, Play.level(), lines, TooltipFlag.f_256752_);
        assertEquals("Given by Metro City to its true hero.", lines.get(0).getString());
        assertEquals(1, key.m_41741_());
    }

    @Test
    void awardCompletesTheAdvancementAndSkipsMissingOnes() {
        ServerPlayer p = Play.player();
        Chronicle.award(p, "villain/i_won");
        assertTrue(Chronicle.has(p, "villain/i_won"));
        // An id with no advancement behind it is skipped without an error, and nothing is
        // recorded.
        Chronicle.award(p, "hero/no_such_feat");
        assertFalse(Chronicle.has(p, "hero/no_such_feat"));
        Chronicle.award(Play.level(), UUID.randomUUID(), "hero/savior"); // nobody online: nothing
        // The UUID form finds the online player in the level and awards the same advancement.
        Chronicle.award(Play.level(), p.m_20148_(), "hero/savior");
        assertTrue(Chronicle.has(p, "hero/savior"));
    }

    @Test
    void craterFeatsFollowTheDrop() {
        ServerPlayer p = Play.player();
        // Drop thresholds: 999 gives only hero_landing, ground_zero starts somewhere above 999 and
        // at most 4999, and nuclear_option starts at exactly 5000.
        Chronicle.crater(p, 999);
        assertTrue(Chronicle.has(p, "hero/hero_landing"));
        assertFalse(Chronicle.has(p, "hero/ground_zero"));
        Chronicle.crater(p, 4999);
        assertTrue(Chronicle.has(p, "hero/ground_zero"));
        assertFalse(Chronicle.has(p, "hero/nuclear_option"));
        Chronicle.crater(p, 5000);
        assertTrue(Chronicle.has(p, "hero/nuclear_option"));
    }

    @Test
    void liveFeatsFollowTheTagsOncePerSecond() {
        ServerPlayer hero = Play.player();
        hero.m_20049_("mm");
        hero.m_20049_("mm_flying");
        hero.m_20049_("mm_dusted");
        hero.m_20049_("mm_cp3");
        ServerPlayer villain = Play.player();
        villain.m_20049_("mega");
        villain.m_20049_("mm_flying"); // flying counts only for Metro Man
        // One poll's worth of ticks; each tag on the hero then maps to its own feat.
        Play.tick(20);
        assertTrue(Chronicle.has(hero, "hero/savior"));
        assertTrue(Chronicle.has(hero, "hero/up_up_and_away"));
        assertTrue(Chronicle.has(hero, "hero/bite_the_dust"));
        assertTrue(Chronicle.has(hero, "hero/one_weakness"));
        assertFalse(Chronicle.has(hero, "hero/lights_out"));
        assertFalse(Chronicle.has(hero, "villain/presentation"));
        assertTrue(Chronicle.has(villain, "villain/presentation"));
        assertFalse(Chronicle.has(villain, "hero/up_up_and_away"));
        // Raised to y 10000 and given another poll for the height feat.
        hero.m_6021_(hero.m_20185_(), 10000, hero.m_20189_());
        Play.tick(20);
        assertTrue(Chronicle.has(hero, "hero/edge_of_space"));

        InvisibleCarEntity car = new InvisibleCarEntity(ModMegamind.INVISIBLE_CAR_ENTITY.get(), Play.level());
        car.m_6034_(villain.m_20185_(), 64, villain.m_20189_());
        Play.level().m_7967_(car);
        // The villain riding the invisible car through one poll earns where_did_i_park.
        villain.m_7998_(car, true);
        Play.tick(20);
        assertTrue(Chronicle.has(villain, "villain/where_did_i_park"));
    }

    @Test
    void reputationCountsOnlyForPoweredPlayersAndIsClamped() {
        ServerPlayer hero = Play.player();
        hero.m_20049_("mm");
        Reputation.add(hero, 5, "rescued a cat");
        assertEquals(5, Reputation.get(hero));
        assertTrue(Play.said(hero).contains("+5 reputation: rescued a cat"), Play.said(hero));
        Reputation.add(hero, 3, "waved"); // small swing inside the message cooldown: counted, not shown
        assertEquals(8, Reputation.get(hero));
        assertFalse(Play.said(hero).contains("waved"), Play.said(hero));
        // The score stops at Reputation.MIN, but the message still shows the full -3000 asked for.
        Reputation.add(hero, -3000, "flattened a town");
        assertEquals(Reputation.MIN, Reputation.get(hero));
        assertTrue(Play.said(hero).contains("-3000 reputation: flattened a town"), Play.said(hero));

        ServerPlayer nobody = Play.player();
        // A player with neither tag gets no score and no message.
        Reputation.add(nobody, 50, "helped");
        assertEquals(0, Reputation.get(nobody));
        assertFalse(Play.said(nobody).contains("reputation"));
    }

    @Test
    void rankPollAnnouncesAndRewardsHeroesAndGivesTheKeyOnce() {
        ServerPlayer p = Play.player();
        p.m_20049_("mm");
        Play.tick(20); // first poll: the score is known to the client
        Play.command(p, "mml rep set " + name(p) + " 300");
        assertTrue(Play.said(p).contains("Metro City now sees you as a Hero"), Play.said(p));
        // Reaching 300 applies an effect and awards hometown_hero as the command runs, without a
        // tick.
        assertNotNull(p.m_21124_(MobEffects.f_19595_));
        assertTrue(Chronicle.has(p, "hero/hometown_hero"));
        // 1000 and two more polls still leave exactly one key in the inventory, so the key is
        // given only once.
        Play.command(p, "mml rep set " + name(p) + " 1000");
        Play.tick(40);
        int keys = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(ModChronicle.KEY_TO_THE_CITY.get())) keys++;
        assertEquals(1, keys);
        assertTrue(Chronicle.has(p, "hero/key_to_the_city"));
    }

    @Test
    void villainsAreFearedAndGolemsGoAfterThem() {
        ServerPlayer p = Play.player();
        p.m_20049_("mega");
        IronGolem golem = new IronGolem(EntityType.f_20460_, Play.level());
        golem.m_6034_(p.m_20185_() - 4, 64, p.m_20189_());
        Play.level().m_7967_(golem);
        Play.command(p, "mml rep set " + name(p) + " -300"); // Menace: feared, golems still idle
        assertNull(golem.m_5448_());
        assertTrue(Chronicle.has(p, "villain/public_enemy"));
        // At -1500 the golem targets the player straight away, with no ticks run.
        Play.command(p, "mml rep set " + name(p) + " -1500");
        assertEquals(p, golem.m_5448_());
        assertTrue(Chronicle.has(p, "villain/villain_of_the_year"));
    }

    @Test
    void hurtingAndKillingVillagersCostsReputation() {
        ServerPlayer hero = Play.player();
        hero.m_20049_("mm");
        Villager v = villager(hero, 2);
        // The first hit on the villager by a tagged hero costs 2 reputation.
        hero.m_5706_(v);
        hero.m_5706_(v); // second hit within five seconds: no second penalty
        assertEquals(-2, Reputation.get(hero));
        Play.tick(11); // past the hurt immunity, still inside the penalty cooldown
        // Health set to 0.5 so the next hit kills. The kill still costs 40 inside the hurt penalty
        // cooldown, so it has its own penalty: -2 - 40 = -42.
        v.m_21153_(0.5f);
        hero.m_5706_(v);
        assertFalse(v.m_6084_());
        assertEquals(-42, Reputation.get(hero));
        assertTrue(Play.said(hero).contains("-40 reputation: killed a villager"), Play.said(hero));

        ServerPlayer nobody = Play.player();
        Villager w = villager(nobody, 2);
        w.m_21153_(0.5f);
        // A kill by an untagged player changes nothing.
        nobody.m_5706_(w);
        assertFalse(w.m_6084_());
        assertEquals(0, Reputation.get(nobody));
    }

    @Test
    void tradingWithAVillagerEarnsAPoint() {
        ServerPlayer mega = Play.player();
        mega.m_20049_("mega");
        // The Forge trade event is posted directly, with no real trade behind it.
        MinecraftForge.EVENT_BUS.post(new TradeWithVillagerEvent(mega, villager(mega, 1)));
        assertEquals(1, Reputation.get(mega));
        assertTrue(Play.said(mega).contains("+1 reputation: traded with a villager"), Play.said(mega));
    }

    @Test
    void heroLandingAfterAFlightMakesVillagersCheer() {
        ServerPlayer p = Play.player();
        p.m_20049_("mm");
        // The landing is set up with a score of 300. After 25 ticks in the air, a downward move
        // reads as touching down, and a villager 3 blocks away gets upward motion above 0.2.
        Play.command(p, "mml rep set " + name(p) + " 300");
        Villager v = villager(p, 3);
        Play.tick(25); // airborne over a second
        p.m_6478_(MoverType.PLAYER, new Vec3(0, -0.5, 0)); // the client reports touching down
        Play.tick(1);
        assertTrue(v.m_20184_().f_82480_ > 0.2, "villager jumps: " + v.m_20184_());
    }

    @Test
    void repCommandShowsSetsAndAddsWithinBounds() {
        ServerPlayer p = Play.player();
        // Bare mml rep returns 0 for an untagged player with no score and says the score doesn't
        // count yet.
        assertEquals(0, Play.command(p, "mml rep"));
        assertTrue(Play.said(p).contains(name(p) + ": Citizen (0), no power so it doesn't count yet"), Play.said(p));
        assertEquals(120, Play.command(p, "mml rep set " + name(p) + " 120"));
        // Adding 4000 is clamped to 2000, and that value is returned. Setting 2001 or adding -4001
        // is refused with 0, leaving 2000.
        assertEquals(2000, Play.command(p, "mml rep add " + name(p) + " 4000"));
        assertEquals(0, Play.command(p, "mml rep set " + name(p) + " 2001"));
        assertEquals(0, Play.command(p, "mml rep add " + name(p) + " -4001"));
        assertEquals(2000, Reputation.get(p));
        ServerPlayer guest = Play.player(false);
        // A player made with Play.player(false) keeps 0 even after a set.
        Play.command(guest, "mml rep set " + name(guest) + " 500");
        assertEquals(0, Reputation.get(guest));
    }

    @Test
    void villainInAVillageGetsOneTributeChestADay() {
        ServerPlayer p = Play.player();
        p.m_20049_("mega");
        Play.command(p, "mml rep set " + name(p) + " -1500");
        assertEquals(List.of(), chests(p)); // no village here: no tribute
        Play.level().m_7731_(p.m_20183_().m_7918_(6, 0, 6), Blocks.f_50680_.m_49966_(), 3); // the village bell
        // One poll near the bell places exactly one chest with the villain tribute loot table.
        Play.tick(20);
        List<BlockPos> chests = chests(p);
        assertEquals(1, chests.size());
        assertEquals("metromanlives:chests/villain_tribute",
                Play.level().m_7702_(chests.get(0)).m_187480_().m_128461_("LootTable"));
        assertTrue(Play.said(p).contains("A trembling villager leaves you a tribute. Mwahaha!"), Play.said(p));
        assertTrue(Chronicle.has(p, "villain/tribute"));
        // Two more polls leave only that one chest, the once-a-day limit.
        Play.tick(40);
        assertEquals(1, chests(p).size());
    }

    private static List<BlockPos> chests(ServerPlayer p) {
        List<BlockPos> found = new ArrayList<>();
        // Scans a box 5 blocks out on x and z and 3 up and down around the player for chests.
        for (BlockPos b : BlockPos.m_121940_(p.m_20183_().m_7918_(-5, -3, -5), p.m_20183_().m_7918_(5, 3, 5)))
            if (Play.level().m_8055_(b).m_60713_(Blocks.f_50087_)) found.add(b.m_7949_());
        return found;
    }
}
