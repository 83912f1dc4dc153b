/*
 * Runs the Copper Mech through its life in the game world, using Play to drive players, blocks and
 * ticks. A core item used on a floor turns into a two-block folded mech whose block entity takes
 * the core's health, charge, upgrades, owner and name. Right-clicking either half spawns a mech
 * entity that starts unfolding, and sneaking on a standing mech folds it back or, when there is no
 * headroom, packs it straight into a core. Boarding and ownership, the garage hold, the core
 * tooltip and the mecharm command are checked as well. The helpers core, standing, dropsAt, count
 * and tooltip build fixtures and read back results.
 */
package com.dravoro.metromanlives.mech;

import static org.junit.jupiter.api.Assertions.*;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.dust.ModDust;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Folding, unfolding, boarding and fitting the Copper Mech. */
class MechTest {

    /** A core carrying a mech's state, as a packed-up mech leaves it. */
    private static ItemStack core(float health, int charge, MechUpgrades u, UUID owner) {
        // Writes MechHealth as a float, MechCharge as an int, the upgrade data through
        // MechUpgrades.save, and MechOwner as a UUID. The core is also named Rusty, and later
        // assertions compare that name on the folded block entity, the mech entity and the dropped
        // core.
        ItemStack core = new ItemStack(ModMech.MECH_CORE.get());
        core.m_41784_().m_128350_("MechHealth", health);
        core.m_41784_().m_128405_("MechCharge", charge);
        u.save(core.m_41784_());
        core.m_41784_().m_128362_("MechOwner", owner);
        core.m_41714_(Component.m_237113_("Rusty"));
        return core;
    }

    /** The floor cell 3 blocks south of the player (who looks south). */
    private static BlockPos floorAhead(ServerPlayer p) {
        // Yaw 0 faces +Z (south), so the +3 on Z below lands in front of the player. That is why
        // the placed block is expected to face north, back toward the placer.
        p.m_146922_(0f);
        // The cell one below the player's block, moved three along +Z. Using a core on its top
        // face puts the lower half at floor+1 and the upper half at floor+2.
        return p.m_20183_().m_7495_().m_7918_(0, 0, 3);
    }

    private static List<CopperMechEntity> mechsAt(BlockPos pos) {
        // The unit box around pos grown by 2 on every side, so a mech spawned at that cell's
        // centre is found even if it drifts slightly. Callers expect exactly one.
        return Play.level().m_45976_(CopperMechEntity.class, new AABB(pos).m_82400_(2));
    }

    @Test
    void placingACoreSetsDownAFoldedMechWithTheCoresState() {
        ServerPlayer p = Play.player();
        BlockPos floor = floorAhead(p);
        // Module flags are bits, so LEAP | LAZER fits two modules into one int. The tooltip test
        // shows that a first argument of 1 is listed as the Compressed Copper Cell battery.
        MechUpgrades u = new MechUpgrades(1, MechUpgrades.LEAP | MechUpgrades.LAZER);
        UUID owner = UUID.randomUUID();
        // Clicking the UP face of floor puts the folded mech in the cell above, so at is floor+1.
        Play.useOn(p, core(250f, 3000, u, owner), floor, Direction.UP);

        BlockPos at = floor.m_7494_();
        BlockState lower = Play.level().m_8055_(at), upper = Play.level().m_8055_(at.m_7494_());
        assertTrue(lower.m_60713_(ModMech.FOLDED_MECH.get()));
        assertEquals(DoubleBlockHalf.LOWER, lower.m_61143_(FoldedMechBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, upper.m_61143_(FoldedMechBlock.HALF));
        // The placer faces south, so the block faces north.
        assertEquals(Direction.NORTH, lower.m_61143_(FoldedMechBlock.FACING), "faces back to the placer");
        FoldedMechBlockEntity be = (FoldedMechBlockEntity) Play.level().m_7702_(at);
        assertEquals(250f, be.getHealth());
        assertEquals(3000, be.getCharge());
        assertEquals(u, be.getUpgrades());
        assertEquals(owner, be.getOwnerId());
        assertEquals("Rusty", be.m_7755_().getString());
        assertTrue(p.m_21205_().m_41619_(), "the core is used up");
    }

    @Test
    void placementNeedsHeadroomAndReadsOldOrBlankCores() {
        ServerPlayer p = Play.player();
        BlockPos floor = floorAhead(p);
        // Stone at floor+2 fills the cell the upper half needs. Placement must then do nothing:
        // the lower cell stays air and the core is not used up.
        Play.level().m_7731_(floor.m_6630_(2), Blocks.f_50069_.m_49966_(), 3);
        Play.useOn(p, new ItemStack(ModMech.MECH_CORE.get()), floor, Direction.UP);
        assertTrue(Play.level().m_8055_(floor.m_7494_()).m_60795_(), "no room for the upper half");
        assertFalse(p.m_21205_().m_41619_());

        // a blank core is a full base frame; an old core with charge but no upgrade data is LEGACY
        BlockPos left = floor.m_7918_(2, 0, 0), right = floor.m_7918_(-2, 0, 0);
        Play.useOn(p, new ItemStack(ModMech.MECH_CORE.get()), left, Direction.UP);
        FoldedMechBlockEntity blank = (FoldedMechBlockEntity) Play.level().m_7702_(left.m_7494_());
        assertEquals(MechUpgrades.BASE, blank.getUpgrades());
        // A tagless core starts at 6000 charge. The tooltip test reads 6000 as 50% of a compressed
        // cell's 12000.
        assertEquals(6000, blank.getCharge());
        ItemStack old = new ItemStack(ModMech.MECH_CORE.get());
        // Only MechCharge is written here, with no upgrade data. The core then loads as LEGACY and
        // keeps its 100 charge instead of the blank core's 6000.
        old.m_41784_().m_128405_("MechCharge", 100);
        Play.useOn(p, old, right, Direction.UP);
        FoldedMechBlockEntity legacy = (FoldedMechBlockEntity) Play.level().m_7702_(right.m_7494_());
        assertEquals(MechUpgrades.LEGACY, legacy.getUpgrades());
        assertEquals(100, legacy.getCharge());
    }

    @Test
    void rightClickUnfoldsTheMechWithItsStoredState() {
        ServerPlayer p = Play.player();
        BlockPos floor = floorAhead(p);
        UUID owner = UUID.randomUUID();
        MechUpgrades u = new MechUpgrades(0, MechUpgrades.FLIGHT);
        Play.useOn(p, core(250f, 3000, u, owner), floor, Direction.UP);
        BlockPos at = floor.m_7494_();

        // An empty stack used on the upper half's north face is enough to unfold. Both folded
        // cells then become air.
        Play.useOn(p, ItemStack.f_41583_, at.m_7494_(), Direction.NORTH); // the upper half works too
        assertTrue(Play.level().m_8055_(at).m_60795_() && Play.level().m_8055_(at.m_7494_()).m_60795_());
        List<CopperMechEntity> mechs = mechsAt(at);
        assertEquals(1, mechs.size());
        CopperMechEntity m = mechs.get(0);
        // The mech stands on the lower half's Y, centred on X and Z, so the expected X and Z are
        // the block coordinates plus 0.5.
        assertEquals(new Vec3(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5), m.m_20182_());
        assertEquals(250f, m.m_21223_());
        assertEquals(3000, m.getCharge());
        assertEquals(u, m.getUpgrades());
        assertEquals(owner, m.getOwnerId());
        assertEquals("Rusty", m.m_7755_().getString());
        // Straight after spawning, isFolding is true, and it turns false once UNFOLD_TICKS ticks
        // have passed.
        assertTrue(m.isFolding());
        Play.tick(CopperMechEntity.UNFOLD_TICKS);
        assertFalse(m.isFolding());
    }

    @Test
    void unfoldingIsRefusedToMetroManAndWithoutRoom() {
        ServerPlayer p = Play.player();
        BlockPos floor = floorAhead(p);
        BlockPos at = floor.m_7494_();
        Play.useOn(p, core(250f, 3000, MechUpgrades.BASE, UUID.randomUUID()), floor, Direction.UP);

        // The mm tag marks Metro Man. It is taken off again before the room check, so the second
        // refusal comes from the lack of room alone.
        p.m_20049_("mm");
        Play.useOn(p, ItemStack.f_41583_, at, Direction.NORTH);
        assertTrue(Play.said(p).contains("The copper burns your hands. You can't open it."));
        p.m_20137_("mm");

        // The folded upper half sits at at+1 and is not disturbed, but at+2 is the space the
        // standing mech would need.
        Play.level().m_7731_(at.m_6630_(2), Blocks.f_50069_.m_49966_(), 3); // the standing mech is 2.66 tall
        Play.useOn(p, ItemStack.f_41583_, at, Direction.NORTH);
        assertTrue(Play.said(p).contains("Not enough room for the mech to unfold here."));
        assertTrue(mechsAt(at).isEmpty());
        // After the refused unfold, both halves and the block entity's health and charge must
        // still be there.
        FoldedMechBlockEntity be = (FoldedMechBlockEntity) Play.level().m_7702_(at);
        assertTrue(Play.level().m_8055_(at.m_7494_()).m_60713_(ModMech.FOLDED_MECH.get()));
        assertEquals(250f, be.getHealth(), "the folded state is put back");
        assertEquals(3000, be.getCharge());
    }

    /** The stacks lying within a block of pos. */
    private static List<ItemStack> dropsAt(BlockPos pos) {
        // Each item entity is saved to NBT and its Item compound is read back into a stack. The
        // box is the cell grown by 1.
        return Play.level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1)).stream()
                .map(e -> ItemStack.m_41712_(e.m_20240_(new CompoundTag()).m_128469_("Item"))).toList();
    }

    @Test
    void miningTheFoldedMechGivesBackOneCoreWithItsState() {
        ServerPlayer p = Play.player();
        BlockPos floor = floorAhead(p);
        UUID owner = UUID.randomUUID();
        MechUpgrades u = new MechUpgrades(1, MechUpgrades.LEAP);
        Play.useOn(p, core(250f, 3000, u, owner), floor, Direction.UP);
        BlockPos at = floor.m_7494_();
        // Breaks the lower half as the player would. Both cells must turn to air, and only one
        // core may drop.
        p.f_8941_.m_9280_(at);
        assertTrue(Play.level().m_8055_(at).m_60795_() && Play.level().m_8055_(at.m_7494_()).m_60795_());
        List<ItemStack> drops = dropsAt(at);
        assertEquals(1, drops.size(), "the upper half drops nothing");
        ItemStack got = drops.get(0);
        assertTrue(got.m_150930_(ModMech.MECH_CORE.get()));
        assertEquals(250f, got.m_41783_().m_128457_("MechHealth"));
        assertEquals(3000, got.m_41783_().m_128451_("MechCharge"));
        // load with a null second argument has to rebuild the same upgrades that save wrote into
        // the core, so the tag survives a round trip.
        assertEquals(u, MechUpgrades.load(got.m_41783_(), null));
        assertEquals(owner, got.m_41783_().m_128342_("MechOwner"));
        assertEquals("Rusty", got.m_41786_().getString());

        // breaking the upper half takes the lower half (and its one core) with it
        BlockPos other = floor.m_7918_(5, 0, 0);
        Play.useOn(p, core(100f, 50, u, owner), other, Direction.UP);
        // This time the upper half at floor+2 is broken. The drops are searched around the lower
        // half, and the single core with 100 health shows it came from this mech.
        p.f_8941_.m_9280_(other.m_6630_(2));
        assertTrue(Play.level().m_8055_(other.m_7494_()).m_60795_());
        drops = dropsAt(other.m_7494_());
        assertEquals(1, drops.size());
        assertEquals(100f, drops.get(0).m_41783_().m_128457_("MechHealth"));
    }

    /**
     * Spawns a mech directly, without a core or an unfold, at y 64 and two blocks +Z of p, with
     * yaw and pitch 0 and the given upgrades. It is not private, so other classes in the package
     * can reach it.
     */
    static CopperMechEntity standing(ServerPlayer p, MechUpgrades u) {
        ServerLevel level = Play.level();
        CopperMechEntity m = ModMech.MECH.get().m_20615_(level);
        m.m_7678_(p.m_20185_(), 64, p.m_20189_() + 2, 0f, 0f);
        m.setUpgrades(u);
        level.m_7967_(m);
        return m;
    }

    @Test
    void theFirstPlayerToBoardOwnsTheMech() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = standing(p, MechUpgrades.BASE);
        // A main-hand interaction with the mech is a boarding. Afterward p rides it, controls it
        // and is recorded as owner.
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        assertSame(m, p.m_20202_());
        assertSame(p, m.m_6688_());
        assertEquals(p.m_20148_(), m.getOwnerId());

        // p dismounts, and the second player is placed two blocks on the far side of the mech
        // before boarding. The owner must stay p.
        p.m_8127_();
        ServerPlayer other = Play.player();
        other.m_6021_(m.m_20185_(), 64, m.m_20189_() - 2);
        other.m_36157_(m, InteractionHand.MAIN_HAND);
        assertSame(m, other.m_20202_());
        assertEquals(p.m_20148_(), m.getOwnerId(), "later pilots don't take it over");
    }

    @Test
    void boardingIsRefusedToMetroManWhileFoldingOrInTheGarageOrTaken() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = standing(p, MechUpgrades.BASE);
        p.m_20049_("mm");
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        assertNull(p.m_20202_());
        assertTrue(Play.said(p).contains("The copper burns your hands. You can't get in."));
        p.m_20137_("mm");

        // Interacting during the unfold must not board the mech, and the test waits out
        // UNFOLD_TICKS before the garage check.
        m.startUnfold();
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        assertNull(p.m_20202_(), "still unfolding");
        Play.tick(CopperMechEntity.UNFOLD_TICKS);

        // The mech is held at its own spot and then released, so the last check only tests that
        // the seat is taken.
        m.garageHold(m.m_20182_(), 0f, 0f);
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        assertNull(p.m_20202_());
        assertTrue(Play.said(p).contains("It's in the garage."));
        m.garageRelease();

        ServerPlayer pilot = Play.player();
        pilot.m_6021_(m.m_20185_(), 64, m.m_20189_() - 2);
        pilot.m_36157_(m, InteractionHand.MAIN_HAND);
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        assertNull(p.m_20202_(), "one pilot only");
    }

    /**
     * Adds up the stack sizes of every inventory slot that holds the item.
     */
    private static int count(ServerPlayer p, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(item)) n += p.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    @Test
    void sneakingWithAnEmptyHandFoldsTheMechAndRefundsItsDust() {
        ServerPlayer p = Play.player();
        // Fits a duster on the right arm. Ten ticks after boarding, the pilot's 3 dust items have
        // become 300 in the tank, 100 each. Folding later returns 300 as 3 items.
        MechUpgrades u = MechUpgrades.BASE.withArm(MechUpgrades.RIGHT, MechUpgrades.ARM_DUSTER);
        CopperMechEntity m = standing(p, u);
        m.m_6593_(Component.m_237113_("Rusty"));
        p.m_150109_().m_36054_(new ItemStack(ModDust.COPPER_DUST.get(), 3));
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        Play.tick(10); // the pilot's dust is loaded into the tank
        assertEquals(300, m.getDust());
        assertEquals(0, count(p, ModDust.COPPER_DUST.get()));
        // Health is set to 400, different from the spawn value, so the folded block must record
        // the mech's current health.
        m.m_21153_(400f);
        p.m_8127_();

        // Sneaking is switched on only around the interaction, so an empty-hand sneak folds the
        // mech instead of boarding it. It is switched off right after so later calls are not
        // sneaking.
        p.m_20260_(true);
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        p.m_20260_(false);
        assertNull(p.m_20202_(), "sneaking folds instead of boarding");
        assertEquals(3, count(p, ModDust.COPPER_DUST.get()), "the tank's dust comes back");
        assertTrue(m.isFolding());
        // The position is read while the mech still exists, because after FOLD_TICKS it is removed
        // and the two folded halves stand there.
        BlockPos at = m.m_20183_();
        Play.tick(CopperMechEntity.FOLD_TICKS);
        assertTrue(m.m_213877_());
        assertTrue(Play.level().m_8055_(at).m_60713_(ModMech.FOLDED_MECH.get()));
        assertTrue(Play.level().m_8055_(at.m_7494_()).m_60713_(ModMech.FOLDED_MECH.get()));
        FoldedMechBlockEntity be = (FoldedMechBlockEntity) Play.level().m_7702_(at);
        assertEquals(400f, be.getHealth());
        assertEquals(u, be.getUpgrades());
        assertEquals(p.m_20148_(), be.getOwnerId());
        assertEquals("Rusty", be.m_7755_().getString());
    }

    @Test
    void withoutRoomToFoldTheMechPacksIntoACore() {
        ServerPlayer p = Play.player();
        // A first argument of 2 with GRIP. The core must carry back exactly these upgrades.
        MechUpgrades u = new MechUpgrades(2, MechUpgrades.GRIP);
        CopperMechEntity m = standing(p, u);
        m.setCharge(5000);
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        p.m_8127_();
        // Stone right above the mech's feet cell blocks the folded upper half, so folding falls
        // back to packing the mech into a core at once.
        Play.level().m_7731_(m.m_20183_().m_7494_(), Blocks.f_50069_.m_49966_(), 3);
        p.m_20260_(true);
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        p.m_20260_(false);
        assertTrue(m.m_213877_(), "packed at once");
        // Keeps the last core found in any slot. If none is found it stays empty, and the
        // assertion on the next line fails.
        ItemStack core = ItemStack.f_41583_;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(ModMech.MECH_CORE.get())) core = p.m_150109_().m_8020_(i);
        assertFalse(core.m_41619_());
        assertEquals(5000, core.m_41783_().m_128451_("MechCharge"));
        // 500 is the health of the unhurt mech that standing spawned, and the packed core stores
        // it.
        assertEquals(500f, core.m_41783_().m_128457_("MechHealth"));
        assertEquals(u, MechUpgrades.load(core.m_41783_(), null));
        assertEquals(p.m_20148_(), core.m_41783_().m_128342_("MechOwner"));
    }

    @Test
    void theGarageHoldPinsTheMechUntilItLapses() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = standing(p, MechUpgrades.BASE);
        // A bay three blocks above the mech. The hold has to keep it there with no ground below.
        Vec3 bay = m.m_20182_().m_82520_(0, 3, 0);
        // Arguments are position, yaw 90, and a service level of 0.5 that serviceLevel reports
        // back.
        m.garageHold(bay, 90f, 0.5f);
        assertTrue(m.inGarage());
        assertEquals(0.5f, m.serviceLevel());
        // Nothing renews the hold. After 39 ticks it still holds, and at tick 40 it lapses and the
        // service level drops to 0.
        Play.tick(39);
        assertTrue(m.inGarage());
        assertEquals(bay, m.m_20182_(), "held in the air, against gravity");
        assertEquals(90f, m.m_146908_());
        Play.tick(1);
        assertFalse(m.inGarage(), "released 40 ticks after the last hold");
        assertEquals(0f, m.serviceLevel());
        Play.tick(20);
        assertTrue(m.m_20186_() < bay.f_82480_, "falls again");
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Adds the stack's tooltip lines with the normal flag and turns each component into a
        // plain string for exact matches.
        stack.m_41720_().m_7373_(stack, Play.level(), lines, TooltipFlag.f_256752_);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void theCoreTooltipShowsTheStoredMech() {
        Play.game();
        // Arguments are the battery value 1, the flags, the right arm, the left arm and the pod.
        // With ARM_NONE on the left, no Left arm line is shown at all.
        MechUpgrades u = new MechUpgrades(1, MechUpgrades.LEAP, MechUpgrades.ARM_LAZER, MechUpgrades.ARM_NONE,
                MechUpgrades.POD_SMOKE);
        List<String> lines = tooltip(core(250f, 6000, u, UUID.randomUUID()));
        assertTrue(lines.contains("Armor: 250 / 500"), lines.toString());
        // Charge is shown as a share of the battery's capacity: 6000 of 12000 is 50%.
        assertTrue(lines.contains("Charge: 50%"), "of the compressed cell's 12000");
        assertTrue(lines.contains("Battery: Compressed Copper Cell"));
        assertTrue(lines.contains("+ Leap Boosters"));
        assertTrue(lines.contains("Right arm: LAZER"));
        assertTrue(lines.contains("Shoulder pod: Smoke Launcher"));
        assertFalse(lines.stream().anyMatch(l -> l.startsWith("Left arm")));

        // A core with no tag shows the base Copper Cell and the base-frame hint, and no Armor or
        // Charge lines.
        List<String> blank = tooltip(new ItemStack(ModMech.MECH_CORE.get()));
        assertTrue(blank.contains("Battery: Copper Cell"));
        assertTrue(blank.contains("Base frame: walk and punch. Fit modules at a Mech Station."));
        assertFalse(blank.stream().anyMatch(l -> l.startsWith("Armor") || l.startsWith("Charge")));
    }

    @Test
    void mecharmFitsTheRiddenOrNearbyMech() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = standing(p, MechUpgrades.BASE);
        // Boarding first, so the command fits the ridden mech. Play.command gives 1 for success
        // and 0 for refusal.
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        assertEquals(1, Play.command(p, "mecharm right lazer"));
        assertEquals(MechUpgrades.ARM_LAZER, m.getUpgrades().rightArm);
        assertTrue(Play.said(p).contains("Right arm: LAZER, left arm: Empty, pod: Empty"), Play.said(p));
        p.m_8127_();
        // After dismounting, p stands 3 blocks away on X, and the commands must still find the
        // mech nearby.
        p.m_6021_(m.m_20185_() + 3, 64, m.m_20189_());
        Play.command(p, "mecharm pod darts");
        // swap moves the right-arm LAZER to the left arm and leaves the right arm NONE. has() then
        // reports LAZER and DARTS, so fitted arms and pods also set their module flags.
        Play.command(p, "mecharm swap");
        MechUpgrades u = m.getUpgrades();
        assertEquals(MechUpgrades.ARM_LAZER, u.leftArm);
        assertEquals(MechUpgrades.ARM_NONE, u.rightArm);
        assertEquals(MechUpgrades.POD_DARTS, u.pod);
        assertTrue(u.has(MechUpgrades.LAZER | MechUpgrades.DARTS));
    }

    @Test
    void mecharmRefusesBadIdsNoMechAndNonOperators() {
        ServerPlayer p = Play.player();
        // No mech exists yet, so the command fails with a hint.
        assertEquals(0, Play.command(p, "mecharm right lazer"));
        assertTrue(Play.said(p).contains("Get in a Copper Mech (or stand next to one) first."));
        CopperMechEntity m = standing(p, MechUpgrades.BASE);
        // An unknown arm id is refused, and so is an arm id given as a pod id.
        assertEquals(0, Play.command(p, "mecharm left banana"));
        assertTrue(Play.said(p).contains("No such arm: banana"));
        assertEquals(0, Play.command(p, "mecharm pod lazer"));
        assertTrue(Play.said(p).contains("No such pod launcher: lazer"));
        // The command from the player made with false changes nothing, and the mech stays BASE.
        ServerPlayer guest = Play.player(false);
        guest.m_6021_(m.m_20185_() + 2, 64, m.m_20189_());
        Play.command(guest, "mecharm right cannon");
        assertEquals(MechUpgrades.BASE, m.getUpgrades());
    }
}
