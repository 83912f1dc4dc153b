/*
 * Drives the mod's traps through the Play test harness and checks what they do in a live server
 * level. It covers nets that are thrown, launched or dispensed, ensnaring a player tagged "mm"
 * versus others, and the ways out of a net. It also covers copper bars, plates and snares, the
 * cage dropper and capsule, and how a built cage expires. Each test takes fresh players from
 * Play.player(), places blocks or entities near them and advances time with Play.tick. It then
 * asserts on block states, scoreboard values, tags and the chat read back through Play.said. A net
 * is found through Traps.NETTED, which maps a key read from the caught entity to the net entity's
 * numeric id.
 */
package com.dravoro.metromanlives.trap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class TrapTest {
    /**
     * Spawns a villager at height 64, offset dx and dz blocks from the player's x and z. For
     * example, (0, 3) combined with faceSouth puts it 3 blocks straight ahead, where a throw
     * lands.
     */
    private static Villager villager(ServerPlayer p, double dx, double dz) {
        ServerLevel level = Play.level();
        Villager v = new Villager(EntityType.f_20492_, level);
        v.m_6034_(p.m_20185_() + dx, 64, p.m_20189_() + dz);
        level.m_7967_(v);
        return v;
    }

    /** Looks south (+z), slightly down, so a throw lands on something 3 blocks ahead. */
    private static void faceSouth(ServerPlayer p) {
        p.m_146922_(0f);
        p.m_146926_(10f);
    }

    /**
     * Returns the NetEntity holding e, or null when Traps.NETTED has no entry for it; the stored
     * value is an entity id that is resolved in Play.level().
     */
    private static NetEntity netOn(LivingEntity e) {
        Integer id = Traps.NETTED.get(e.m_20148_());
        return id == null ? null : (NetEntity) Play.level().m_6815_(id);
    }

    /**
     * Sets the player's score on the named objective, creating the objective first when it is
     * missing, so a test can preset a value such as mmi before a trap fires.
     */
    private static void setScore(ServerPlayer p, String name, int value) {
        Scoreboard sb = p.m_36329_();
        Objective o = sb.m_83477_(name);
        if (o == null) o = sb.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_(name), ObjectiveCriteria.RenderType.INTEGER);
        sb.m_83471_(p.m_6302_(), o).m_83402_(value);
    }

    private static BlockPos feet(ServerPlayer p) {
        return p.m_20183_();
    }

    // ---- nets ----

    @Test
    void thrownNetWrapsTheVillagerItHits() {
        ServerPlayer p = Play.player();
        faceSouth(p);
        Villager v = villager(p, 0, 3);
        Item net = ModTraps.net(NetType.COPPER);
        // A stack of two lets the assertion below see exactly one net left after the throw.
        Play.use(p, new ItemStack(net, 2));
        // Ten ticks give the net time to fly the 3 blocks and wrap the villager.
        Play.tick(10);
        assertTrue(Traps.isNetted(v));
        assertEquals(NetType.COPPER, netOn(v).netType());
        assertEquals(1, p.m_21205_().m_41613_(), "one net is thrown");
        assertTrue(p.m_36335_().m_41519_(net), "nets cool down");
    }

    @Test
    void launcherFiresTheNetFromTheOtherHandAndRefusesWithoutAmmo() {
        ServerPlayer p = Play.player();
        faceSouth(p);
        Item launcher = ModTraps.NET_LAUNCHER.get();
        // With no net in either hand the launcher fails, says why, and starts no cooldown.
        assertEquals(InteractionResult.FAIL, Play.use(p, new ItemStack(launcher)));
        assertTrue(Play.said(p).contains("No nets to fire."), Play.said(p));
        assertFalse(p.m_36335_().m_41519_(launcher));

        Villager v = villager(p, 0, 4);
        // The compressed net is in the off hand while a copper net waits in the pack, so the
        // assertion shows that the off hand's net is used ahead of the inventory.
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModTraps.net(NetType.COMPRESSED)));
        p.m_150109_().m_36054_(new ItemStack(ModTraps.net(NetType.COPPER)));
        Play.use(p, new ItemStack(launcher));
        Play.tick(5);
        assertEquals(NetType.COMPRESSED, netOn(v).netType(), "the other hand's net is the ammo");
        assertTrue(p.m_21206_().m_41619_());
        assertTrue(p.m_36335_().m_41519_(launcher));
    }

    @Test
    void dispensersFireNetsAndCageCapsules() {
        ServerPlayer p = Play.player();
        // Both dispensers are 3 blocks east, one 3 north and one 3 south, so they are 6 apart and
        // the 2.5-block search boxes below cannot overlap.
        BlockPos netAt = feet(p).m_7918_(3, 0, -3);
        BlockPos capsuleAt = feet(p).m_7918_(3, 0, 3);
        ItemStack nets = new ItemStack(ModTraps.net(NetType.COMPRESSED), 2);
        ItemStack capsules = new ItemStack(ModTraps.CAGE_CAPSULE.get(), 2);
        Play.poweredDispenser(netAt, nets);
        Play.poweredDispenser(capsuleAt, capsules);
        // Within four ticks each powered dispenser fires one item, so each stack of two drops to
        // one.
        Play.tick(4);
        List<NetProjectile> fired = Play.level().m_45976_(NetProjectile.class, new AABB(netAt).m_82400_(2.5));
        assertEquals(1, fired.size());
        assertEquals(NetType.COMPRESSED, fired.get(0).netType());
        assertEquals(1, nets.m_41613_());
        assertEquals(1, Play.level().m_45976_(CageCapsule.class, new AABB(capsuleAt).m_82400_(2.5)).size());
        assertEquals(1, capsules.m_41613_());
    }

    // ---- ensnaring ----

    @Test
    void ensnaringMetroManBurnsHimAndCutsHisFlightButOthersOnlyGetCaught() {
        ServerPlayer mm = Play.player();
        // The "mm" tag sends Traps.ensnare down the burning path.
        mm.m_20049_("mm");
        Traps.ensnare(mm, NetType.COMPRESSED, null);
        assertTrue(Traps.isNetted(mm));
        assertTrue(Play.said(mm).contains("You're caught in a compressed copper net!"), Play.said(mm));
        // A compressed net adds 125 * 16 = 2000 to mmp, 125 to mmr and 24 to mmf, and adds the
        // mm_cpf tag.
        assertEquals(125 * 16, Play.score(mm, "mmp"));
        assertEquals(125, Play.score(mm, "mmr"));
        assertEquals(24, Play.score(mm, "mmf"));
        assertTrue(mm.m_19880_().contains("mm_cpf"));

        // A player without the "mm" tag is still netted but gets no mmp and no mm_cpf tag.
        ServerPlayer plain = Play.player();
        Traps.ensnare(plain, NetType.COMPRESSED, null);
        assertTrue(Traps.isNetted(plain));
        assertEquals(0, Play.score(plain, "mmp"));
        assertFalse(plain.m_19880_().contains("mm_cpf"));

        ServerPlayer immune = Play.player();
        immune.m_20049_("mm");
        // mmi is set before ensnaring because that is when the block is checked; even a plain
        // copper net still sets mmf to 24.
        setScore(immune, "mmi", 1);
        Traps.ensnare(immune, NetType.COPPER, null);
        assertEquals(0, Play.score(immune, "mmp"), "a positive mmi blocks the burn");
        assertEquals(24, Play.score(immune, "mmf"), "but not the flight cut");
    }

    // ---- getting free ----

    @Test
    void nettedPlayerIsPinnedUntilHeMashesShift() {
        ServerPlayer p = Play.player();
        Villager v = villager(p, 1, 1);
        Traps.ensnare(p, NetType.COPPER, null);
        Play.tick(5);
        // The net pins the player with an attribute modifier under NetEntity.HOLD_ID; it must be
        // there while netted and gone after escape.
        assertNotNull(p.m_21051_(Attributes.f_22279_).m_22111_(NetEntity.HOLD_ID), "held still");
        float health = v.m_21223_();
        // An attack on the villager while netted must leave its health unchanged.
        p.m_5706_(v);
        assertEquals(health, v.m_21223_(), "a netted player can't attack");
        assertEquals(InteractionResult.FAIL, Play.use(p, new ItemStack(ModTraps.net(NetType.COPPER))));
        assertTrue(Play.said(p).contains("NETTED!"), Play.said(p));

        // Each pass presses and releases sneak with a tick after each, so one pass counts as one
        // struggle; after NetType.COPPER.struggles passes the net breaks.
        for (int i = 0; i < NetType.COPPER.struggles; i++) {
            assertTrue(Traps.isNetted(p));
            p.m_20260_(true);
            Play.tick(1);
            p.m_20260_(false);
            Play.tick(1);
        }
        assertFalse(Traps.isNetted(p));
        assertTrue(Play.said(p).contains("You tore free of the net!"), Play.said(p));
        assertNull(p.m_21051_(Attributes.f_22279_).m_22111_(NetEntity.HOLD_ID));
    }

    @Test
    void shearsCutAVillagerLooseAndAnUntouchedNetSlipsOff() {
        ServerPlayer p = Play.player();
        Villager v = villager(p, 0, 1);
        Traps.ensnare(v, NetType.COPPER, null);
        // The shears come from the registry by name; using them in the main hand on the villager
        // snips the net.
        ItemStack shears = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "shears")));
        p.m_21008_(InteractionHand.MAIN_HAND, shears);
        // need 5: each snip counts (5+2)/3 = 2 struggles
        assertEquals(InteractionResult.SUCCESS, p.m_36157_(v, InteractionHand.MAIN_HAND));
        p.m_36157_(v, InteractionHand.MAIN_HAND);
        // After two snips (4 struggles) the villager is still held; the third snip reaches 6 and
        // frees it.
        assertTrue(Traps.isNetted(v));
        p.m_36157_(v, InteractionHand.MAIN_HAND);
        assertFalse(Traps.isNetted(v));
        // Three snips leave three points of damage on the shears.
        assertEquals(3, shears.m_41773_(), "a point of wear per snip");

        ServerPlayer q = Play.player();
        Traps.ensnare(q, NetType.COPPER, null);
        // An untouched net lasts NetType.COPPER.ticks, so it still holds one tick short of that,
        // and two more ticks carry it past the limit.
        Play.tick(NetType.COPPER.ticks - 1);
        assertTrue(Traps.isNetted(q));
        Play.tick(2);
        assertFalse(Traps.isNetted(q));
        assertTrue(Play.said(q).contains("The net slipped off."), Play.said(q));
    }

    // ---- copper bars ----

    @Test
    void punchingCopperBarsBurnsMetroManOnceInEightTicks() {
        ServerPlayer p = Play.player();
        BlockPos bars = feet(p).m_7918_(1, 0, 0);
        Play.level().m_7731_(bars, ModTraps.COMPRESSED_COPPER_BARS.get().m_49966_(), 3);
        // The first click on the bars' west face comes before the player has the "mm" tag, so mmp
        // must stay 0.
        p.f_8941_.m_214168_(bars, Direction.WEST);
        assertEquals(0, Play.score(p, "mmp"), "only Metro Man is burnt");

        p.m_20049_("mm");
        p.f_8941_.m_214168_(bars, Direction.WEST);
        assertTrue(Play.said(p).contains("The copper bars burn your hands!"), Play.said(p));
        // One burn from compressed bars adds 1500 mmp, 75 mmr and 12 mmf.
        assertEquals(1500, Play.score(p, "mmp"));
        assertEquals(75, Play.score(p, "mmr"));
        assertEquals(12, Play.score(p, "mmf"));
        // A second click in the same tick is ignored, so holding the click burns only once.
        p.f_8941_.m_214168_(bars, Direction.WEST);
        assertEquals(1500, Play.score(p, "mmp"), "a held click doesn't multiply");
        // After 8 ticks the next click burns again and adds another 1500, giving 3000.
        Play.tick(8);
        p.f_8941_.m_214168_(bars, Direction.WEST);
        assertEquals(3000, Play.score(p, "mmp"));
    }

    // ---- plates and snares ----

    @Test
    void cagePlateArmsThenSpringsACageOnWhoeverStepsOnIt() {
        ServerPlayer p = Play.player();
        BlockPos plate = feet(p).m_7918_(0, 0, 3);
        // Using the trap item on the top face of the block below plate places the plate at plate.
        Play.useOn(p, new ItemStack(ModTraps.COPPER_CAGE_TRAP.get()), plate.m_7495_(), Direction.UP);
        assertTrue(Play.level().m_8055_(plate).m_60713_(ModTraps.COPPER_CAGE_TRAP.get()));
        assertTrue(Play.said(p).contains("Trap arms in 3 seconds. Step off!"), Play.said(p));

        ServerPlayer victim = Play.player();
        // The victim is set just above the middle of the plate and then moved by a zero vector,
        // which runs the step check without leaving the spot.
        victim.m_6034_(plate.m_123341_() + 0.5, plate.m_123342_() + 0.1, plate.m_123343_() + 0.5);
        victim.m_6478_(MoverType.PLAYER, Vec3.f_82478_);
        assertTrue(Play.level().m_8055_(plate).m_60713_(ModTraps.COPPER_CAGE_TRAP.get()), "unarmed plates ignore steps");

        // 61 ticks pass the plate's 3-second (60-tick) arming delay.
        Play.tick(61);
        assertTrue(Play.level().m_8055_(plate).m_61143_(TrapPlateBlock.ARMED));
        victim.m_6478_(MoverType.PLAYER, Vec3.f_82478_);
        // Stepping on the armed plate removes it at once, and the cage is built over the next 12
        // ticks.
        assertTrue(Play.level().m_8055_(plate).m_60795_(), "the plate is used up");
        Play.tick(12);
        Block bars = ModTraps.COPPER_BARS.get();
        // The copper cage has walls 2 blocks out from its centre, a lid 4 blocks up and open space
        // 1 block up inside.
        assertTrue(Play.level().m_8055_(plate.m_7918_(2, 0, 0)).m_60713_(bars), "wall");
        assertTrue(Play.level().m_8055_(plate.m_7918_(0, 4, 0)).m_60713_(bars), "lid");
        assertTrue(Play.level().m_8055_(plate.m_7918_(0, 1, 0)).m_60795_(), "room inside");
    }

    @Test
    void netSnareNetsThePlayerWhoStepsOnIt() {
        ServerPlayer p = Play.player();
        BlockPos plate = feet(p).m_7918_(0, 0, 3);
        Play.level().m_7731_(plate, ModTraps.COMPRESSED_NET_SNARE.get().m_49966_(), 3);
        Play.tick(61);
        p.m_6034_(plate.m_123341_() + 0.5, plate.m_123342_() + 0.1, plate.m_123343_() + 0.5);
        p.m_6478_(MoverType.PLAYER, Vec3.f_82478_);
        assertTrue(Traps.isNetted(p));
        assertEquals(NetType.COMPRESSED, netOn(p).netType());
    }

    // ---- the cage dropper ----

    @Test
    void dropperArmsAndDropsACompressedCageOnAPlayerBelow() {
        ServerPlayer p = Play.player();
        // The dropper sits 8 blocks up and 4 east, so the first player is not beneath it.
        BlockPos dropper = feet(p).m_7918_(4, 8, 0);
        Play.level().m_7731_(dropper, ModTraps.CAGE_DROPPER.get().m_49966_(), 3);
        // The dropper turns READY between tick 98 and tick 100 after it is placed.
        Play.tick(98);
        assertFalse(Play.level().m_8055_(dropper).m_61143_(CageDropperBlock.READY));
        Play.tick(2);
        assertTrue(Play.level().m_8055_(dropper).m_61143_(CageDropperBlock.READY));

        ServerPlayer victim = Play.player();
        // Teleporting the victim under the dropper puts them in its path; within 6 ticks it fires
        // and goes back to reloading.
        victim.m_6021_(dropper.m_123341_() + 0.5, 64, dropper.m_123343_() + 0.5);
        Play.tick(6);
        assertFalse(Play.level().m_8055_(dropper).m_61143_(CageDropperBlock.READY), "reloading");
        Play.tick(12);
        // The compressed cage is checked around the victim's position once the 12 build ticks have
        // passed.
        BlockPos at = victim.m_20183_();
        assertTrue(Play.level().m_8055_(at.m_7918_(2, 0, 0)).m_60713_(ModTraps.COMPRESSED_COPPER_BARS.get()));
        assertTrue(Play.level().m_8055_(at.m_7918_(0, 4, 0)).m_60713_(ModTraps.COMPRESSED_COPPER_BARS.get()));
    }

    // ---- the cage capsule ----

    @Test
    void cageCapsuleCagesTheMobItHits() {
        ServerPlayer p = Play.player();
        faceSouth(p);
        Villager v = villager(p, 0, 3);
        ItemStack capsules = new ItemStack(ModTraps.CAGE_CAPSULE.get(), 2);
        // Using the stack throws one capsule of the two.
        Play.use(p, capsules);
        assertEquals(1, capsules.m_41613_());
        Play.tick(20);
        BlockPos at = v.m_20183_();
        Block bars = ModTraps.COMPRESSED_COPPER_BARS.get();
        // The capsule builds the compressed cage around the villager it hits, with a wall bar 2
        // west at 1 up and the lid 4 up.
        assertTrue(Play.level().m_8055_(at.m_7918_(-2, 1, 0)).m_60713_(bars));
        assertTrue(Play.level().m_8055_(at.m_7918_(0, 4, 0)).m_60713_(bars));
    }

    // ---- cages running out ----

    @Test
    void cageSparesBuildsAndCollapsesOnlyItsOwnBarsWhenItsTimeIsUp() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        BlockPos feet = feet(p).m_7918_(0, 0, 4);
        BlockPos wall = feet.m_7918_(2, 1, 0);
        BlockState dirt = Blocks.f_50493_.m_49966_();
        // Dirt already standing where one wall bar would go must survive both the build and the
        // collapse.
        level.m_7731_(wall, dirt, 3);
        CageBuilder.build(level, feet, CageBuilder.Kind.COPPER);
        Play.tick(12);
        Block bars = ModTraps.COPPER_BARS.get();
        // kept is the wall bar on the side away from the dirt; mined is the lid bar above the
        // centre.
        BlockPos kept = feet.m_7918_(-2, 1, 0);
        BlockPos mined = feet.m_7918_(0, 4, 0);
        assertEquals(dirt, level.m_8055_(wall), "never clobbers a build");
        assertTrue(level.m_8055_(kept).m_60713_(bars));
        // Bars placed by the builder carry TRAP = true, and CageBuilder.isActive finds the live
        // cage from any one of them.
        assertTrue(level.m_8055_(kept).m_61143_(CopperBarsBlock.TRAP));
        assertTrue(CageBuilder.isActive(level, kept));
        // a player swaps one lid bar for a plain bar: the cage must leave it
        BlockState plain = bars.m_49966_();
        level.m_7731_(mined, plain, 3);
        // A trap bar at (-2, 2, 0) is mined while the cage is still standing.
        p.f_8941_.m_9280_(feet.m_7918_(-2, 2, 0)); // a player mines one of the cage's trap bars

        // One tick past Kind.COPPER.lifeTicks the cage collapses, removing only bars whose TRAP
        // flag is set.
        Play.tick(CageBuilder.Kind.COPPER.lifeTicks + 1);
        assertTrue(level.m_8055_(kept).m_60795_(), "its trap bars are gone");
        assertEquals(dirt, level.m_8055_(wall));
        assertTrue(level.m_8055_(mined).m_60713_(bars), "a non-trap bar stays");
        assertFalse(CageBuilder.isActive(level, kept));

        // Mining the plain lid bar drops one bar item, while the trap bar mined earlier dropped
        // none, so the bar count summed over nearby item entities is 1.
        p.f_8941_.m_9280_(mined);
        int dropped = level.m_45976_(net.minecraft.world.entity.item.ItemEntity.class, new AABB(feet).m_82400_(6)).stream()
                .map(e -> ItemStack.m_41712_(e.m_20240_(new net.minecraft.nbt.CompoundTag()).m_128469_("Item")))
                .filter(s -> s.m_150930_(bars.m_5456_())).mapToInt(ItemStack::m_41613_).sum();
        assertEquals(1, dropped, "mined trap bars give no copper, a plain bar drops itself");
    }
}
