/*
 * Tests the Reanimen features through the calls a player would make: placing and breaking the
 * three-block table, laying parts on it, powering it to run the ritual, hatching mobs from spawn
 * eggs, and ordering them by hand, through screens and with the controller. Helpers place things
 * relative to the block under the player, find the mob an egg just spawned, and list the live
 * Reanimen a player owns nearby. Client-side tests borrow the game client through Play.clientOf,
 * build client copies of the table or mob by hand, and then check which screen opens or which
 * request reaches the server.
 */
package com.dravoro.metromanlives.reanimen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.megamind.ModMegamind;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The Reanimen: the table, its parts and ritual, the mob, its controller and spawn eggs. */
class ReanimenTest {

    // ---------------------------------------------------------------- helpers

    private static Item item(String id) {
        // Looks items up by registry id, so the test can name items from other mods such as
        // palladium's quartz circuit.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    private static BlockPos floor(ServerPlayer p, int dx, int dz) {
        // Rounds the player's position to a block and steps one down, so dx and dz count from the
        // block the player stands on.
        return BlockPos.m_274446_(p.m_20182_()).m_7918_(dx, -1, dz);
    }

    /** The player (facing south) places a table two blocks ahead; returns its middle. */
    private static BlockPos table(ServerPlayer p) {
        // Clicks the top of the floor block 3 south, so the middle of the table is the block above
        // it, which is what the helper returns.
        BlockPos f = floor(p, 0, 3);
        Play.useOn(p, new ItemStack(ModReanimen.TABLE_ITEM.get()), f, Direction.UP);
        return f.m_7494_();
    }

    private static ReanimationTableBlockEntity be(BlockPos mid) {
        // Reads the block entity at the table's middle, where the ritual state and parts are kept.
        return (ReanimationTableBlockEntity) Play.level().m_7702_(mid);
    }

    /** Right-clicks the table (or anything) with the stack in hand. */
    private static void lay(ServerPlayer p, BlockPos at, ItemStack stack) {
        Play.useOn(p, stack, at, Direction.UP);
    }

    private static void layStandardParts(ServerPlayer p, BlockPos mid) {
        // These four stacks are the standard recipe: 32 of one item, 4 bones, a copper circuit and
        // one more item, all spent by the ritual.
        lay(p, mid, new ItemStack(Items.f_42583_, 32));
        lay(p, mid, new ItemStack(item("minecraft:bone"), 4));
        lay(p, mid, new ItemStack(ModReanimen.COPPER_CIRCUIT.get()));
        lay(p, mid, new ItemStack(Items.f_42468_));
    }

    /** A redstone signal next to the table: a charged lightning rod beside its middle. */
    private static void power(BlockPos mid) {
        // A lightning rod set to its powered state beside the middle gives the signal; flag 3 lets
        // neighbours react, so the table sees it at once.
        Play.level().m_7731_(mid.m_122029_(), Blocks.f_152587_.m_49966_().m_61124_(LightningRodBlock.f_153703_, true), 3);
    }

    private static ReanimenEntity egg(ServerPlayer p, Item egg, int dx, int dz) {
        // Uses the egg on the floor block and returns the first live Reanimen within half a block
        // of the spot above it; get(0) throws if none spawned there.
        Play.useOn(p, new ItemStack(egg), floor(p, dx, dz), Direction.UP);
        List<ReanimenEntity> at = Play.level().m_6443_(ReanimenEntity.class,
                new AABB(floor(p, dx, dz).m_7494_()).m_82400_(0.5), Entity::m_6084_);
        return at.get(0);
    }

    private static List<ReanimenEntity> owned(ServerPlayer p) {
        // Only live Reanimen owned by p within 24 blocks of its bounding box; mobs of other owners
        // nearby are left out.
        return Play.level().m_6443_(ReanimenEntity.class, p.m_20191_().m_82400_(24),
                r -> r.m_6084_() && r.isOwnedBy(p));
    }

    private static AbstractWidget button(Screen s, String startsWith) {
        // Finds the first widget whose label starts with the given text; orElseThrow fails the
        // test if the screen has none.
        return s.m_6702_().stream().filter(w -> w instanceof AbstractWidget).map(w -> (AbstractWidget) w)
                .filter(w -> w.m_6035_().getString().startsWith(startsWith)).findFirst().orElseThrow();
    }

    // ---------------------------------------------------------------- table

    @Test
    void tableIsLaidOutInThreePartsAndFallsApartTogether() {
        ServerPlayer p = Play.player();
        BlockPos mid = table(p);
        BlockState m = Play.level().m_8055_(mid);
        assertTrue(m.m_60713_(ModReanimen.TABLE.get()));
        // Placed by a player facing south, the table faces south, with its head on one side of the
        // middle and its foot on the other.
        assertEquals(Direction.SOUTH, m.m_61143_(ReanimationTableBlock.FACING));
        assertEquals(ReanimationTableBlock.Part.HEAD, Play.level().m_8055_(mid.m_122019_()).m_61143_(ReanimationTableBlock.PART));
        assertEquals(ReanimationTableBlock.Part.FOOT, Play.level().m_8055_(mid.m_122012_()).m_61143_(ReanimationTableBlock.PART));
        assertTrue(be(mid) != null);

        // Breaking the head through the game-mode handler removes the middle and the foot too.
        p.f_8941_.m_9280_(mid.m_122019_());
        assertTrue(Play.level().m_8055_(mid).m_60795_(), "the whole table goes");
        assertTrue(Play.level().m_8055_(mid.m_122012_()).m_60795_());

        // no room for the foot: nothing is placed
        ServerPlayer q = Play.player();
        // A block on the spot 2 south fills a cell the table needs, so the placement is refused
        // and no table stands at the middle spot.
        Play.level().m_7731_(floor(q, 0, 2).m_7494_(), Blocks.f_50069_.m_49966_(), 3);
        BlockPos at = table(q);
        assertFalse(Play.level().m_8055_(at).m_60713_(ModReanimen.TABLE.get()));
    }

    // ---------------------------------------------------------------- info screen

    @Test
    void emptyHandedClickOnTheClientOpensTheInfoScreen() throws Exception {
        ServerPlayer p = Play.player();
        BlockPos mid = table(p);
        Minecraft mc = Minecraft.m_91087_();
        try (AutoCloseable c = Play.clientOf(p)) {
            BlockState state = Play.level().m_8055_(mid);
            mc.f_91073_.m_7731_(mid, state, 3); // the client's copy of the table
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(mid), Direction.UP, mid, false);
            // With an item in hand the use opens no screen on the client.
            mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42583_));
            state.m_60664_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND, hit);
            assertNull(mc.f_91080_, "not with something in hand");
            mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            state.m_60664_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND, hit);
            assertTrue(mc.f_91080_ instanceof com.dravoro.metromanlives.client.ReanimationTableScreen, "" + mc.f_91080_);
        } finally {
            // Clears the client's copy of the table even when an assertion above fails.
            mc.f_91073_.m_7731_(mid, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    // ---------------------------------------------------------------- parts

    @Test
    void partsAreLaidUpToTheRecipeAndTakenBack() {
        ServerPlayer p = Play.player();
        BlockPos mid = table(p);
        ItemStack flesh = new ItemStack(Items.f_42583_, 40);
        lay(p, mid.m_122019_(), flesh); // any part of the table will do
        // The recipe wants 32 of this item, so a stack of 40 gives up 32, keeps 8 and becomes the
        // table's first part.
        assertEquals(8, flesh.m_41613_(), "32 are taken");
        assertEquals(32, be(mid).parts().get(0).m_41613_());
        assertTrue(Play.said(p).contains("On the table: 32 "), Play.said(p));
        assertTrue(Play.said(p).contains("For a Reanimen, still needed:"), Play.said(p));

        // A second lay of the same item takes nothing once the recipe's count is met.
        lay(p, mid, flesh);
        assertTrue(Play.said(p).contains("The table already has enough"), Play.said(p));
        assertEquals(8, flesh.m_41613_());
        ItemStack stone = new ItemStack(Items.f_151052_);
        // An item outside the recipe is refused with a message.
        lay(p, mid, stone);
        assertTrue(Play.said(p).contains("That is not a Reanimen part."), Play.said(p));

        lay(p, mid, new ItemStack(item("minecraft:bone"), 4));
        lay(p, mid, new ItemStack(ModReanimen.COPPER_CIRCUIT.get()));
        // This last item differs from the one in the standard set, yet the table still reports
        // ready, so either fills that part of the recipe.
        lay(p, mid, new ItemStack(Items.f_42469_));
        assertTrue(Play.said(p).contains("Ready to raise a Reanimen. Power the table with redstone."), Play.said(p));

        // sneak with an empty hand: everything back
        p.m_20260_(true);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // A sneaking empty-handed use returns every part; the 32 items are back in the inventory
        // and the table's list is empty.
        Play.useOn(p, ItemStack.f_41583_, mid, Direction.UP);
        assertTrue(be(mid).parts().isEmpty());
        assertEquals(32, p.m_150109_().m_18947_(Items.f_42583_));
    }

    // ---------------------------------------------------------------- ritual

    @Test
    void poweredTableRaisesAReanimen() {
        ServerPlayer p = Play.player();
        BlockPos mid = table(p);
        layStandardParts(p, mid);
        // Power starts the ritual at once: the counter reads 0, the parts are used up and one
        // owned mob appears.
        power(mid);
        assertEquals(0, be(mid).ritual(), "the ritual begins");
        assertTrue(be(mid).parts().isEmpty(), "the parts are spent");
        List<ReanimenEntity> raised = owned(p);
        assertEquals(1, raised.size());
        ReanimenEntity r = raised.get(0);
        assertEquals(Tier.STANDARD, r.tier());
        assertTrue(r.busy(), "lies dead on the table");
        // The mob cannot be hurt while it lies on the table.
        assertFalse(r.m_6469_(r.m_269291_().m_269264_(), 5f), "and cannot be hurt meanwhile");
        // Life comes at STRIKE, so one tick later the message and chronicle entry are there;
        // RITUAL more ticks bring the counter back to -1, meaning no ritual is running.
        Play.tick(ReanimationTableBlockEntity.STRIKE + 1);
        assertTrue(Play.said(p).contains("Reanimen is alive!"), Play.said(p));
        assertTrue(Chronicle.has(p, "villain/reanimen_standard"));
        Play.tick(ReanimationTableBlockEntity.RITUAL);
        assertEquals(-1, be(mid).ritual());
    }

    @Test
    void ritualUpgradesANearbyReanimenAndKeepsTheCap() {
        ServerPlayer p = Play.player();
        BlockPos mid = table(p);
        // an upgrade needs a body of the tier below
        lay(p, mid, new ItemStack(ModMegamind.TITAN_SERUM.get()));
        lay(p, mid, new ItemStack(item("palladium:quartz_circuit"), 2));
        power(mid);
        // With no body of the tier below nearby, powering only tells the player to bring one
        // within 16 blocks.
        assertTrue(Play.said(p).contains("Bring a Reanimen within 16 blocks of the table to upgrade it."), Play.said(p));
        ReanimenEntity body = egg(p, ModReanimen.STANDARD_EGG.get(), 3, 0);
        // The rod is taken away and placed again so the table sees the signal arrive a second
        // time.
        Play.level().m_7731_(mid.m_122029_(), Blocks.f_50016_.m_49966_(), 3);
        power(mid);
        assertEquals(0, be(mid).ritual());
        Play.tick(ReanimationTableBlockEntity.STRIKE + 1);
        // The standard mob within range becomes TIGHTEN, and its maximum health becomes that
        // tier's health.
        assertEquals(Tier.TIGHTEN, body.tier());
        assertEquals(Tier.TIGHTEN.health(), body.m_21233_());

        // the cap (mmlMaxReanimen, 4): parts stay on the table
        ServerPlayer q = Play.player();
        // Four eggs in a row 3 west, dz -2 to 1, reach q's cap of 4 before the table is placed.
        for (int i = 0; i < 4; i++) egg(q, ModReanimen.STANDARD_EGG.get(), -3, i - 2);
        BlockPos t = table(q);
        layStandardParts(q, t);
        // At the cap the ritual does not start, the counter stays at -1 and all four parts stay on
        // the table.
        power(t);
        assertTrue(Play.said(q).contains("You already have the most Reanimen allowed (4)."), Play.said(q));
        assertEquals(-1, be(t).ritual());
        assertEquals(4, be(t).parts().size());
    }

    // ---------------------------------------------------------------- spawn eggs

    @Test
    void spawnEggRaisesItsTierForThePlayer() {
        ServerPlayer p = Play.player();
        ItemStack egg = new ItemStack(ModReanimen.MASTERMIND_EGG.get());
        Play.useOn(p, egg, floor(p, 2, 2), Direction.UP);
        // The egg is used up, and the mob starts at its tier's full health, with armour equal to
        // the tier's armour rounded, and the player named as owner.
        assertTrue(egg.m_41619_());
        ReanimenEntity r = owned(p).get(0);
        assertEquals(Tier.MASTERMIND, r.tier());
        assertEquals(Tier.MASTERMIND.health(), r.m_21223_());
        assertEquals(Math.round(Tier.MASTERMIND.armor()), r.m_21230_());
        assertEquals(p.m_36316_().getName(), r.ownerName());
    }

    // ---------------------------------------------------------------- the mob

    @Test
    void targetFlagsDecideWhoIsFought() {
        ServerPlayer p = Play.player();
        ReanimenEntity r = egg(p, ModReanimen.STANDARD_EGG.get(), 2, 0);
        ServerPlayer stranger = Play.player();
        // The stranger stands 5 east of the owner, so only the target flags decide whether it is
        // chosen.
        stranger.m_6021_(p.m_20185_() + 5, 64, p.m_20189_());
        Play.tick(30);
        assertNull(r.m_5448_(), "by default players are left alone");

        // With only the Metro Man flag the untagged stranger is ignored; tagging him mm makes him
        // a target.
        r.setFlags(ReanimenEntity.F_METRO_MAN);
        Play.tick(30);
        assertNull(r.m_5448_(), "Metro Man only: not him");
        stranger.m_20049_("mm");
        // The target goal looks on one tick in ten at random, so the wait is long enough for that.
        for (int i = 0; i < 200 && r.m_5448_() == null; i++) Play.tick(1);
        assertEquals(stranger, r.m_5448_());

        r.setFlags(ReanimenEntity.F_PLAYERS);
        // Setting the owner as target directly is rejected even with the players flag, and
        // mayAttack agrees.
        r.m_6710_(p);
        assertNull(r.m_5448_(), "never its owner");
        assertFalse(r.mayAttack(p, true));
    }

    @Test
    void engineerThrowsSawsAndMastermindUsesHeatVision() {
        ServerPlayer p = Play.player();
        ServerPlayer foe = Play.player();
        foe.m_6021_(p.m_20185_() + 8, 64, p.m_20189_());
        ReanimenEntity eng = egg(p, ModReanimen.ENGINEER_EGG.get(), 0, 0);
        eng.m_6710_(foe);
        boolean saw = false;
        // Up to 20 ticks are allowed for a buzz-saw to appear within 16 blocks of p while the
        // engineer faces a foe 8 blocks away.
        for (int i = 0; i < 20 && !saw; i++) {
            Play.tick(1);
            saw = !Play.level().m_6443_(ReanimenSawEntity.class, p.m_20191_().m_82400_(16), e -> true).isEmpty();
        }
        assertTrue(saw, "a buzz-saw is thrown");
        // The engineer is removed so it plays no part in the mastermind half.
        eng.m_146870_();

        ServerPlayer q = Play.player();
        ServerPlayer target = Play.player();
        target.m_6021_(q.m_20185_() + 8, 64, q.m_20189_());
        ReanimenEntity mm = egg(q, ModReanimen.MASTERMIND_EGG.get(), 0, 0);
        mm.m_6710_(target);
        float before = target.m_21223_();
        boolean charged = false;
        // The loop stops as soon as the target loses health, after at most 60 ticks; laser()
        // reading 1 on any tick shows the wind-up happened.
        for (int i = 0; i < 60 && target.m_21223_() >= before; i++) {
            Play.tick(1);
            charged |= mm.laser() == 1;
        }
        assertTrue(charged, "winds up first");
        assertTrue(target.m_21223_() < before, "the ray burns");
        assertTrue(target.m_6060_());
    }

    // ---------------------------------------------------------------- interaction

    @Test
    void ownerCyclesOrdersFeedsAndSetsTargetsFromTheScreen() throws Exception {
        ServerPlayer p = Play.player();
        ReanimenEntity r = egg(p, ModReanimen.STANDARD_EGG.get(), 2, 0);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // The owner's first empty-handed use sets the order to GUARD.
        p.m_36157_(r, InteractionHand.MAIN_HAND);
        assertEquals(ReanimenEntity.GUARD, r.order());
        assertTrue(Play.said(p).contains("Reanimen guards this spot."), Play.said(p));

        // From 30 health, one use with two items brings the mob to 40 and takes only one of them.
        r.m_21153_(30f);
        ItemStack flesh = new ItemStack(Items.f_42583_, 2);
        p.m_21008_(InteractionHand.MAIN_HAND, flesh);
        p.m_36157_(r, InteractionHand.MAIN_HAND);
        assertEquals(40f, r.m_21223_());
        assertEquals(1, flesh.m_41613_());

        ServerPlayer stranger = Play.player();
        stranger.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // A stranger's use leaves the order as it was.
        stranger.m_36157_(r, InteractionHand.MAIN_HAND);
        assertEquals(ReanimenEntity.GUARD, r.order(), "only its owner gives orders");

        Minecraft mc = Minecraft.m_91087_();
        try (AutoCloseable c = Play.clientOf(p)) {
            ReanimenEntity seen = ModReanimen.REANIMEN.get().m_20615_(mc.f_91073_); // the client's copy
            // The copy loads the server mob's saved tag and takes its entity id, so requests from
            // the screen name the server mob.
            seen.m_20258_(r.m_20240_(new CompoundTag()));
            seen.m_20234_(r.m_19879_());
            // A sneaking use on the copy opens the mob's screen.
            mc.f_91074_.m_20260_(true);
            mc.f_91074_.m_36157_(seen, InteractionHand.MAIN_HAND);
            assertTrue(mc.f_91080_ instanceof com.dravoro.metromanlives.client.ReanimenScreen, "" + mc.f_91080_);
            AbstractWidget players = button(mc.f_91080_, "Other players");
            // A click one pixel inside the button's corner presses it; after a tick the server
            // mob's flags are hostiles, attackers and players.
            mc.f_91080_.m_6375_(players.m_252754_() + 1, players.m_252907_() + 1, 0);
            Play.tick(1);
            assertEquals(ReanimenEntity.F_HOSTILES | ReanimenEntity.F_ATTACKERS | ReanimenEntity.F_PLAYERS, r.flags());
        }
        // a stranger's request is dropped
        try (AutoCloseable c = Play.clientOf(stranger)) {
            // The stranger asks for flags 0, but after a tick the flags are still 7, the same
            // three the owner set.
            ReanNet.sendTargets(r.m_19879_(), 0);
            Play.tick(1);
        }
        assertEquals(7, r.flags());
    }

    // ---------------------------------------------------------------- controller

    @Test
    void controllerPicksLaysWaypointsAndSendsOnPatrol() {
        ServerPlayer p = Play.player();
        ReanimenEntity r = egg(p, ModReanimen.STANDARD_EGG.get(), 2, 0);
        ItemStack ctl = new ItemStack(ModReanimen.CONTROLLER.get());
        p.m_21008_(InteractionHand.MAIN_HAND, ctl);
        // With no mob picked, a use on a block only tells the player to pick one first.
        Play.useOn(p, ctl, floor(p, 0, 5), Direction.UP);
        assertTrue(Play.said(p).contains("Pick a Reanimen first."), Play.said(p));

        p.m_36157_(r, InteractionHand.MAIN_HAND);
        assertTrue(Play.said(p).contains("Picked Reanimen."), Play.said(p));
        // Picking stores the mob's UUID in the controller stack.
        assertEquals(r.m_20148_(), ReanimenControllerItem.target(ctl));
        Play.useOn(p, ctl, floor(p, 0, 6), Direction.UP);
        Play.useOn(p, ctl, floor(p, 6, 6), Direction.UP);
        // Each use on a block adds the block above it as a waypoint, in the order clicked.
        assertEquals(List.of(floor(p, 0, 6).m_7494_(), floor(p, 6, 6).m_7494_()), ReanimenControllerItem.points(ctl));
        // Using the controller on the picked mob with points set sends it on patrol and empties
        // the list.
        p.m_36157_(r, InteractionHand.MAIN_HAND);
        assertTrue(Play.said(p).contains("Sent Reanimen on a patrol of 2 points."), Play.said(p));
        assertEquals(ReanimenEntity.PATROL, r.order());
        assertTrue(ReanimenControllerItem.points(ctl).isEmpty());
        // The squared distance to the first waypoint must shrink within 40 ticks.
        double start = r.m_20238_(Vec3.m_82539_(floor(p, 0, 6).m_7494_()));
        Play.tick(40);
        assertTrue(r.m_20238_(Vec3.m_82539_(floor(p, 0, 6).m_7494_())) < start, "walks the route");

        // sneak + use clears the route; someone else's Reanimen cannot be picked
        Play.useOn(p, ctl, floor(p, 1, 6), Direction.UP);
        p.m_20260_(true);
        Play.use(p, ctl);
        assertTrue(ReanimenControllerItem.points(ctl).isEmpty());
        ServerPlayer other = Play.player();
        other.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModReanimen.CONTROLLER.get()));
        // Another player's controller cannot pick r and gets a refusal.
        other.m_36157_(r, InteractionHand.MAIN_HAND);
        assertTrue(Play.said(other).contains("That Reanimen is not yours."), Play.said(other));
    }

    /** Crouch-right-clicking a block wipes the route instead of adding a waypoint. */
    @Test
    void crouchUseOnABlockWipesTheRoute() {
        ServerPlayer p = Play.player();
        ReanimenEntity r = egg(p, ModReanimen.STANDARD_EGG.get(), 2, 0);
        ItemStack ctl = new ItemStack(ModReanimen.CONTROLLER.get());
        p.m_21008_(InteractionHand.MAIN_HAND, ctl);
        p.m_36157_(r, InteractionHand.MAIN_HAND);
        Play.useOn(p, ctl, floor(p, 0, 6), Direction.UP);
        p.m_20260_(true);
        // as the client does: a use on the block that is not consumed goes on to use the item
        if (!Play.useOn(p, ctl, floor(p, 1, 6), Direction.UP).m_19077_()) Play.use(p, ctl);
        assertTrue(ReanimenControllerItem.points(ctl).isEmpty(), ReanimenControllerItem.points(ctl).toString());
        // Wiping the route keeps the picked mob in the controller.
        assertEquals(r.m_20148_(), ReanimenControllerItem.target(ctl));
    }
}
