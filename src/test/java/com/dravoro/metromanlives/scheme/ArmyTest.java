/*
 * Exercises Megamind's army in a running game through the Play harness: the command tablet, orders
 * sent with SchemeNet, how orders play out over ticks, drop pods, hostile raiders and the
 * Mega-Brainbot. The static helpers build what each test needs: a player tagged "mega" plus any
 * tier tags, a Brainbot switched on with its item, and villagers at offsets. They also collect
 * living entities near a player. Tests that send packets wrap the work in Play.clientOf so the
 * packet comes from that player's client, then advance the world with Play.tick before checking
 * server state and the chat lines read with Play.said.
 */
package com.dravoro.metromanlives.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.megamind.BrainbotEntity;
import com.dravoro.metromanlives.megamind.ModMegamind;
import com.dravoro.metromanlives.megamind.SpiderBotEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Megamind's army: the tablet, orders and their AI, drop pods, raiders and the Mega-Brainbot. */
class ArmyTest {

    /**
     * Each call makes a fresh player and adds "mega" before any extra tags, so
     * mega("mega_genius2") gives a Megamind with that tier tag and mega() gives one with no tier.
     */
    private static ServerPlayer mega(String... tags) {
        ServerPlayer p = Play.player();
        p.m_20049_("mega");
        for (String t : tags) p.m_20049_(t);
        return p;
    }

    /** A Brainbot switched on by its owner with the item. */
    private static BrainbotEntity brainbot(ServerPlayer owner) {
        // The tier tag is added before the item is used. The lookup then takes index 0 of the
        // living Brainbots within 4 blocks, so it assumes the new bot is the only one that close.
        owner.m_20049_("mega_brainbot1");
        Play.use(owner, new ItemStack(ModMegamind.BRAINBOT.get()));
        return near(BrainbotEntity.class, owner, 4).get(0);
    }

    private static <T extends Entity> List<T> near(Class<T> type, ServerPlayer p, double r) {
        // Searches the player's bounding box grown by r on every side and keeps only entities that
        // pass Entity::m_6084_.
        return Play.level().m_6443_(type, p.m_20191_().m_82400_(r), Entity::m_6084_);
    }

    private static Villager villager(ServerPlayer p, double dx, double dz) {
        // The height is fixed at 64, the same y the other tests use when placing entities, while x
        // and z are offset from the player by dx and dz.
        Villager v = EntityType.f_20492_.m_20615_(Play.level());
        v.m_6034_(p.m_20185_() + dx, 64, p.m_20189_() + dz);
        Play.level().m_7967_(v);
        return v;
    }

    /**
     * Collects entity ids in argument order, the int array form SchemeNet.sendOrder takes for its
     * units.
     */
    private static int[] ids(Entity... es) {
        int[] out = new int[es.length];
        for (int i = 0; i < es.length; i++) out[i] = es[i].m_19879_();
        return out;
    }

    // ---------------------------------------------------------------- tablet

    @Test
    void tabletOpensTheArmyMapForAGenius() throws Exception {
        // The "mega_genius2" tag supplies the Genius Intellect II tier that tabletRefusesOthers
        // shows the tablet asks for.
        ServerPlayer p = mega("mega_genius2");
        try (AutoCloseable c = Play.clientOf(p)) {
            Play.use(p, new ItemStack(ModScheme.COMMAND_TABLET.get()));
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof TabletScreen, "" + Minecraft.m_91087_().f_91080_);
        }
    }

    @Test
    void tabletRefusesOthers() throws Exception {
        // nobody has no "mega" tag, and dim is a Megamind without the genius tier, so each gets
        // its own refusal line.
        ServerPlayer nobody = Play.player();
        ServerPlayer dim = mega();
        try (AutoCloseable c = Play.clientOf(nobody)) {
            Play.use(nobody, new ItemStack(ModScheme.COMMAND_TABLET.get()));
            Play.use(dim, new ItemStack(ModScheme.COMMAND_TABLET.get()));
            // Only nobody's client is open, so a null screen shows that nobody's use of the tablet
            // opened nothing.
            assertNull(Minecraft.m_91087_().f_91080_);
        }
        assertTrue(Play.said(nobody).contains("ACCESS DENIED. Big blue heads only."), Play.said(nobody));
        assertTrue(Play.said(dim).contains("The tablet needs Genius Intellect II."), Play.said(dim));
    }

    // ---------------------------------------------------------------- orders

    @Test
    void ordersReachTheUnits() throws Exception {
        ServerPlayer p = mega();
        BrainbotEntity bot = brainbot(p);
        Villager v = villager(p, 5, 5);
        // One block position, three blocks along +x from the player's block, serves as both
        // positions of every order below.
        BlockPos spot = BlockPos.m_274446_(p.m_20182_()).m_7918_(3, 0, 0);
        try (AutoCloseable c = Play.clientOf(p)) {
            // The last argument is the target entity id. Orders without a target pass 0, and
            // ATTACK passes the villager's id.
            SchemeNet.sendOrder(BotOrders.Order.GUARD, ids(bot), spot, spot, 0);
            Play.tick(1);
            assertTrue(Play.said(p).contains("1 unit guarding"), Play.said(p));
            assertEquals(BotOrders.Order.GUARD, BotOrders.order(bot));
            // GUARD leaves the bot sitting. The FOLLOW order below clears that, which the
            // assertFalse on sitting checks.
            assertTrue(bot.m_21827_(), "a standing order keeps it sitting");

            SchemeNet.sendOrder(BotOrders.Order.ATTACK, ids(bot), spot, spot, v.m_19879_());
            Play.tick(1);
            assertTrue(Play.said(p).contains("1 unit attacking"), Play.said(p));
            assertEquals(v, bot.m_5448_());

            SchemeNet.sendOrder(BotOrders.Order.FOLLOW, ids(bot), spot, spot, 0);
            Play.tick(1);
            assertEquals(BotOrders.Order.FOLLOW, BotOrders.order(bot));
            assertFalse(bot.m_21827_());

            // The target is cleared first, so the next assertion can only pass if the quick attack
            // set it again.
            bot.m_6710_(null);
            // A quick attack carries only the target id, yet it reaches the bot without any unit
            // ids, and the reply counts units by kind as "(1 Brainbots)".
            SchemeNet.sendQuickAttack(v.m_19879_());
            Play.tick(1);
            assertEquals(v, bot.m_5448_());
            assertTrue(Play.said(p).contains("(1 Brainbots)"), Play.said(p));
        }
    }

    @Test
    void ordersRefusedOrIgnored() throws Exception {
        // The "mega_spider3" tag lets this player switch on the Boom spider bot used below.
        ServerPlayer p = mega("mega_spider3");
        BrainbotEntity bot = brainbot(p);
        BlockPos at = p.m_20183_();
        try (AutoCloseable c = Play.clientOf(p)) {
            // only Boom and Duster spider bots can blow themselves up
            SchemeNet.sendOrder(BotOrders.Order.SELF_DESTRUCT, ids(bot), at, at, 0);
            Play.tick(1);
            assertTrue(Play.said(p).contains("Only Boom and Duster Spider Bots can self-destruct."), Play.said(p));
            Play.use(p, new ItemStack(ModMegamind.SPIDER_BOTS.get(SpiderBotEntity.Variant.BOOM).get()));
            SpiderBotEntity boom = near(SpiderBotEntity.class, p, 4).get(0);
            SchemeNet.sendOrder(BotOrders.Order.SELF_DESTRUCT, ids(boom), at, at, 0);
            // Checked with no tick in between, so arming happens as the order is sent.
            assertEquals(1, boom.armed());
            // no attacking your own pets
            SchemeNet.sendOrder(BotOrders.Order.ATTACK, ids(bot), at, at, boom.m_19879_());
            assertTrue(Play.said(p).contains("No unit could take that order."), Play.said(p));
        }
        // someone else's units, or a sender who is not Megamind: nothing happens
        ServerPlayer other = mega();
        // other stands at p's x and z, so the bot is within reach. The guard order still fails
        // because the bot belongs to p, and its order stays FOLLOW.
        other.m_6021_(p.m_20185_(), 64, p.m_20189_());
        try (AutoCloseable c = Play.clientOf(other)) {
            SchemeNet.sendOrder(BotOrders.Order.GUARD, ids(bot), at, at, 0);
            Play.tick(1);
            assertEquals(BotOrders.Order.FOLLOW, BotOrders.order(bot));
            // Removing "mega" makes other no longer a Megamind, so the quick attack that follows
            // leaves the bot without a target.
            other.m_20137_("mega");
            Villager v = villager(p, 3, 3);
            SchemeNet.sendQuickAttack(v.m_19879_());
            assertNull(bot.m_5448_());
        }
    }

    // ---------------------------------------------------------------- order AI

    @Test
    void returnOrderPacksTheBotUpAndGuardsPickIntruders() throws Exception {
        ServerPlayer p = mega();
        BrainbotEntity bot = brainbot(p);
        try (AutoCloseable c = Play.clientOf(p)) {
            // RETURN is aimed at the player's own block while the bot stands beside them, so five
            // ticks are enough for it to arrive.
            SchemeNet.sendOrder(BotOrders.Order.RETURN, ids(bot), p.m_20183_(), p.m_20183_(), 0);
            Play.tick(5);
        }
        assertTrue(bot.m_213877_(), "home: packed up");
        // Packing up removes the bot and puts a Brainbot item back into the owner's inventory.
        assertTrue(p.m_150109_().m_36063_(new ItemStack(ModMegamind.BRAINBOT.get())));

        ServerPlayer q = mega();
        BrainbotEntity guard = brainbot(q);
        // A plain player with no tags, placed 4 blocks along both x and z from the guard's owner.
        ServerPlayer intruder = Play.player();
        intruder.m_6021_(q.m_20185_() + 4, 64, q.m_20189_() + 4);
        try (AutoCloseable c = Play.clientOf(q)) {
            SchemeNet.sendOrder(BotOrders.Order.GUARD, ids(guard), q.m_20183_(), q.m_20183_(), 0);
            // Polls for up to 80 ticks and stops as soon as the guard picks a target.
            for (int i = 0; i < 80 && guard.m_5448_() == null; i++) Play.tick(1);
        }
        assertEquals(intruder, guard.m_5448_());
    }

    // ---------------------------------------------------------------- drop pod

    @Test
    void allyDropPodLandsAndUnloadsTamedBots() {
        ServerPlayer p = mega();
        Villager bystander = villager(p, 6, 1);
        float full = bystander.m_21223_();
        Vec3 to = new Vec3(p.m_20185_() + 6, 64, p.m_20189_());
        // The pod starts 30 blocks above its landing point, carries two Brainbots and is owned by
        // p.
        DropPodEntity pod = DropPodEntity.launchAlly(Play.level(), to.m_82520_(0, 30, 0), to,
                List.of("brainbot", "brainbot"), p, 2);
        Play.tick(20);
        // landedAge stays negative until the pod touches down.
        assertTrue(pod.landedAge() >= 0, "landed");
        // The bystander stands one block from the landing point at offset (6, 0), inside the
        // blast.
        assertTrue(bystander.m_21223_() < full, "the landing blast hurts");
        // Units come out UNLOAD_AT ticks after landing, so one extra tick is waited past that.
        Play.tick(DropPodEntity.UNLOAD_AT + 1);
        List<BrainbotEntity> bots = near(BrainbotEntity.class, p, 12);
        assertEquals(2, bots.size());
        assertTrue(bots.get(0).m_21830_(p));
        // Ally pods unload bots tamed to the owner and never marked hostile, unlike raid pods.
        assertFalse(Raiders.isHostile(bots.get(0)));

        // a pod of a raid that is over powers down at once
        DropPodEntity stray = DropPodEntity.launch(Play.level(), to.m_82520_(0, 30, 0), to,
                List.of("brainbot"), 12345L, null, p.m_20183_(), 2);
        Play.tick(1);
        assertTrue(stray.m_213877_());
    }

    @Test
    void allyDropPodSavedInFlightStillLandsAndUnloads() {
        ServerPlayer p = mega();
        Vec3 to = new Vec3(p.m_20185_() + 6, 64, p.m_20189_());
        DropPodEntity pod = DropPodEntity.launchAlly(Play.level(), to.m_82520_(0, 30, 0), to,
                List.of("brainbot", "brainbot"), p, 2);
        Play.tick(5);
        // the world is saved and loaded again with the pod mid-air
        CompoundTag saved = new CompoundTag();
        // The whole pod is written to a tag while in flight, the original is discarded, and a copy
        // rebuilt from the tag is added. Landing and unloading below therefore depend on the saved
        // state alone.
        pod.m_20086_(saved);
        pod.m_146870_();
        Entity loaded = EntityType.m_20642_(saved, Play.level()).orElseThrow();
        Play.level().m_7967_(loaded);
        // Twenty ticks cover the rest of the fall, then the unload delay plus one.
        Play.tick(20 + DropPodEntity.UNLOAD_AT + 1);
        assertEquals(2, near(BrainbotEntity.class, p, 12).size());
    }

    // ---------------------------------------------------------------- raiders

    @Test
    void hostileRaidersGoForVillagersAndSpareTheirBoss() {
        ServerPlayer boss = Play.player();
        Villager v = villager(boss, 6, 0);
        BrainbotEntity bot = ModMegamind.BRAINBOT_ENTITY.get().m_20615_(Play.level());
        bot.m_6034_(boss.m_20185_() + 1, 64, boss.m_20189_());
        // Raid id 0 together with the boss's UUID. The last assertion shows that 0 counts as no
        // raid, so this bot never shuts down.
        bot.setupRaider(2);
        Raiders.makeHostile(bot, 0L, boss.m_20148_(), boss.m_20183_(), 20);
        Play.level().m_7967_(bot);
        for (int i = 0; i < 40 && bot.m_5448_() == null; i++) Play.tick(1);
        // The boss is one block away and the villager six, so picking the villager shows the
        // raider skips its boss even when the boss is nearer.
        assertEquals(v, bot.m_5448_(), "the villager, not the boss standing closer");
        assertTrue(Raiders.isEnemy(bot, Play.player()), "any other player");
        ServerPlayer mega = mega();
        assertFalse(Raiders.isEnemy(bot, mega));

        // a raider whose raid is over shuts down
        BrainbotEntity late = ModMegamind.BRAINBOT_ENTITY.get().m_20615_(Play.level());
        late.m_6034_(boss.m_20185_() - 2, 64, boss.m_20189_());
        // A real raid id of 777 with no boss and no such raid running, so after 101 ticks the
        // raider has removed itself.
        Raiders.makeHostile(late, 777L, null, boss.m_20183_(), 20);
        Play.level().m_7967_(late);
        Play.tick(101);
        assertTrue(late.m_213877_());
        assertFalse(bot.m_213877_(), "no raid id: never shut down");
    }

    // ---------------------------------------------------------------- Mega-Brainbot

    @Test
    void megaBrainbotBeamsAVillagerIntoACube() {
        ServerPlayer p = Play.player();
        Villager v = villager(p, 0, 6);
        MegaBrainbotEntity boss = ModScheme.MEGA_BRAINBOT.get().m_20615_(Play.level());
        boss.m_6034_(p.m_20185_(), 64, p.m_20189_() - 4);
        boss.m_21557_(true); // stands still; its beam runs on its own tick
        Play.level().m_7967_(boss);
        boss.m_6710_(v);
        // Polls for up to 100 ticks until the villager is removed by the beam.
        for (int i = 0; i < 100 && !v.m_213877_(); i++) Play.tick(1);
        assertTrue(v.m_213877_(), "dehydrated");
        // Exactly one item entity must lie near the player: the cube left behind by the villager.
        List<ItemEntity> cubes = near(ItemEntity.class, p, 12);
        assertEquals(1, cubes.size());
        CompoundTag saved = cubes.get(0).m_20240_(new CompoundTag());
        // The stack's id is read from the saved item tag instead of from the stack itself.
        assertEquals("metromanlives:dehydrated_cube", saved.m_128469_("Item").m_128461_("id"));
    }

    @Test
    void megaBrainbotBeamOnPlayers() {
        ServerPlayer metro = Play.player();
        // With the "mm" tag the player is not removed by the beam and is told they shrug it off.
        metro.m_20049_("mm");
        MegaBrainbotEntity boss = ModScheme.MEGA_BRAINBOT.get().m_20615_(Play.level());
        boss.m_6034_(metro.m_20185_(), 64, metro.m_20189_() - 5);
        boss.m_21557_(true);
        Play.level().m_7967_(boss);
        boss.m_6710_(metro);
        for (int i = 0; i < 100 && !Play.said(metro).contains("shrug"); i++) Play.tick(1);
        assertTrue(Play.said(metro).contains("You shrug off the dehydration beam."), Play.said(metro));
        // The effect's m_19557_ value must be 40, with a delta of 1 allowed.
        assertEquals(40, metro.m_21124_(MobEffects.f_19597_).m_19557_(), 1);
    }
}
