/*
 * Tests the crashed pod block and the structure that scatters pods. Block tests place pods by
 * hand, open them with an empty-handed use, wait OPEN_TIME ticks and check what reaches the player
 * or spills when the pod is broken. Worldgen tests build a PodStructure whose gold flag is read
 * from its data file, ask it for a generation stub with a fixed seed and a height source, and then
 * place each piece chunk by chunk into a field of dirt. They check the crater, the pod left in it,
 * water that is spared, and the ground on which a stub is refused.
 */
package com.dravoro.metromanlives.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CrashedPodTest {
    /**
     * Shared by all tests and read by the terrain generator below, so heights seen by worldgen are
     * whatever blocks the tests have placed.
     */
    private static final ServerLevel level = Play.level();

    /** A player whose hand is the last hotbar slot, so what pods give stays in slot 0. */
    private static ServerPlayer player() {
        ServerPlayer p = Play.player();
        p.m_150109_().f_35977_ = 8;
        return p;
    }

    private static CrashedPodBlockEntity pod(BlockPos pos) {
        // The cast expects the caller to pass a position that holds a pod block.
        return (CrashedPodBlockEntity) level.m_7702_(pos);
    }

    private static void use(ServerPlayer p, BlockPos pod) {
        Play.useOn(p, ItemStack.f_41583_, pod, Direction.UP);
    }

    /**
     * Sums stack sizes of matching items lying within 3 blocks of pos, so a single stack of two
     * counts as 2.
     */
    private static int dropped(BlockPos pos, Item it) {
        int n = 0;
        for (ItemEntity e : level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(3))) {
            // The stack is rebuilt from the entity's saved Item tag.
            ItemStack s = ItemStack.m_41712_(e.m_20240_(new CompoundTag()).m_128469_("Item"));
            if (s.m_150930_(it)) n += s.m_41613_();
        }
        return n;
    }

    @Test
    void aPlacedPodFacesTheWayItsPlacerLooked() {
        ServerPlayer p = player();
        // The pod keeps the exact yaw, 123, not snapped to a facing, and a hand-placed pod gets a
        // tilt of 28.
        p.m_146922_(123f);
        // The click lands on the block 3 east under the player's feet, so the pod ends up one
        // above it.
        BlockPos floor = p.m_20183_().m_7918_(3, -1, 0);
        Play.useOn(p, new ItemStack(ModPods.METROMAN_POD_ITEM.get()), floor, Direction.UP);
        CrashedPodBlockEntity be = pod(floor.m_7494_());
        assertEquals(123f, be.yaw());
        assertEquals(28f, be.tilt());
    }

    @Test
    void aPodOpensAndAfterItsHatchHasRisenGivesItsPod() {
        ServerPlayer p = player();
        BlockPos pos = p.m_20183_().m_7918_(3, 0, 0);
        level.m_7731_(pos, ModPods.MEGAMIND_POD.get().m_49966_(), 3);
        // The first use only opens the pod; the second, OPEN_TIME ticks later, hands over the
        // escape pod and names whose pod it was.
        use(p, pos);
        assertTrue(pod(pos).isOpen());
        Play.tick(CrashedPodBlockEntity.OPEN_TIME);
        use(p, pos);
        assertEquals(1, p.m_150109_().m_18947_(ModPods.ESCAPE_POD.get()));
        assertTrue(Play.said(p).contains("You found Megamind's pod."), Play.said(p));
    }

    @Test
    void aPodGivesNothingBeforeItIsFullyOpenAndOnlyOnce() {
        ServerPlayer p = player();
        BlockPos pos = p.m_20183_().m_7918_(3, 0, 0);
        level.m_7731_(pos, ModPods.METROMAN_POD.get().m_49966_(), 3);
        use(p, pos);
        // Five ticks short of OPEN_TIME the hatch is still rising and the use gives nothing; after
        // the last 5 ticks one use gives the golden pod and a second use adds nothing.
        Play.tick(CrashedPodBlockEntity.OPEN_TIME - 5);
        use(p, pos);
        assertEquals(0, p.m_150109_().m_18947_(ModPods.GOLDEN_POD.get()), "still opening");
        Play.tick(5);
        use(p, pos);
        use(p, pos);
        assertEquals(1, p.m_150109_().m_18947_(ModPods.GOLDEN_POD.get()));
        assertTrue(Play.said(p).contains("You found Metro Man's pod."), Play.said(p));
    }

    @Test
    void breakingAPodSpillsItsPodUnlessItWasLooted() {
        ServerPlayer p = player();
        BlockPos sealed = p.m_20183_().m_7918_(3, 0, 0);
        level.m_7731_(sealed, ModPods.MEGAMIND_POD.get().m_49966_(), 3);
        // Breaks through the player's game-mode handler, as a real break would; a sealed pod
        // leaves air and drops one escape pod.
        p.f_8941_.m_9280_(sealed);
        assertTrue(level.m_8055_(sealed).m_60795_());
        assertEquals(1, dropped(sealed, ModPods.ESCAPE_POD.get()));

        // -4 puts the second pod 7 blocks from the first, so their drop-counting boxes do not
        // overlap and the first pod's drop is not counted again.
        BlockPos looted = p.m_20183_().m_7918_(-4, 0, 0);
        level.m_7731_(looted, ModPods.MEGAMIND_POD.get().m_49966_(), 3);
        use(p, looted);
        Play.tick(CrashedPodBlockEntity.OPEN_TIME);
        use(p, looted);
        // A pod that has already given its pod spills none when broken.
        p.f_8941_.m_9280_(looted);
        assertEquals(0, dropped(looted, ModPods.ESCAPE_POD.get()));
    }

    // ---- worldgen, driven as the game's structure placement drives it ----

    /** The ground heights are read from the level, as a generator describes its own terrain. */
    private static final ChunkGenerator TERRAIN = new ChunkGenerator() {
        @Override
        public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor h, RandomState r) {
            // Every height query goes straight to the live level, so a test's dirt field is
            // exactly the terrain the structure sees.
            return level.m_6924_(type, x, z);
        }
    };

    /**
     * Reads the boolean gold field from the structure's data file on the classpath; a missing file
     * or field throws and fails the test.
     */
    private static boolean gold(String structure) throws Exception {
        try (Reader r = new InputStreamReader(CrashedPodTest.class.getResourceAsStream(
                "/data/metromanlives/worldgen/structure/" + structure + ".json"), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
            return json.get("gold").getAsBoolean();
        }
    }

    /**
     * Seed 42 fixes the structure's random choices, so the same chunk and height source always
     * give the same answer; an empty Optional means the structure refuses the spot.
     */
    private static Optional<Structure.GenerationStub> stub(PodStructure s, ChunkPos chunk, ChunkGenerator gen) {
        return s.m_214086_(new Structure.GenerationContext(gen, new RandomState(),
                new WorldgenRandom(RandomSource.m_216335_(42)), chunk, level));
    }

    /** The chunk under a new player, in a field of dirt at y 63 reaching 30 blocks out from its corner. */
    private static ChunkPos dirtField() {
        // The new player is used only for its position.
        ChunkPos chunk = new ChunkPos(player().m_20183_());
        int cx = chunk.m_151390_(), cz = chunk.m_151393_();
        // Dirt is laid 30 blocks either way of cx, cz, a 61 by 61 patch at y 63, wide enough for
        // the crater dug around that point.
        for (int x = -30; x <= 30; x++)
            for (int z = -30; z <= 30; z++) level.m_7731_(new BlockPos(cx + x, 63, cz + z), Blocks.f_50493_.m_49966_(), 2);
        return chunk;
    }

    /** Places the structure's pieces in every chunk they reach, chunk by chunk as worldgen does. */
    private static void crash(ChunkPos chunk, String structureName) throws Exception {
        // A fresh structure with default settings and the gold flag from the named file.
        PodStructure structure = new PodStructure(new Structure.StructureSettings(), gold(structureName));
        // orElseThrow fails the test if the structure refuses the chunk.
        for (StructurePiece piece : stub(structure, chunk, TERRAIN).orElseThrow().m_226682_().pieces()) {
            BoundingBox box = piece.m_73547_();
            // Shifting block coordinates right by 4 gives chunk coordinates, so every chunk the
            // piece's box touches gets a call; a box from x -20 to 20 covers chunks -2 to 1.
            for (int x = box.m_162395_() >> 4; x <= box.m_162399_() >> 4; x++)
                for (int z = box.m_162398_() >> 4; z <= box.m_162401_() >> 4; z++) {
                    ChunkPos c = new ChunkPos(x, z);
                    // Each chunk gets a clip box of its 16x16 columns over the level's full
                    // height, so a piece writes only the part inside that chunk, as worldgen does.
                    BoundingBox chunkBox = new BoundingBox(c.m_45604_(), level.m_141937_(), c.m_45605_(),
                            c.m_45604_() + 15, level.m_151558_() - 1, c.m_45605_() + 15);
                    // The piece random is seeded 1 on every call, so each chunk's share of a piece
                    // is placed the same way.
                    piece.m_213694_(level, null, TERRAIN, RandomSource.m_216335_(1), chunkBox, c, box.m_162394_());
                }
        }
    }

    @Test
    void theGoldenPodStructureDigsACraterAndPlantsMetroMansPod() throws Exception {
        ChunkPos chunk = dirtField();
        int cx = chunk.m_151390_(), cz = chunk.m_151393_();

        crash(chunk, "crashed_golden_pod");

        // The ground block at the centre, y 63, must be gone after the crash.
        assertTrue(level.m_8055_(new BlockPos(cx, 63, cz)).m_60795_(), "the ground is dug out");
        BlockPos podPos = null;
        // Searches y 50 to 63 and keeps the highest pod found in that column.
        for (int y = 50; y < 64; y++)
            if (level.m_8055_(new BlockPos(cx, y, cz)).m_60713_(ModPods.METROMAN_POD.get())) podPos = new BlockPos(cx, y, cz);
        assertTrue(podPos != null, "Metro Man's pod lies in the crater");
        assertTrue(level.m_8055_(podPos.m_7495_()).m_60713_(Blocks.f_50450_), "on magma");
        float tilt = pod(podPos).tilt();
        // The impact gives a tilt between 20 and 40, where a hand-placed pod always gets 28.
        assertTrue(tilt >= 20 && tilt <= 40, "tilted by the impact: " + tilt);
    }

    @Test
    void aCraterLeavesTheBedUnderWaterAlone() throws Exception {
        ChunkPos chunk = dirtField();
        int cx = chunk.m_151390_(), cz = chunk.m_151393_();
        // The bed block is 2 and 1 blocks off the centre, inside the crater, with water placed on
        // it.
        BlockPos bed = new BlockPos(cx + 2, 63, cz + 1);
        level.m_7731_(bed.m_7494_(), Blocks.f_49990_.m_49966_(), 2);

        crash(chunk, "crashed_golden_pod");

        assertTrue(level.m_8055_(new BlockPos(cx, 63, cz)).m_60795_(), "the dry ground is dug out");
        assertTrue(level.m_8055_(bed).m_60713_(Blocks.f_50493_), "the ground under the water stays");
        assertTrue(level.m_8055_(bed.m_7494_()).m_60713_(Blocks.f_49990_), "and so does the water");
    }

    @Test
    void podsOnlyFallOnDryLevelGroundAboveTheSea() throws Exception {
        // Play.game() is called before this test builds structures with its own height sources.
        Play.game();
        PodStructure structure = new PodStructure(new Structure.StructureSettings(), gold("crashed_pod"));
        // Chunk 40, 40 has no player near it, and each generator here supplies every height, so
        // the level's blocks play no part.
        ChunkPos chunk = new ChunkPos(40, 40);
        ChunkGenerator deep = new ChunkGenerator() {
            @Override
            public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor h, RandomState r) {
                return 58;
            }
        };
        // Ground at 58 everywhere lies below the sea, so no stub is made.
        assertFalse(stub(structure, chunk, deep).isPresent(), "far below sea level");
        ChunkGenerator cliff = new ChunkGenerator() {
            @Override
            public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor h, RandomState r) {
                // Columns more than 4 east of the chunk's corner stand at 90 and the rest at 70, a
                // 20-block step that the structure refuses as too steep.
                return x > chunk.m_151390_() + 4 ? 90 : 70;
            }
        };
        assertFalse(stub(structure, chunk, cliff).isPresent(), "too steep");
        ChunkGenerator plain = new ChunkGenerator() {
            @Override
            public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor h, RandomState r) {
                return 70;
            }
        };
        // Flat ground at 70 gives a stub, so depth and slope are what the two cases above fail on.
        assertTrue(stub(structure, chunk, plain).isPresent());
    }
}
