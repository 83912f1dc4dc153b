/*
 * Checks Megamind's lair in a running world: the "mml lair" command, LairPiece painting one chunk
 * at a time, and the hatchery, light, screen, core, door and chair blocks. The helpers make a
 * Megamind player, test which block sits at a position, and place or right-click blocks through
 * Play.useOn. Placing and using therefore go through a player's own click path. Tests then read
 * block states and block entities back from the level to check owners, hatching progress,
 * channels, door state and seating.
 */
package com.dravoro.metromanlives.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.megamind.BrainbotEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Megamind's lair: /mml lair, the structure piece, and the lair's blocks. */
class LairTest {

    private static ServerPlayer mega() {
        ServerPlayer p = Play.player();
        p.m_20049_("mega");
        return p;
    }

    private static boolean is(BlockPos pos, Block block) {
        // True when the block state at pos belongs to the given block.
        return Play.level().m_8055_(pos).m_60713_(block);
    }

    private static void rightClick(ServerPlayer p, BlockPos pos) {
        // An empty hand aimed at the top face, so the click goes to the block rather than to an
        // item.
        Play.useOn(p, ItemStack.f_41583_, pos, Direction.UP);
    }

    /** Places the block item on the floor next to the player, as the player does. */
    private static BlockPos place(ServerPlayer p, net.minecraft.world.item.Item item, int dx, int dz) {
        // Aims at the block under the floor at offset (dx, dz) and places on its top face. The
        // returned position, one higher, is where the new block stands.
        BlockPos floor = BlockPos.m_274446_(p.m_20182_()).m_7918_(dx, -1, dz);
        Play.useOn(p, new ItemStack(item), floor, Direction.UP);
        return floor.m_7494_();
    }

    // ---------------------------------------------------------------- /mml lair

    @Test
    void lairCommandBuildsTheLairInFront() {
        ServerPlayer p = Play.player();
        BlockPos at = p.m_20183_(); // facing south (+z)
        // The command returns 1 on success.
        assertEquals(1, Play.command(p, "mml lair"));
        assertTrue(Play.said(p).contains("Evil Lair built. The rock door is in front of you."), Play.said(p));
        for (int x = -1; x <= 1; x++)
            for (int y = 0; y <= 2; y++)
                assertTrue(is(at.m_7918_(x, y, 3), ModScheme.LAIR_DOOR.get()), "door " + x + "," + y);
        assertTrue(is(at.m_7918_(0, -17, 34), ModScheme.LAIR_CORE.get()));
        assertTrue(is(at.m_7918_(0, -17, 28), ModScheme.LAIR_CHAIR.get()));
        assertTrue(is(at.m_7918_(-6, -17, 25), ModScheme.HATCHERY.get()));
        // Blocks built by the command have no owner, unlike blocks a player places, which take
        // that player as owner.
        assertTrue(Play.level().m_7702_(at.m_7918_(0, -17, 34)) instanceof LairCoreBlockEntity core
                && core.owner() == null, "a built lair has no owner yet");

        ServerPlayer guest = Play.player(false);
        Play.command(guest, "mml lair");
        // The player made by Play.player(false) gets no door in front after running the same
        // command.
        assertFalse(is(guest.m_20183_().m_7918_(0, 0, 3), ModScheme.LAIR_DOOR.get()));
    }

    // ---------------------------------------------------------------- worldgen piece

    @Test
    void lairPiecePaintsOnlyTheChunkItIsGiven() {
        ServerPlayer p = Play.player();
        // The origin is the block under the player's feet.
        BlockPos origin = BlockPos.m_274446_(p.m_20182_()).m_7495_();
        // Facing EAST, the offsets run along +x: the door is one block above the origin, and the
        // core is 31 east and 16 down.
        LairPiece piece = new LairPiece(origin, Direction.EAST, 7L);
        BlockPos door = origin.m_7918_(0, 1, 0);
        BlockPos core = origin.m_7918_(31, -16, 0);
        ChunkPos doorChunk = new ChunkPos(door);
        // The box handed in is the door's chunk alone, so only blocks inside it are painted on
        // this pass.
        piece.m_213694_(Play.level(), null, null, Play.level().f_46441_, chunkBox(doorChunk), doorChunk, origin);
        assertTrue(is(door, ModScheme.LAIR_DOOR.get()));
        assertFalse(is(core, ModScheme.LAIR_CORE.get()), "another chunk: not painted yet");
        ChunkPos coreChunk = new ChunkPos(core);
        piece.m_213694_(Play.level(), null, null, Play.level().f_46441_, chunkBox(coreChunk), coreChunk, origin);
        assertTrue(is(core, ModScheme.LAIR_CORE.get()));
    }

    private static BoundingBox chunkBox(ChunkPos c) {
        // A full chunk column, 16 by 16 blocks and from y -64 to 319.
        return new BoundingBox(c.m_45604_(), -64, c.m_45605_(), c.m_45604_() + 15, 319, c.m_45605_() + 15);
    }

    // ---------------------------------------------------------------- hatchery

    @Test
    void hatcheryHatchesABrainbotForItsOwner() {
        ServerPlayer p = mega();
        // The Brainbot tier tag sets the hatched bot's health, checked as 14 below.
        p.m_20049_("mega_brainbot2");
        BlockPos pos = place(p, ModScheme.HATCHERY_ITEM.get(), 3, 0);
        HatcheryBlockEntity be = (HatcheryBlockEntity) Play.level().m_7702_(pos);
        assertEquals(p.m_20148_(), be.owner());
        rightClick(p, pos);
        // progress(0) is negative while idle and zero or more while a hatch is running.
        assertTrue(be.progress(0) >= 0, "hatching");
        Play.tick(HatcheryBlockEntity.HATCH_TICKS + 1);
        // Counts living Brainbots within three blocks of the hatchery.
        List<BrainbotEntity> bots = Play.level().m_6443_(BrainbotEntity.class, new net.minecraft.world.phys.AABB(pos).m_82400_(3), Entity::m_6084_);
        assertEquals(1, bots.size());
        assertTrue(bots.get(0).m_21830_(p));
        assertEquals(14f, bots.get(0).m_21233_(), "the owner's Brainbots tier");
        assertTrue(be.progress(0) < 0, "idle again");
    }

    @Test
    void hatcheryAnswersOnlyToItsMegamind() {
        ServerPlayer p = mega();
        BlockPos pos = place(p, ModScheme.HATCHERY_ITEM.get(), 3, 0);
        HatcheryBlockEntity be = (HatcheryBlockEntity) Play.level().m_7702_(pos);
        ServerPlayer nobody = Play.player();
        rightClick(nobody, pos);
        assertTrue(Play.said(nobody).contains("The hatchery won't listen to you."), Play.said(nobody));
        ServerPlayer rival = mega();
        rightClick(rival, pos);
        assertTrue(Play.said(rival).contains("This hatchery answers to someone else."), Play.said(rival));
        // Neither refused click starts a hatch.
        assertTrue(be.progress(0) < 0);

        // an unclaimed hatchery (built with a lair) goes to the first Megamind who uses it
        be.setOwner(null);
        // Once the owner is cleared, the rival's click both claims the hatchery and starts
        // hatching.
        rightClick(rival, pos);
        assertEquals(rival.m_20148_(), be.owner());
        assertTrue(be.progress(0) >= 0);
    }

    // ---------------------------------------------------------------- lair furniture

    @Test
    void lairBlocksAnswerARightClick() {
        ServerPlayer p = mega();
        BlockPos light = place(p, ModScheme.LAIR_LIGHT_ITEM.get(), 2, 0);
        // The light is placed lit, and a click toggles it off.
        assertTrue(Play.level().m_8055_(light).m_61143_(LairLightBlock.LIT));
        rightClick(p, light);
        assertFalse(Play.level().m_8055_(light).m_61143_(LairLightBlock.LIT));

        BlockPos screen = place(p, ModScheme.LAIR_SCREEN_ITEM.get(), -2, 0);
        LairScreenBlockEntity s = (LairScreenBlockEntity) Play.level().m_7702_(screen);
        assertEquals(p.m_20148_(), s.owner());
        // With four channels, five clicks from channel 0 go 1, 2, 3, 0, 1.
        for (int i = 0; i < 5; i++) rightClick(p, screen);
        assertEquals(1, s.channel(), "four channels, round and round");

        BlockPos core = place(p, ModScheme.LAIR_CORE_ITEM.get(), 0, -2);
        assertEquals(p.m_20148_(), ((LairCoreBlockEntity) Play.level().m_7702_(core)).owner());

        // a door of three blocks slides open and shut together
        BlockPos door = place(p, ModScheme.LAIR_DOOR_ITEM.get(), 4, 4);
        // The two upper door blocks are set directly with flag 3. A click on the middle one then
        // opens all three.
        Play.level().m_7731_(door.m_7494_(), ModScheme.LAIR_DOOR.get().m_49966_(), 3);
        Play.level().m_7731_(door.m_7494_().m_7494_(), ModScheme.LAIR_DOOR.get().m_49966_(), 3);
        rightClick(p, door.m_7494_());
        for (int y = 0; y < 3; y++) assertTrue(Play.level().m_8055_(door.m_6630_(y)).m_61143_(LairDoorBlock.OPEN));
        // Clicking the bottom block shuts the stack again, as the top block's state shows.
        rightClick(p, door);
        assertFalse(Play.level().m_8055_(door.m_6630_(2)).m_61143_(LairDoorBlock.OPEN));
    }

    @Test
    void anOpenDoorCanBeWalkedThroughAndStillAimedAtToShutIt() {
        ServerPlayer p = mega();
        BlockPos door = place(p, ModScheme.LAIR_DOOR_ITEM.get(), 3, 0);
        rightClick(p, door);
        assertTrue(Play.level().m_8055_(door).m_61143_(LairDoorBlock.OPEN));
        // An open door has an empty collision shape.
        assertTrue(Play.level().m_8055_(door).m_60812_(Play.level(), door).m_83281_(), "walk through");
        // the player's crosshair still finds the open door
        BlockHitResult aim = Play.level().m_45547_(new ClipContext(p.m_146892_(), Vec3.m_82512_(door),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
        assertEquals(HitResult.Type.BLOCK, aim.m_6662_());
        assertEquals(door, aim.m_82425_());
    }

    @Test
    void lairChairSeatsOneAndLetsGoWhenBroken() {
        ServerPlayer p = mega();
        BlockPos chair = place(p, ModScheme.LAIR_CHAIR_ITEM.get(), 0, 2);
        rightClick(p, chair);
        // Sitting means the player rides a LairSeatEntity.
        assertTrue(p.m_20202_() instanceof LairSeatEntity, "sitting");
        ServerPlayer other = Play.player();
        rightClick(other, chair);
        assertNull(other.m_20202_(), "one sitter at a time");
        // After four ticks the first sitter is still seated.
        Play.tick(4);
        assertTrue(p.m_20202_() instanceof LairSeatEntity);
        // Destroys the chair with no drops. One tick later the seat has let the player go.
        Play.level().m_46961_(chair, false);
        Play.tick(1);
        assertNull(p.m_20202_(), "chair gone: the seat lets go");
    }
}
