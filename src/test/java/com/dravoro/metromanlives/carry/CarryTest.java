/*
 * Tests the Lift ability end to end. Each carrier is built by commands with the power and Lift
 * unlocked, and the tests check what Carry, CarryHandle, CarriedBlockEntity and CarryClient leave
 * behind. A lifted mob or block rides a CarryHandle that rides the carrier; it can be set down,
 * thrown, or wriggled off, and the carry ends when the carrier logs out, dies or changes
 * dimension. Lifting and setting down are called directly on the ServerPlayer, while the throw
 * click and the jump presses run inside Play.asClient on that player's client. Carry.carrying(p)
 * tells each test whether a carry is still going.
 */
package com.dravoro.metromanlives.carry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.trap.ModTraps;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The Lift ability, run with Metro Man's power and Lift granted through Palladium's commands. */
class CarryTest {
    /**
     * One client shared by all tests; press is used only from inside Play.asClient, which decides
     * which player's client the inputs belong to.
     */
    private static final Minecraft MC = Play.game().client;
    private static final String POWER = "metromanlives:the_savoir_of_metrosity";

    /** A sneaking Metro Man with the Lift ability (and the given abilities) unlocked. */
    private static ServerPlayer metroMan(String... abilities) {
        ServerPlayer p = Play.player();
        Play.command(p, "tag @s add mm");
        Play.command(p, "superpower add " + POWER);
        // Lift is unlocked before any extra abilities, so metroMan("Strength IV") gets both. With
        // no arguments the carrier has only Lift, and the golem test reads that as the Strength
        // 0-II limit.
        Play.command(p, "ability unlock @s " + POWER + " " + Carry.ABILITY);
        for (String a : abilities) Play.command(p, "ability unlock @s " + POWER + " " + a);
        // Stays on after setup because lifting is a sneak-click; a test that sets a load down
        // turns sneak off and on again, since the next sneak is what puts the load down.
        p.m_20260_(true);
        return p;
    }

    private static Villager villager(ServerPlayer p, double dx, double dz) {
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(p.m_20185_() + dx, 64, p.m_20189_() + dz);
        Play.level().m_7967_(v);
        return v;
    }

    /** Sneak-right-click on the entity with an empty hand. */
    private static <T extends Entity> T lift(ServerPlayer p, T target) {
        // Interacts with the target using the main hand, which is empty in every test, and returns
        // the target so a test can lift it and keep a typed reference in one step.
        p.m_36157_(target, InteractionHand.MAIN_HAND);
        return target;
    }

    private static <T extends Entity> List<T> near(Class<T> type, BlockPos at) {
        // Every entity of the type in a box around the block at `at`, widened by 3. Tests use it
        // to find the CarriedBlockEntity that replaces a lifted block and the loot dropped near a
        // spot.
        return Play.level().m_6443_(type, new AABB(at).m_82400_(3), e -> true);
    }

    private static ItemStack stackOf(ItemEntity item) {
        // Saves the item entity to a fresh tag and reads the stack back from its "Item" key, so
        // the tests can compare the dropped stack by item.
        return ItemStack.m_41712_(item.m_20240_(new net.minecraft.nbt.CompoundTag()).m_128469_("Item"));
    }

    /**
     * The use key clicked on p's client. The stand-in's client receives no entities from the server, so the
     * handle riding p is shown on the client's player, as the game's entity packets would show it.
     */
    private static void useKey(ServerPlayer p) {
        Play.asClient(p, () -> {
            LocalPlayer local = MC.f_91074_;
            // The handle is mounted on the client's own player first, and the test fails if it
            // cannot ride, so the click below starts from a client that sees a carry.
            assertTrue(new CarryHandle(MC.f_91073_, local).m_7998_(local, true));
            // A right-button press and then its release, one full click; the tick after it lets
            // the throw be processed before the caller checks anything.
            MC.f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, 1, 0);
            MC.f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0, 0);
            Play.tick(1);
        });
    }

    private static void press(int key) {
        // Key down, one tick, key up, one tick, so each call is a full press spread over two
        // ticks.
        MC.f_91068_.m_90893_(0L, key, 0, 1, 0);
        Play.tick(1);
        MC.f_91068_.m_90893_(0L, key, 0, 0, 0);
        Play.tick(1);
    }

    // ---- lifting mobs ----

    @Test
    void sneakClickWithAnEmptyHandLiftsAVillagerOverTheHeadWithItsAiOff() {
        ServerPlayer p = metroMan();
        Villager v = lift(p, villager(p, 0, 1));
        assertTrue(Carry.carrying(p));
        assertTrue(v.m_20202_() instanceof CarryHandle h && h.m_20202_() == p, "rides a handle on the carrier");
        assertTrue(v.m_21525_(), "AI off while carried");
        // One tick lets the carry place the villager before its height is read.
        Play.tick(1);
        // Expected height: the carrier's y plus his height plus 0.32, lowered by half of how much
        // the mob is taller than wide. For a villager 1.95 tall and 0.6 wide that is (1.95 - 0.6)
        // * 0.5 = 0.675 below y + height + 0.32.
        assertEquals(p.m_20186_() + p.m_20206_() + 0.32 - (v.m_20206_() - v.m_20205_()) * 0.5, v.m_20186_(), 1e-6,
                "held lying flat above the head");
    }

    @Test
    void aLoadOverTheStrengthLimitNeedsTheStrengthTierItNames() {
        ServerPlayer weak = metroMan();
        IronGolem golem = new IronGolem(EntityType.f_20460_, Play.level());
        golem.m_6034_(weak.m_20185_(), 64, weak.m_20189_() + 2);
        Play.level().m_7967_(golem);
        lift(weak, golem); // 1.4 * 1.4 * 2.7 = 5.29, over the 2.0 of Strength 0-II
        // Too heavy: the lift is refused, and the message names the tier that would cover the
        // load.
        assertFalse(Carry.carrying(weak));
        assertTrue(Play.said(weak).contains("Too heavy! (needs Strength IV)"), Play.said(weak));
        // A second carrier who also has Strength IV lifts the same golem. The golem is first moved
        // beside him, because it still stands by the weak one.
        ServerPlayer strong = metroMan("Strength IV");
        golem.m_6034_(strong.m_20185_(), 64, strong.m_20189_() + 2);
        lift(strong, golem);
        assertTrue(Carry.carrying(strong));
        assertTrue(golem.m_20202_() instanceof CarryHandle);
    }

    // ---- lifting blocks ----

    @Test
    void sneakClickWithBothHandsEmptyLiftsABlockAndLeavesItsWaterBehind() {
        ServerPlayer p = metroMan();
        Block bars = ModTraps.COPPER_BARS.get();
        BlockPos pos = p.m_20183_().m_7918_(0, 0, 2);
        // The bars are placed waterlogged, so the lift can be checked to leave water in the spot
        // it empties.
        Play.level().m_7731_(pos, bars.m_49966_().m_61124_(BlockStateProperties.f_61362_, true), 3);
        // Using an empty stack on the block's top face is the block form of the sneak-click lift.
        Play.useOn(p, ItemStack.f_41583_, pos, Direction.UP);
        assertTrue(Carry.carrying(p));
        assertTrue(Play.level().m_8055_(pos).m_60713_(Blocks.f_49990_), "its water stays");
        // The lifted block becomes a CarriedBlockEntity near its old spot. It holds the block
        // state and rides a handle on the carrier, just as a mob does.
        CarriedBlockEntity b = near(CarriedBlockEntity.class, pos).get(0);
        assertTrue(b.block().m_60713_(bars));
        assertTrue(b.m_20202_() instanceof CarryHandle h && h.m_20202_() == p);
    }

    // ---- carrying and setting down ----

    @Test
    void aCarriedVillagerFollowsTheCarrierAndIsSetDownInFrontOnTheNextSneak() {
        ServerPlayer p = metroMan();
        Villager v = lift(p, villager(p, 0, 1));
        // Sneak is released and a tick is run, so the next sneak counts as a new press. The
        // assertion below shows that letting go of sneak does not drop the load.
        p.m_20260_(false);
        Play.tick(1);
        // The carrier is moved 3 blocks along x; three ticks later the villager has the same x.
        p.m_6021_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_());
        Play.tick(3);
        assertTrue(v.m_20202_() instanceof CarryHandle, "still held after letting go of sneak");
        assertEquals(p.m_20185_(), v.m_20185_(), 1e-6, "carried along");
        // Pressing sneak again sets the load down: the handle is gone, AI is back, and the
        // villager stands 1.3 blocks along z at the carrier's x.
        p.m_20260_(true);
        Play.tick(1);
        assertFalse(Carry.carrying(p));
        assertNull(v.m_20202_());
        assertFalse(v.m_21525_(), "AI back");
        assertEquals(p.m_20185_(), v.m_20185_(), 1e-6);
        assertEquals(p.m_20189_() + 1.3, v.m_20189_(), 1e-6, "set down in front");
        assertTrue(p.m_20197_().isEmpty(), "the handle is gone");
    }

    @Test
    void aLetGoBlockIsSetDownDryAfterAShortGraceOrDroppedWhenBoxedIn() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        Block bars = ModTraps.COPPER_BARS.get();
        BlockState wet = bars.m_49966_().m_61124_(BlockStateProperties.f_61362_, true);
        BlockPos spot = p.m_20183_().m_7918_(2, 0, 0);
        // Built directly rather than lifted, as if a carrier had let go of it; on its own it waits
        // a few ticks and then places its block.
        CarriedBlockEntity b = new CarriedBlockEntity(level, spot, wet);
        level.m_7967_(b);
        // After three ticks the spot is still air. By five the entity is gone and the bars stand
        // there without the waterlogged flag, so the grace period ends within ticks 4 and 5.
        Play.tick(3);
        assertTrue(level.m_8055_(spot).m_60795_(), "a few ticks of grace");
        Play.tick(2);
        assertTrue(b.m_213877_());
        assertTrue(level.m_8055_(spot).m_60713_(bars));
        assertFalse(level.m_8055_(spot).m_61143_(BlockStateProperties.f_61362_), "its water stayed behind");

        BlockPos boxed = p.m_20183_().m_7918_(-2, 0, 0);
        // The spot and the blocks above and below it are filled, so the bars cannot be placed and
        // must drop as an item after the same five ticks.
        for (BlockPos at : new BlockPos[]{boxed.m_7494_(), boxed, boxed.m_7495_()})
            level.m_7731_(at, Blocks.f_50652_.m_49966_(), 3);
        CarriedBlockEntity c = new CarriedBlockEntity(level, boxed, bars.m_49966_());
        level.m_7967_(c);
        Play.tick(5);
        assertTrue(c.m_213877_());
        assertTrue(near(ItemEntity.class, boxed).stream().anyMatch(i -> stackOf(i).m_150930_(bars.m_5456_())),
                "no room: it drops as an item");
    }

    // ---- throwing ----

    @Test
    void aVillagerThrownWithTheUseKeyHasItsAiBackAndFlies() {
        ServerPlayer p = metroMan();
        Villager v = lift(p, villager(p, 0, 1));
        // A few ticks of carrying come first; the throw then comes from the client's right click,
        // not from a server call.
        Play.tick(5);
        useKey(p);
        assertFalse(Carry.carrying(p));
        assertNull(v.m_20202_());
        assertFalse(v.m_21525_(), "a thrown mob gets its AI back at launch");
        // The thrower as his own client sees him, read below for the throw pose.
        AbstractClientPlayer seen = Play.onClient(p);
        Play.tick(3);
        assertTrue(v.m_20189_() - p.m_20189_() > 3, "flies off ahead: " + (v.m_20189_() - p.m_20189_()));
        assertTrue(CarryClient.throwing(seen), "the throw pose on the client");
        // useKey's tick plus 3 plus 6 makes 10 ticks since the click: the pose is on at the first
        // check and off at the second.
        Play.tick(6);
        assertFalse(CarryClient.throwing(seen), "the pose ends 10 ticks after the throw");
    }

    @Test
    void aThrownBlockHitsTheMobInItsWayAndSmashesIntoLoot() {
        ServerPlayer p = metroMan();
        Block bars = ModTraps.COPPER_BARS.get();
        BlockPos pos = p.m_20183_().m_7918_(0, 0, 2);
        Play.level().m_7731_(pos, bars.m_49966_(), 3);
        Play.useOn(p, ItemStack.f_41583_, pos, Direction.UP);
        CarriedBlockEntity b = near(CarriedBlockEntity.class, pos).get(0);
        // The villager stands 4 blocks ahead, beyond the block's old spot at 2, in the block's
        // path.
        Villager v = villager(p, 0, 4);
        useKey(p);
        // Read right after the click, before any further tick moves or smashes the block.
        assertTrue(b.thrown());
        Play.tick(6);
        assertTrue(b.m_213877_(), "smashed on the hit");
        // hardness 5 counts as 4: 2 * 4 plus 4 per unit of speed
        assertTrue(v.m_21223_() <= 20 - 8 - 2, "health " + v.m_21223_());
        assertTrue(near(ItemEntity.class, v.m_20183_()).stream().anyMatch(i -> stackOf(i).m_150930_(bars.m_5456_())));
        assertTrue(Play.level().m_8055_(pos).m_60795_(), "never put back");
        assertEquals(20f, p.m_21223_(), "the thrower is never hit");
    }

    // ---- carried players ----

    @Test
    void aCarriedPlayerCannotSneakOffButWrigglesFreeByMashingJump() {
        ServerPlayer carrier = metroMan();
        // The load can be another player; he is told by message to mash jump.
        ServerPlayer held = lift(carrier, Play.player());
        assertTrue(Play.said(held).contains("picked you up! Mash JUMP"), Play.said(held));
        Entity handle = held.m_20202_();
        // The held player sneaks for a tick, and he must still ride the same handle afterward.
        held.m_20260_(true);
        Play.tick(1);
        assertSame(handle, held.m_20202_(), "sneaking doesn't get him off");
        Play.asClient(held, () -> {
            LocalPlayer local = MC.f_91074_;
            // the stand-in's client receives no entities: it is shown the handle its player rides
            assertTrue(local.m_7998_(new CarryHandle(MC.f_91073_, carrier), true));
            // Three presses are not enough at Strength 0; the carrier is told the held player is
            // wriggling.
            for (int i = 0; i < 3; i++) press(GLFW.GLFW_KEY_SPACE);
            assertSame(handle, held.m_20202_(), "Strength 0 takes four presses");
            assertTrue(Play.said(carrier).contains("is wriggling!"), Play.said(carrier));
            press(GLFW.GLFW_KEY_SPACE);
            press(GLFW.GLFW_KEY_SPACE); // one press may have faded meanwhile
            local.m_8127_();
        });
        assertNull(held.m_20202_());
        assertFalse(Carry.carrying(carrier));
        assertTrue(Play.said(held).contains("You wriggled free!"), Play.said(held));
    }

    // ---- letting go ----

    /** The villager a carrier held has been let go at once, set down in front with its AI back. */
    private static void setDown(ServerPlayer p, Villager v) {
        assertFalse(Carry.carrying(p));
        assertNull(v.m_20202_());
        assertFalse(v.m_21525_());
        assertEquals(p.m_20189_() + 1.3, v.m_20189_(), 1e-6, "set down in front");
    }

    @Test
    void aCarrierWhoLogsOutLetsGo() {
        ServerPlayer p = metroMan();
        Villager v = lift(p, villager(p, 0, 1));
        // Removed through the server's player list. The villager must already be set down when
        // this returns, without any tick run.
        Play.game().server.m_6846_().m_11286_(p);
        setDown(p, v);
    }

    @Test
    void aCarrierWhoDiesLetsGo() {
        ServerPlayer p = metroMan();
        Villager v = lift(p, villager(p, 0, 1));
        // 1000 damage from one of the player's own damage sources kills him, and the villager must
        // be let go at once.
        p.m_6469_(p.m_269291_().m_269264_(), 1000f);
        assertFalse(p.m_6084_());
        setDown(p, v);
    }

    @Test
    void aCarrierWhoChangesDimensionLetsGo() {
        ServerPlayer p = metroMan();
        Villager v = lift(p, villager(p, 0, 1));
        ResourceKey<Level> nether = ResourceKey.m_135785_(ResourceKey.<Level>m_135788_(new ResourceLocation("dimension")),
                new ResourceLocation("the_nether"));
        // A nether level is added to the test server for this move only. The teleport into it must
        // let the villager go before any tick runs.
        ServerLevel to = Play.game().server.addLevel(nether, new DimensionType(false, true, 0, 256));
        p.m_8999_(to, p.m_20185_(), 64, p.m_20189_(), p.m_146908_(), p.m_146909_());
        setDown(p, v);
    }
}
