/*
 * Checks Megamind's gadgets and rules, using the "mega" tag and tier tags such as mega_degun1 or
 * mega_brainbot2. Most tests follow the same pattern: a player without mega is refused, a mega
 * player without the tier is told which unlock is missing, and a tagged one succeeds, with chat
 * read back through Play.said. Gadgets covered are the De-Gun and dehydrated cube, Brainbots, the
 * Forget-Me Stick, the Minion fishbowl, the Invisible Car keys, the Titan Serum, the Holo-Watch
 * disguise menu with its key and network picks, and spider bots. The last tests cover glitching
 * and healing on hurt, the titan countdown, and the look value synced per UUID. spawn places
 * entities at y 64 beside a player, and near searches 16 blocks around that player's box.
 */
package com.dravoro.metromanlives.megamind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class MegamindTest {

    // ---------------------------------------------------------------- helpers

    private static ServerPlayer mega(String... tags) {
        // Adds mega plus any tier tags. With no arguments it gives a Megamind with nothing
        // unlocked.
        ServerPlayer p = Play.player();
        p.m_20049_("mega");
        for (String t : tags) p.m_20049_(t);
        return p;
    }

    private static <T extends Entity> T spawn(EntityType<T> type, ServerPlayer near, double dx, double dz) {
        // Creates the entity, puts it at y 64 offset dx and dz from the player, and adds it to the
        // level.
        T e = type.m_20615_(Play.level());
        e.m_6034_(near.m_20185_() + dx, 64, near.m_20189_() + dz);
        Play.level().m_7967_(e);
        return e;
    }

    /** Turns the player to look at the middle of the entity. */
    private static void aim(ServerPlayer p, Entity e) {
        // Vector from the player's eyes to the entity's mid-height.
        Vec3 d = e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0).m_82546_(p.m_146892_());
        double flat = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        // Yaw 0 looks along +Z, so yaw is atan2(-dx, dz). Pitch is the negated elevation, because
        // positive pitch looks down. For a target 4 blocks straight +Z at eye height, dx=0, dz=4
        // and dy=0 give yaw 0 and pitch 0.
        p.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        p.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, flat)));
    }

    private static <T extends Entity> List<T> near(Class<T> type, ServerPlayer p) {
        // The player's box grown by 16 on each side, with a filter that accepts every entity of
        // the type.
        return Play.level().m_6443_(type, p.m_20191_().m_82400_(16), e -> true);
    }

    private static ItemStack stack(Item item) {
        return new ItemStack(item);
    }

    // ---------------------------------------------------------------- De-Gun

    @Test
    void deGunDehydratesAMobIntoACube() {
        ServerPlayer p = mega("mega_degun1");
        Villager v = spawn(EntityType.f_20492_, p, 0, 4);
        aim(p, v);
        // A tier-1 hit removes the villager and drops exactly one item entity, which is read back
        // from its saved Item compound.
        Play.use(p, stack(ModMegamind.DE_GUN.get()));
        assertTrue(v.m_213877_(), "the villager is dehydrated away");
        List<ItemEntity> drops = near(ItemEntity.class, p);
        assertEquals(1, drops.size());
        ItemStack cube = ItemStack.m_41712_(drops.get(0).m_20240_(new CompoundTag()).m_128469_("Item"));
        assertTrue(cube.m_150930_(ModMegamind.DEHYDRATED_CUBE.get()));
        // The cube keeps the captured mob in its Mob compound. The id there decides what comes
        // back out.
        assertEquals("minecraft:villager", cube.m_41783_().m_128469_("Mob").m_128461_("id"));
        assertTrue(p.m_36335_().m_41519_(ModMegamind.DE_GUN.get()));
    }

    @Test
    void deGunDehydratesAPlayer() {
        ServerPlayer p = mega("mega_degun1");
        ServerPlayer victim = Play.player();
        victim.m_6021_(p.m_20185_(), 64, p.m_20189_() + 3);
        aim(p, victim);
        Play.use(p, stack(ModMegamind.DE_GUN.get()));
        assertTrue(victim.m_21023_(MobEffects.f_19597_));
        // A plain player is slowed for 100 ticks. The mm_dusted case at the end gets 200.
        assertEquals(100, victim.m_21124_(MobEffects.f_19597_).m_19557_());
        assertTrue(Play.said(victim).contains("You've been dehydrated!"), Play.said(victim));
    }

    @Test
    void deGunRefusesWithoutMegamindTierOrSizeAndStrongMetroMan() {
        ServerPlayer nobody = Play.player();
        Play.use(nobody, stack(ModMegamind.DE_GUN.get()));
        assertTrue(Play.said(nobody).contains("Only Megamind knows how this works."), Play.said(nobody));

        ServerPlayer untrained = mega();
        Play.use(untrained, stack(ModMegamind.DE_GUN.get()));
        assertTrue(Play.said(untrained).contains("Unlock De-Gun I"), Play.said(untrained));

        ServerPlayer p = mega("mega_degun1");
        Entity golem = spawn(EntityType.f_20460_, p, 0, 4);
        aim(p, golem);
        Play.use(p, stack(ModMegamind.DE_GUN.get()));
        // Tier 1 is too weak for the golem. The refusal names the tier needed and leaves the golem
        // in place.
        assertTrue(Play.said(p).contains("Too big! You need De-Gun II."), Play.said(p));
        assertFalse(golem.m_213877_());

        // Tier 3 passes the size check, but a Metro Man without mm_dusted is still refused and
        // gets no slowness.
        ServerPlayer q = mega("mega_degun3");
        ServerPlayer metro = Play.player();
        metro.m_20049_("mm");
        metro.m_6021_(q.m_20185_(), 64, q.m_20189_() + 3);
        aim(q, metro);
        Play.use(q, stack(ModMegamind.DE_GUN.get()));
        assertTrue(Play.said(q).contains("Metro Man is too strong"), Play.said(q));
        assertFalse(metro.m_21023_(MobEffects.f_19597_));
        // a refused zap takes the short cooldown: 10 ticks, not 40
        Play.tick(11);
        assertFalse(q.m_36335_().m_41519_(ModMegamind.DE_GUN.get()));

        // With mm_dusted the zap takes hold and slows him for 200 ticks. The short cooldown has
        // already passed, so the gun fires again.
        metro.m_20049_("mm_dusted");
        aim(q, metro);
        Play.use(q, stack(ModMegamind.DE_GUN.get()));
        assertEquals(200, metro.m_21124_(MobEffects.f_19597_).m_19557_(), "weakened Metro Man stays dry longer");
    }

    // ---------------------------------------------------------------- cube

    @Test
    void cubeDroppedInWaterBringsTheMobBack() {
        ServerPlayer p = Play.player();
        Villager v = spawn(EntityType.f_20492_, p, 0, 3);
        v.m_6593_(net.minecraft.network.chat.Component.m_237113_("Bob"));
        // capture bypasses the gun. It removes the mob at once and names the cube after it, so Bob
        // becomes Dehydrated Bob.
        ItemStack cube = DehydratedCubeItem.capture(v);
        assertTrue(v.m_213877_());
        assertEquals("Dehydrated Bob", cube.m_41786_().getString());

        BlockPos water = BlockPos.m_274446_(p.m_20182_()).m_7918_(3, 0, 0);
        Play.level().m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        // The item is centred in the water cell, 0.2 above its floor. Within 3 ticks the cube is
        // used up and one villager named Bob appears, with a new UUID.
        ItemEntity drop = new ItemEntity(Play.level(), water.m_123341_() + 0.5, water.m_123342_() + 0.2,
                water.m_123343_() + 0.5, cube);
        Play.level().m_7967_(drop);
        Play.tick(3);
        assertTrue(drop.m_213877_(), "the cube is used up");
        List<Villager> back = near(Villager.class, p);
        assertEquals(1, back.size());
        assertEquals("Bob", back.get(0).m_7755_().getString());
        assertNotEquals(v.m_20148_(), back.get(0).m_20148_(), "a fresh UUID");
    }

    @Test
    void cubeUsedOnAWaterSourceReleasesAndAnEmptyCubeFails() {
        ServerPlayer p = Play.player();
        // A water source one down and two ahead on +Z, and a pitch of 40 tilts the view down
        // toward it.
        BlockPos water = BlockPos.m_274446_(p.m_20182_()).m_7918_(0, -1, 2);
        Play.level().m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        p.m_146926_(40);

        ItemStack empty = stack(ModMegamind.DEHYDRATED_CUBE.get());
        // A cube with no mob does not succeed and is not used up.
        assertFalse(Play.use(p, empty).m_19077_());
        assertEquals(1, empty.m_41613_(), "a cube with no mob is kept");

        // The captured villager is removed, so the single villager found afterward is the one the
        // cube released.
        ItemStack cube = DehydratedCubeItem.capture(spawn(EntityType.f_20492_, p, 2, 0));
        Play.use(p, cube);
        assertTrue(cube.m_41619_());
        assertEquals(1, near(Villager.class, p).size());

        // looking at stone, not water: nothing happens
        ItemStack other = DehydratedCubeItem.capture(spawn(EntityType.f_20492_, p, 2, 0));
        // Pitch 90 looks straight down at the block below the feet, not the water, so the second
        // cube stays.
        p.m_146926_(90);
        Play.use(p, other);
        assertEquals(1, other.m_41613_());
    }

    // ---------------------------------------------------------------- Brainbot

    @Test
    void brainbotSwitchesOnAndPacksUp() {
        ServerPlayer p = mega("mega_brainbot2");
        ItemStack item = new ItemStack(ModMegamind.BRAINBOT.get(), 2);
        // A tier-2 Megamind spawns one tamed bot from the stack, 2 becomes 1, and the bot starts
        // with 14 health at full.
        Play.use(p, item);
        assertEquals(1, item.m_41613_());
        List<BrainbotEntity> bots = near(BrainbotEntity.class, p);
        assertEquals(1, bots.size());
        BrainbotEntity bot = bots.get(0);
        assertTrue(bot.m_21830_(p));
        assertEquals(14f, bot.m_21233_(), "tier 2 health");
        assertEquals(14f, bot.m_21223_());

        // An empty-hand sneaking interaction by the owner removes the bot and puts a Brainbot item
        // in the inventory.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.m_20260_(true);
        p.m_36157_(bot, InteractionHand.MAIN_HAND);
        assertTrue(bot.m_213877_());
        assertTrue(p.m_150109_().m_36063_(stack(ModMegamind.BRAINBOT.get())));
    }

    @Test
    void brainbotGatesAndCap() {
        ServerPlayer nobody = Play.player();
        Play.use(nobody, stack(ModMegamind.BRAINBOT.get()));
        assertTrue(Play.said(nobody).contains("The Brainbot won't listen to you."), Play.said(nobody));
        ServerPlayer untrained = mega();
        Play.use(untrained, stack(ModMegamind.BRAINBOT.get()));
        assertTrue(Play.said(untrained).contains("Unlock Brainbots I"), Play.said(untrained));
        assertTrue(near(BrainbotEntity.class, untrained).isEmpty());

        ServerPlayer p = mega("mega_brainbot1");
        ItemStack item = new ItemStack(ModMegamind.BRAINBOT.get(), 16);
        // Five uses from 16: four spawn and the fifth is refused at the cap, leaving 16 - 4 = 12.
        for (int i = 0; i < 5; i++) Play.use(p, item);
        assertEquals(4, near(BrainbotEntity.class, p).size());
        assertEquals(12, item.m_41613_());
        assertTrue(Play.said(p).contains("You can only run 4 Brainbots at once."), Play.said(p));

        // only the owner packs it up
        ServerPlayer other = Play.player();
        // The other player stands in the same spot and sneaks, but the bot stays.
        other.m_6021_(p.m_20185_(), 64, p.m_20189_());
        other.m_20260_(true);
        BrainbotEntity bot = near(BrainbotEntity.class, p).get(0);
        other.m_36157_(bot, InteractionHand.MAIN_HAND);
        assertFalse(bot.m_213877_());
    }

    // ---------------------------------------------------------------- Forget-Me Stick

    @Test
    void forgetMeStickMakesMetroManForget() {
        ServerPlayer p = mega("mega_forget");
        ServerPlayer metro = Play.player();
        metro.m_20049_("mm");
        p.m_21008_(InteractionHand.MAIN_HAND, stack(ModMegamind.FORGET_ME_STICK.get()));
        // Interacting with Metro Man while holding the stick adds mm_dusted, tells him, and puts
        // the stick on cooldown.
        p.m_36157_(metro, InteractionHand.MAIN_HAND);
        assertTrue(metro.m_19880_().contains("mm_dusted"));
        assertTrue(Play.said(metro).contains("You forget how your powers work!"), Play.said(metro));
        assertTrue(p.m_36335_().m_41519_(ModMegamind.FORGET_ME_STICK.get()));
        // the dust tag is held while he has forgotten, even if something takes it off
        metro.m_20137_("mm_dusted");
        Play.tick(2);
        assertTrue(metro.m_19880_().contains("mm_dusted"));
    }

    @Test
    void forgetMeStickGateMobsAndTimeout() {
        ServerPlayer nobody = Play.player();
        ServerPlayer metro = Play.player();
        metro.m_20049_("mm");
        nobody.m_21008_(InteractionHand.MAIN_HAND, stack(ModMegamind.FORGET_ME_STICK.get()));
        nobody.m_36157_(metro, InteractionHand.MAIN_HAND);
        assertTrue(Play.said(nobody).contains("You can't remember how this works."), Play.said(nobody));
        ServerPlayer untrained = mega();
        untrained.m_21008_(InteractionHand.MAIN_HAND, stack(ModMegamind.FORGET_ME_STICK.get()));
        untrained.m_36157_(metro, InteractionHand.MAIN_HAND);
        assertTrue(Play.said(untrained).contains("Unlock the Forget-Me Stick"), Play.said(untrained));
        assertFalse(metro.m_19880_().contains("mm_dusted"));

        // a mob forgets what it was chasing
        ServerPlayer p = mega("mega_forget");
        Villager v = spawn(EntityType.f_20492_, p, 1, 1);
        // The villager is set to target a player. The stick clears that target and slows it.
        v.m_6710_(nobody);
        p.m_21008_(InteractionHand.MAIN_HAND, stack(ModMegamind.FORGET_ME_STICK.get()));
        p.m_36157_(v, InteractionHand.MAIN_HAND);
        assertNull(v.m_5448_());
        assertTrue(v.m_21023_(MobEffects.f_19597_));

        // the forgetting runs out; a shorter forget never cuts a longer one
        ServerPlayer m2 = Play.player();
        // These calls work on a player without the mm tag. If the 2-tick forget had replaced the
        // 5-tick one, the tag would be gone at tick 3. It lasts until between ticks 3 and 6.
        MegamindEvents.forget(m2, 5);
        MegamindEvents.forget(m2, 2);
        Play.tick(3);
        assertTrue(m2.m_19880_().contains("mm_dusted"));
        Play.tick(3);
        assertFalse(m2.m_19880_().contains("mm_dusted"));
    }

    // ---------------------------------------------------------------- Minion

    @Test
    void minionComesOutOfTheBowlAndGoesBack() {
        ServerPlayer p = mega("mega_minion");
        ItemStack bowl = stack(ModMegamind.MINION_FISHBOWL.get());
        // The bowl's MinionHealth becomes the minion's health when it comes out.
        bowl.m_41784_().m_128350_("MinionHealth", 20f);
        Play.use(p, bowl);
        assertTrue(bowl.m_41619_());
        List<MinionEntity> out = near(MinionEntity.class, p);
        assertEquals(1, out.size());
        MinionEntity minion = out.get(0);
        assertTrue(minion.m_21830_(p));
        assertEquals(20f, minion.m_21223_());

        // Health 33 differs from the 20 it came out with, so the bowl must store the minion's
        // current health when it is packed away.
        minion.m_21153_(33f);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.m_20260_(true);
        p.m_36157_(minion, InteractionHand.MAIN_HAND);
        assertTrue(minion.m_213877_());
        ItemStack back = p.m_150109_().m_8020_(findSlot(p, ModMegamind.MINION_FISHBOWL.get()));
        assertEquals(33f, back.m_41783_().m_128457_("MinionHealth"));
    }

    /**
     * Gives the first inventory slot holding the item, or -1 if there is none.
     */
    private static int findSlot(ServerPlayer p, Item item) {
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) if (p.m_150109_().m_8020_(i).m_150930_(item)) return i;
        return -1;
    }

    @Test
    void minionGatesOneAtATime() {
        ServerPlayer nobody = Play.player();
        Play.use(nobody, stack(ModMegamind.MINION_FISHBOWL.get()));
        assertTrue(Play.said(nobody).contains("The fish just stares at you."), Play.said(nobody));
        ServerPlayer untrained = mega();
        Play.use(untrained, stack(ModMegamind.MINION_FISHBOWL.get()));
        assertTrue(Play.said(untrained).contains("Unlock Minion"), Play.said(untrained));

        ServerPlayer p = mega("mega_minion");
        Play.use(p, stack(ModMegamind.MINION_FISHBOWL.get()));
        ItemStack second = stack(ModMegamind.MINION_FISHBOWL.get());
        // With one Minion already out, the second bowl is refused and kept.
        Play.use(p, second);
        assertEquals(1, near(MinionEntity.class, p).size());
        assertEquals(1, second.m_41613_());
        assertTrue(Play.said(p).contains("Minion is already out, sir."), Play.said(p));
    }

    // ---------------------------------------------------------------- Invisible car

    @Test
    void carKeysParkTheCarAndTheOwnerTakesItBack() {
        ServerPlayer p = mega("mega_car");
        // The block one below the player and four along +Z. The car is parked on its top face.
        BlockPos ground = BlockPos.m_274446_(p.m_20182_()).m_7918_(0, -1, 4);
        ItemStack keys = stack(ModMegamind.INVISIBLE_CAR_KEYS.get());
        // CarHealth on the keys becomes the car's health, and parking it again writes the health
        // back to the keys.
        keys.m_41784_().m_128350_("CarHealth", 25f);
        Play.useOn(p, keys, ground, Direction.UP);
        assertTrue(keys.m_41619_());
        List<InvisibleCarEntity> cars = near(InvisibleCarEntity.class, p);
        assertEquals(1, cars.size());
        InvisibleCarEntity car = cars.get(0);
        assertEquals(25f, car.m_21223_());
        // The car sits on the top face of the ground block.
        assertEquals(ground.m_123342_() + 1, car.m_20186_(), 1e-6);

        // a plain right-click gets in
        ServerPlayer rider = Play.player();
        // Any player can ride with a plain click, but only the owner can pack the car.
        rider.m_36157_(car, InteractionHand.MAIN_HAND);
        assertEquals(car, rider.m_20202_());
        rider.m_8127_();

        // someone else cannot take it
        rider.m_20260_(true);
        rider.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        rider.m_36157_(car, InteractionHand.MAIN_HAND);
        assertFalse(car.m_213877_());
        assertTrue(Play.said(rider).contains("These aren't your keys."), Play.said(rider));

        // The owner's empty-hand sneak removes the car and returns keys carrying its 25 health.
        p.m_20260_(true);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.m_36157_(car, InteractionHand.MAIN_HAND);
        assertTrue(car.m_213877_());
        int slot = findSlot(p, ModMegamind.INVISIBLE_CAR_KEYS.get());
        assertEquals(25f, p.m_150109_().m_8020_(slot).m_41783_().m_128457_("CarHealth"));
    }

    @Test
    void carKeysGatesAndRoom() {
        ServerPlayer nobody = Play.player();
        BlockPos ground = BlockPos.m_274446_(nobody.m_20182_()).m_7918_(0, -1, 4);
        Play.useOn(nobody, stack(ModMegamind.INVISIBLE_CAR_KEYS.get()), ground, Direction.UP);
        assertTrue(Play.said(nobody).contains("You can't find the car these belong to."), Play.said(nobody));
        ServerPlayer untrained = mega();
        Play.useOn(untrained, stack(ModMegamind.INVISIBLE_CAR_KEYS.get()),
                BlockPos.m_274446_(untrained.m_20182_()).m_7918_(0, -1, 4), Direction.UP);
        assertTrue(Play.said(untrained).contains("Unlock the Invisible Car"), Play.said(untrained));

        ServerPlayer p = mega("mega_car");
        BlockPos g = BlockPos.m_274446_(p.m_20182_()).m_7918_(0, -1, 4);
        // One stone beside the parking spot, at ground level +1, is enough to refuse parking. The
        // keys stay whole.
        Play.level().m_7731_(g.m_7918_(1, 1, 0), Blocks.f_50069_.m_49966_(), 3);
        ItemStack keys = stack(ModMegamind.INVISIBLE_CAR_KEYS.get());
        Play.useOn(p, keys, g, Direction.UP);
        assertTrue(Play.said(p).contains("Not enough room to park here."), Play.said(p));
        assertEquals(1, keys.m_41613_());
        assertTrue(near(InvisibleCarEntity.class, p).isEmpty());
    }

    // ---------------------------------------------------------------- Titan Serum

    @Test
    void titanSerumBuffsAMobForMegamindAndDosesAPlayer() {
        ServerPlayer p = mega("mega_titan");
        Entity golem = spawn(EntityType.f_20460_, p, 1, 1);
        net.minecraft.world.entity.LivingEntity v = (net.minecraft.world.entity.LivingEntity) golem;
        // Health is cut to 5, so the full-health assertion shows the serum heals.
        v.m_21153_(5f);
        ItemStack serum = new ItemStack(ModMegamind.TITAN_SERUM.get(), 2);
        p.m_21008_(InteractionHand.MAIN_HAND, serum);
        // mega_titan on a mob gives a 2400-tick effect, heals it to max, and uses one of the two
        // serums.
        p.m_36157_(v, InteractionHand.MAIN_HAND);
        assertTrue(v.m_21023_(MobEffects.f_19600_));
        assertEquals(2400, v.m_21124_(MobEffects.f_19600_).m_19557_());
        assertEquals(v.m_21233_(), v.m_21223_());
        assertEquals(1, serum.m_41613_());

        // used in the air by anyone else, it is a dose of the serum
        ServerPlayer q = Play.player();
        ItemStack own = stack(ModMegamind.TITAN_SERUM.get());
        // A non-Megamind using it in the air takes a dose: the serum is used up, the mm_titan tag
        // is added and the item goes on cooldown.
        Play.use(q, own);
        assertTrue(own.m_41619_());
        assertTrue(q.m_19880_().contains("mm_titan"));
        assertTrue(q.m_36335_().m_41519_(ModMegamind.TITAN_SERUM.get()));
    }

    @Test
    void titanSerumRefusals() {
        // Megamind's own brain refuses a self-dose
        ServerPlayer p = mega("mega_titan");
        ItemStack serum = stack(ModMegamind.TITAN_SERUM.get());
        // A self-dose by Megamind is refused and adds no tag.
        Play.use(p, serum);
        assertTrue(Play.said(p).contains("My brain is far too large for this."), Play.said(p));
        assertFalse(p.m_19880_().contains("mm_titan"));

        // mobs need the unlock; other players can only be jabbed by Megamind
        ServerPlayer untrained = mega();
        net.minecraft.world.entity.LivingEntity v = spawn(EntityType.f_20460_, untrained, 1, 1);
        untrained.m_21008_(InteractionHand.MAIN_HAND, stack(ModMegamind.TITAN_SERUM.get()));
        // Without mega_titan, Megamind is refused on a mob and no effect is applied.
        untrained.m_36157_(v, InteractionHand.MAIN_HAND);
        assertTrue(Play.said(untrained).contains("Unlock the Titan Serum"), Play.said(untrained));
        assertFalse(v.m_21023_(MobEffects.f_19600_));

        ServerPlayer nobody = Play.player();
        ServerPlayer friend = Play.player();
        nobody.m_21008_(InteractionHand.MAIN_HAND, stack(ModMegamind.TITAN_SERUM.get()));
        // A player without mega is refused when targeting another player.
        nobody.m_36157_(friend, InteractionHand.MAIN_HAND);
        assertTrue(Play.said(nobody).contains("You can only inject yourself."), Play.said(nobody));

        // Megamind jabs another player: the dose takes and the target is told who did it
        untrained.m_21008_(InteractionHand.MAIN_HAND, stack(ModMegamind.TITAN_SERUM.get()));
        // The same Megamind without mega_titan does succeed on a player. The unlock gates only
        // mobs, and the target is told the jabber's profile name.
        untrained.m_36157_(friend, InteractionHand.MAIN_HAND);
        assertTrue(Play.said(friend).contains(untrained.m_36316_().getName() + " jabbed you with Titan Serum!"),
                Play.said(friend));
    }

    // ---------------------------------------------------------------- Holo-Watch

    @Test
    void holoWatchMenuPicksADisguise() throws Exception {
        ServerPlayer p = mega("mega_disguise1");
        // Runs a client logged in as p, which the try block closes again.
        try (AutoCloseable c = Play.clientOf(p)) {
            Play.use(p, stack(ModMegamind.HOLO_WATCH.get()));
            Minecraft mc = Minecraft.m_91087_();
            assertTrue(mc.f_91080_ instanceof HoloWatchScreen, "menu opened: " + mc.f_91080_);
            AbstractWidget bernard = entry(mc, "Bernard");
            AbstractWidget metro = entry(mc, "Metro Man");
            // With only mega_disguise1, the Metro Man entry is shown but inactive.
            assertFalse(metro.f_93623_, "Metro Man needs Holographic Disguise II");
            // A left click two pixels inside Bernard's button. One tick later the server has
            // applied the pick: the tag, the display name, the DISGUISES entry and look 2.
            mc.f_91080_.m_6375_(bernard.m_252754_() + 2, bernard.m_252907_() + 2, 0);
            Play.tick(1);
            assertTrue(p.m_19880_().contains("mega_disguised"));
            assertEquals("Bernard", p.m_5446_().getString());
            assertEquals("Bernard", MegamindNet.DISGUISES.get(p.m_20148_()).name());
            assertEquals(2, MegamindNet.look(p.m_20148_()));

            // the watch leaves the hand: the disguise is dropped and forgotten
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            Play.tick(1);
            assertFalse(p.m_19880_().contains("mega_disguised"));
            assertEquals(p.m_36316_().getName(), p.m_5446_().getString());
            assertNull(MegamindNet.DISGUISES.get(p.m_20148_()));
            assertTrue(HoloDisguise.chosen(p).none());
        }
    }

    private static AbstractWidget entry(Minecraft mc, String name) {
        // The first widget whose message is exactly name. It throws if there is no such widget.
        return mc.f_91080_.m_6702_().stream().filter(w -> w instanceof AbstractWidget)
                .map(w -> (AbstractWidget) w).filter(w -> w.m_6035_().getString().equals(name))
                .findFirst().orElseThrow();
    }

    @Test
    void holoWatchKeyAndRefusals() throws Exception {
        ServerPlayer nobody = Play.player();
        Play.use(nobody, stack(ModMegamind.HOLO_WATCH.get()));
        assertTrue(Play.said(nobody).contains("Only Megamind knows how to work the Holo-Watch."), Play.said(nobody));

        ServerPlayer p = mega("mega_disguise1");
        try (AutoCloseable c = Play.clientOf(p)) {
            Minecraft mc = Minecraft.m_91087_();
            // key J without the watch on
            mc.f_91068_.m_90893_(0, GLFW.GLFW_KEY_J, 0, 1, 0);
            mc.f_91068_.m_90893_(0, GLFW.GLFW_KEY_J, 0, 0, 0);
            Play.tick(1);
            assertTrue(Play.said(p).contains("Put on your Holo-Watch first."), Play.said(p));
            assertNull(mc.f_91080_);
            // with the watch held, the key opens the menu
            p.m_21008_(InteractionHand.MAIN_HAND, stack(ModMegamind.HOLO_WATCH.get()));
            mc.f_91068_.m_90893_(0, GLFW.GLFW_KEY_J, 0, 1, 0);
            mc.f_91068_.m_90893_(0, GLFW.GLFW_KEY_J, 0, 0, 0);
            Play.tick(1);
            assertTrue(mc.f_91080_ instanceof HoloWatchScreen);
            // Closes the menu before picks are sent straight over the network.
            mc.m_91152_(null);

            // a locked pick sent anyway is refused by the server
            MegamindNet.sendChoose(HoloDisguise.METRO_MAN, net.minecraft.Util.f_137441_);
            Play.tick(1);
            assertFalse(p.m_19880_().contains("mega_disguised"));
            // a player copy needs disguise II and an online target other than oneself
            p.m_20049_("mega_disguise2");
            // Copying your own UUID is refused even with disguise II. Copying another online
            // player shows their name.
            MegamindNet.sendChoose(HoloDisguise.PLAYER, p.m_20148_());
            Play.tick(1);
            assertFalse(p.m_19880_().contains("mega_disguised"));
            ServerPlayer other = Play.player();
            MegamindNet.sendChoose(HoloDisguise.PLAYER, other.m_20148_());
            Play.tick(1);
            assertEquals(other.m_36316_().getName(), p.m_5446_().getString());
            // while glitching the choice is kept but not shown
            p.m_20049_("mega_glitch");
            MegamindNet.sendChoose(HoloDisguise.BERNARD, net.minecraft.Util.f_137441_);
            Play.tick(1);
            assertTrue(Play.said(p).contains("Hologram glitching"), Play.said(p));
            assertFalse(p.m_19880_().contains("mega_disguised"));
            assertEquals(HoloDisguise.BERNARD, HoloDisguise.chosen(p).kind());
            p.m_20137_("mega_glitch");
            Play.tick(1);
            assertEquals("Bernard", p.m_5446_().getString());
            // The watch is dropped so the disguise is cleared before the client closes.
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            Play.tick(1);
        }
    }

    // ---------------------------------------------------------------- Spider bots

    @Test
    void spiderBotDeploysItsVariant() {
        ServerPlayer p = mega("mega_spider2");
        // SPIDER_BOTS maps each variant to its item. RAZOR is placed on the block one down and two
        // along +Z.
        ItemStack item = stack(ModMegamind.SPIDER_BOTS.get(SpiderBotEntity.Variant.RAZOR).get());
        Play.useOn(p, item, BlockPos.m_274446_(p.m_20182_()).m_7918_(0, -1, 2), Direction.UP);
        assertTrue(item.m_41619_());
        List<SpiderBotEntity> bots = near(SpiderBotEntity.class, p);
        assertEquals(1, bots.size());
        SpiderBotEntity bot = bots.get(0);
        assertEquals(SpiderBotEntity.Variant.RAZOR, bot.variant());
        assertTrue(bot.m_21830_(p));
        // mega_spider2 is one tier above RAZOR's unlock, so health is 14 * 1.3 = 18.2.
        assertEquals(14f * 1.3f, bot.m_21233_(), 1e-4, "one tier above unlock: +30%");

        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.m_20260_(true);
        p.m_36157_(bot, InteractionHand.MAIN_HAND);
        assertTrue(bot.m_213877_());
        assertTrue(findSlot(p, ModMegamind.SPIDER_BOTS.get(SpiderBotEntity.Variant.RAZOR).get()) >= 0);
    }

    @Test
    void spiderBotGatesByVariantTierAndCap() {
        ServerPlayer nobody = Play.player();
        Play.use(nobody, stack(ModMegamind.SPIDER_BOTS.get(SpiderBotEntity.Variant.SCOUT).get()));
        assertTrue(Play.said(nobody).contains("The Spider Bot won't listen to you."), Play.said(nobody));

        ServerPlayer p = mega("mega_spider1");
        ItemStack boom = stack(ModMegamind.SPIDER_BOTS.get(SpiderBotEntity.Variant.BOOM).get());
        // BOOM needs tier III, so mega_spider1 is refused and keeps the item.
        Play.use(p, boom);
        assertTrue(Play.said(p).contains("Unlock Spider Bots III"), Play.said(p));
        assertEquals(1, boom.m_41613_());

        ItemStack scouts = new ItemStack(ModMegamind.SPIDER_BOTS.get(SpiderBotEntity.Variant.SCOUT).get(), 16);
        // Four uses from 16: three spawn and the fourth hits the cap, leaving 16 - 3 = 13.
        for (int i = 0; i < 4; i++) Play.use(p, scouts);
        assertEquals(3, near(SpiderBotEntity.class, p).size());
        assertTrue(Play.said(p).contains("You can only run 3 Spider Bots at once."), Play.said(p));
        assertEquals(13, scouts.m_41613_());
    }

    // ---------------------------------------------------------------- rules

    @Test
    void hurtMegamindGlitchesThenHeals() {
        ServerPlayer p = mega();
        // Four generic damage adds mega_glitch to a Megamind, and it is gone after 61 ticks.
        p.m_6469_(p.m_269291_().m_269264_(), 4f);
        assertTrue(p.m_19880_().contains("mega_glitch"));
        Play.tick(61);
        assertFalse(p.m_19880_().contains("mega_glitch"));

        // a plain player hit does not glitch
        ServerPlayer q = Play.player();
        q.m_6469_(q.m_269291_().m_269264_(), 4f);
        assertFalse(q.m_19880_().contains("mega_glitch"));
        // Megamind mends 1 health every 60 ticks; others do not
        float before = p.m_21223_();
        float other = q.m_21223_();
        Play.tick(60);
        assertEquals(before + 1f, p.m_21223_());
        assertEquals(other, q.m_21223_());
    }

    @Test
    void titanCountdownEndsAndLooksAreSynced() {
        ServerPlayer p = Play.player();
        // A 3-tick titan run: the tag appears after 1 tick and is gone 3 ticks later, with
        // MegaTitanTicks back to 0 and a wear-off message.
        MegamindEvents.startTitan(p, 3);
        Play.tick(1);
        assertTrue(p.m_19880_().contains("mm_titan"));
        Play.tick(3);
        assertFalse(p.m_19880_().contains("mm_titan"));
        assertEquals(0, p.getPersistentData().m_128451_("MegaTitanTicks"));
        assertTrue(Play.said(p).contains("The Titan serum wears off."), Play.said(p));

        // After each tick the synced look is 1 for a plain Megamind and 2 with mega_bigblue. Once
        // mega is removed it reads 0 and the LOOKS entry is removed.
        ServerPlayer m = mega();
        Play.tick(1);
        assertEquals(1, MegamindNet.look(m.m_20148_()));
        m.m_20049_("mega_bigblue");
        Play.tick(1);
        assertEquals(2, MegamindNet.look(m.m_20148_()));
        m.m_20137_("mega");
        Play.tick(1);
        assertEquals(0, MegamindNet.look(m.m_20148_()));
        assertFalse(MegamindNet.LOOKS.containsKey(m.m_20148_()));
    }
}
