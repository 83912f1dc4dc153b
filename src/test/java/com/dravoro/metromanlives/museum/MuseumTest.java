/*
 * Drives the museum features in a live ServerLevel: spray-paint and scrub jobs on statue blocks,
 * the first cape, exhibit cases, the vault door with its seals and walls, lore plaques, the
 * landmark command and the worldgen landmark. Each test builds blocks at offsets from a fresh
 * player taken from Play.player(), uses items through Play.useOn, and advances time with
 * Play.tick. It then checks block states, Reputation, Chronicle awards and the chat text that
 * Play.said collects. The tags "mega", "mm" and "mm_retired" decide who the player counts as.
 * Painting, scrubbing and unsealing are timed, so their results are checked only after ticks.
 */
package com.dravoro.metromanlives.museum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.chronicle.ModChronicle;
import com.dravoro.metromanlives.chronicle.Reputation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class MuseumTest {
    /**
     * Every helper and test shares this one level; positions are always worked out relative to the
     * acting player.
     */
    private static final ServerLevel LEVEL = Play.level();

    private static BlockPos at(ServerPlayer p, int dx, int dy, int dz) {
        return p.m_20183_().m_7918_(dx, dy, dz);
    }

    /**
     * Returns the position so that the test can query the statue's PAINTED value later through
     * painted().
     */
    private static BlockPos statue(ServerPlayer p, int dx, int dy, int dz, boolean painted) {
        BlockPos pos = at(p, dx, dy, dz);
        LEVEL.m_7731_(pos, ModMuseum.STATUE_MARBLE.get().m_49966_().m_61124_(StatueBlock.PAINTED, painted), 3);
        return pos;
    }

    private static boolean painted(BlockPos pos) {
        return LEVEL.m_8055_(pos).m_61143_(StatueBlock.PAINTED);
    }

    /**
     * Scans the cube of side 2r+1 around centre, centre included; with r = 1 that is 27 positions.
     */
    private static int count(BlockPos centre, int r, Block block) {
        int n = 0;
        for (BlockPos q : BlockPos.m_121940_(centre.m_7918_(-r, -r, -r), centre.m_7918_(r, r, r)))
            if (LEVEL.m_8055_(q).m_60713_(block)) n++;
        return n;
    }

    // spray paint
    @Test
    void megamindSpraysAStatueBlue() {
        ServerPlayer p = Play.player();
        p.m_20049_("mega");
        // The two statues are stacked, so using the can on the base paints the top as well,
        // because paint spreads through statue blocks that touch.
        BlockPos base = statue(p, 0, 0, 3, false);
        BlockPos top = statue(p, 0, 1, 3, false);
        ItemStack can = new ItemStack(ModMuseum.SPRAY_CAN.get());
        assertEquals(InteractionResult.CONSUME, Play.useOn(p, can, base, Direction.UP));
        Play.tick(3);
        assertTrue(painted(base) && painted(top));
        // A job started on an unpainted statue leaves this value at 1; a use on an already painted
        // statue leaves it at 0.
        assertEquals(1, can.m_41773_());
        assertEquals(-40, Reputation.get(p));
        assertTrue(Chronicle.has(p, "villain/art_critic"));
    }

    @Test
    void sprayCanOnlyStartsAJobOnUnpaintedStatues() {
        ServerPlayer p = Play.player();
        BlockPos stone = at(p, 0, -1, 2);
        ItemStack can = new ItemStack(ModMuseum.SPRAY_CAN.get());
        // The block under the player is not a statue, so the can passes.
        assertEquals(InteractionResult.PASS, Play.useOn(p, can, stone, Direction.UP));
        BlockPos done = statue(p, 0, 0, 3, true);
        // An already painted statue still returns CONSUME, but no job starts.
        assertEquals(InteractionResult.CONSUME, Play.useOn(p, can, done, Direction.UP));
        assertEquals(0, can.m_41773_());
        // Nobody's identity: the job runs, but no reputation and no award.
        BlockPos plain = statue(p, 3, 0, 3, false);
        Play.useOn(p, can, plain, Direction.UP);
        Play.tick(2);
        assertTrue(painted(plain));
        assertEquals(1, can.m_41773_());
        assertFalse(Chronicle.has(p, "villain/art_critic"));
    }

    // scrubbing
    @Test
    void metroManScrubsAStatueWithBareHands() {
        ServerPlayer p = Play.player();
        p.m_20049_("mm");
        BlockPos pos = statue(p, 0, 0, 3, true);
        // Bare hands work only because of the "mm" tag; the hero scrub adds 25 reputation.
        assertEquals(InteractionResult.CONSUME, Play.useOn(p, ItemStack.f_41583_, pos, Direction.UP));
        Play.tick(2);
        assertFalse(painted(pos));
        assertEquals(25, Reputation.get(p));
        assertTrue(Chronicle.has(p, "hero/spotless"));
        assertTrue(Play.said(p).contains("Super-speed scrub!"), Play.said(p));
    }

    @Test
    void scrubbingNeedsWaterOrAnUnretiredHero() {
        ServerPlayer p = Play.player();
        BlockPos pos = statue(p, 0, 0, 3, true);
        // Empty hand, no hero: nothing.
        assertEquals(InteractionResult.PASS, Play.useOn(p, ItemStack.f_41583_, pos, Direction.UP));
        // A retired Metro Man counts as no hero.
        p.m_20049_("mm");
        // "mm_retired" on top of "mm" makes the empty hand pass again, and the statue stays
        // painted after the ticks.
        p.m_20049_("mm_retired");
        assertEquals(InteractionResult.PASS, Play.useOn(p, ItemStack.f_41583_, pos, Direction.UP));
        Play.tick(2);
        assertTrue(painted(pos));
        // A wet sponge cleans for anyone, without the hero's bonus.
        p.m_20137_("mm");
        assertEquals(InteractionResult.CONSUME, Play.useOn(p, new ItemStack(Items.f_41903_), pos, Direction.UP));
        Play.tick(2);
        assertFalse(painted(pos));
        assertEquals(0, Reputation.get(p));
        assertFalse(Play.said(p).contains("Super-speed scrub!"));
    }

    // spreading paint
    @Test
    void paintSpreadsThroughTouchingStatueBlocksOnly() {
        ServerPlayer p = Play.player();
        BlockPos a = statue(p, 0, 0, 3, false);
        // Offset (1,1,1) from a differs on all three axes, so it meets a only at a corner; it
        // still gets painted, which means corner contact counts as touching.
        BlockPos diagonal = statue(p, 1, 1, 4, false);   // touches a only at a corner
        // Four blocks east leaves a gap of three, so this statue stays unpainted.
        BlockPos apart = statue(p, 4, 0, 3, false);      // not connected
        Play.useOn(p, new ItemStack(ModMuseum.SPRAY_CAN.get()), a, Direction.UP);
        // The job is busy while it runs and no longer busy once the ticks have passed.
        assertTrue(PaintJob.busy(LEVEL, a));
        Play.tick(3);
        assertTrue(painted(a) && painted(diagonal));
        assertFalse(painted(apart));
        assertFalse(PaintJob.busy(LEVEL, a));
        assertTrue(Play.said(p).contains("Metro Man's statue is now a Megamind masterpiece."), Play.said(p));
    }

    // the first cape
    @Test
    void firstCapeInTheOffHandSlowsAFall() {
        ServerPlayer p = Play.player();
        p.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, new ItemStack(ModMuseum.FIRST_CAPE.get()));
        // The player is raised to y 90 and given a downward velocity of 0.5, so one tick puts them
        // in a fall.
        p.m_6021_(p.m_20185_(), 90, p.m_20189_());
        p.m_20256_(new Vec3(0, -0.5, 0));
        Play.tick(1);
        assertTrue(p.m_21023_(MobEffects.f_19591_));
    }

    @Test
    void firstCapeDoesNothingInTheMainHandOrWhenSneaking() {
        ServerPlayer p = Play.player();
        p.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModMuseum.FIRST_CAPE.get()));
        p.m_6021_(p.m_20185_(), 90, p.m_20189_());
        p.m_20256_(new Vec3(0, -0.5, 0));
        Play.tick(1);
        assertFalse(p.m_21023_(MobEffects.f_19591_));
        // A second fresh player is used for the sneaking case, so the first player's state does
        // not carry over.
        ServerPlayer q = Play.player();
        q.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, new ItemStack(ModMuseum.FIRST_CAPE.get()));
        q.m_20260_(true);
        q.m_6021_(q.m_20185_(), 90, q.m_20189_());
        q.m_20256_(new Vec3(0, -0.5, 0));
        Play.tick(1);
        assertFalse(q.m_21023_(MobEffects.f_19591_));
    }

    /**
     * Places an exhibit case two blocks ahead of the player and returns its block entity through a
     * cast.
     */
    private static ExhibitCaseBlockEntity exhibitCase(ServerPlayer p) {
        BlockPos pos = at(p, 0, 0, 2);
        LEVEL.m_7731_(pos, ModMuseum.EXHIBIT_CASE.get().m_49966_(), 3);
        return (ExhibitCaseBlockEntity) LEVEL.m_7702_(pos);
    }

    // the exhibit case
    @Test
    void exhibitCaseShowsAnItemAndGivesItBack() {
        ServerPlayer p = Play.player();
        ExhibitCaseBlockEntity be = exhibitCase(p);
        ItemStack ingots = new ItemStack(Items.f_151052_, 3);
        // Of the three ingots, one goes into the case under the stack's display name, and two stay
        // in hand.
        assertEquals(InteractionResult.CONSUME, Play.useOn(p, ingots, be.m_58899_(), Direction.UP));
        assertSame(Items.f_151052_, be.item().m_41720_());
        assertEquals(1, be.item().m_41613_());
        assertEquals(ingots.m_41786_().getString(), be.label());
        assertEquals(2, ingots.m_41613_());
        // A full case refuses another item; an empty hand takes the exhibit back.
        assertEquals(InteractionResult.PASS, Play.useOn(p, new ItemStack(Items.f_151052_), be.m_58899_(), Direction.UP));
        assertEquals(InteractionResult.CONSUME, Play.useOn(p, ItemStack.f_41583_, be.m_58899_(), Direction.UP));
        assertTrue(be.item().m_41619_());
        assertTrue(p.m_150109_().m_36063_(new ItemStack(Items.f_151052_)));
        assertFalse(Play.said(p).contains("ALARM"));
    }

    // robbery
    @Test
    void robbingAnInstalledExhibitSetsTheGolemsOnTheThief() {
        ServerPlayer p = Play.player();
        p.m_20049_("mega");
        ExhibitCaseBlockEntity be = exhibitCase(p);
        // The exhibit is installed directly with setExhibit rather than by a player; the golem is
        // spawned five blocks east at y 64.
        be.setExhibit(new ItemStack(ModMuseum.FIRST_CAPE.get()), "Metro Man's First Cape");
        IronGolem golem = EntityType.f_20460_.m_20615_(LEVEL);
        golem.m_6034_(p.m_20185_() + 5, 64, p.m_20189_());
        LEVEL.m_7967_(golem);
        Play.useOn(p, ItemStack.f_41583_, be.m_58899_(), Direction.UP);
        assertTrue(p.m_150109_().m_36063_(new ItemStack(ModMuseum.FIRST_CAPE.get())));
        // After the theft, the golem's value as checked here is the thief; reputation falls by 15
        // and the heist award is given.
        assertSame(p, golem.m_5448_());
        assertEquals(-15, Reputation.get(p));
        assertTrue(Chronicle.has(p, "villain/heist"));
        assertTrue(Play.said(p).contains("ALARM! The museum guards are coming for you!"), Play.said(p));
    }

    @Test
    void metroManAndCreativePlayersTakeExhibitsFreely() {
        ServerPlayer hero = Play.player();
        hero.m_20049_("mm");
        ExhibitCaseBlockEntity be = exhibitCase(hero);
        be.setExhibit(new ItemStack(Items.f_151052_), "His One Weakness");
        Play.useOn(hero, ItemStack.f_41583_, be.m_58899_(), Direction.UP);
        assertTrue(be.item().m_41619_());
        assertFalse(Play.said(hero).contains("ALARM"));
        assertEquals(0, Reputation.get(hero));

        ServerPlayer builder = Play.player();
        builder.m_20049_("mega");
        // In creative mode, placing an item into the case leaves the held stack at 1.
        builder.m_143403_(GameType.CREATIVE);
        ExhibitCaseBlockEntity other = exhibitCase(builder);
        ItemStack held = new ItemStack(Items.f_151052_);
        Play.useOn(builder, held, other.m_58899_(), Direction.UP);
        assertEquals(1, held.m_41613_()); // creative keeps its stack
        other.setExhibit(new ItemStack(Items.f_151052_), "His One Weakness");
        Play.useOn(builder, ItemStack.f_41583_, other.m_58899_(), Direction.UP);
        assertFalse(Play.said(builder).contains("ALARM"));
    }

    /**
     * Uses the door item on the top face of the floor block one below and three ahead; the door
     * stands one block above that floor.
     */
    private static BlockPos placeDoor(ServerPlayer p) {
        BlockPos floor = at(p, 0, -1, 3);
        Play.useOn(p, new ItemStack(ModMuseum.VAULT_DOOR_ITEM.get()), floor, Direction.UP);
        return floor.m_7494_();
    }

    // the vault door
    @Test
    void placedVaultDoorIsRingedWithSeals() {
        ServerPlayer p = Play.player();
        BlockPos door = placeDoor(p);
        BlockState state = LEVEL.m_8055_(door);
        assertTrue(state.m_60713_(ModMuseum.VAULT_DOOR.get()));
        // The door faces north toward the player, who looks south.
        assertEquals(Direction.NORTH, state.m_61143_(VaultDoorBlock.FACING));
        // In the door's plane (x, y): both sides and the row above; the floor row stays stone.
        for (BlockPos q : new BlockPos[]{door.m_122024_(), door.m_122029_(), door.m_7494_(),
                door.m_7494_().m_122024_(), door.m_7494_().m_122029_()})
            assertTrue(LEVEL.m_8055_(q).m_60713_(ModMuseum.VAULT_SEAL.get()), q.toString());
        // Five seals in the 3×3×3 cube match exactly the five positions listed, so no other seal
        // sits nearby.
        assertEquals(5, count(door, 1, ModMuseum.VAULT_SEAL.get()));
        assertTrue(LEVEL.m_8055_(door.m_7495_().m_122024_()).m_60713_(Blocks.f_50069_));
        // Removing the door takes its seals with it.
        LEVEL.m_7731_(door, Blocks.f_50016_.m_49966_(), 3);
        assertEquals(0, count(door, 1, ModMuseum.VAULT_SEAL.get()));
    }

    // the key to the city
    @Test
    void keyToTheCityOpensTheVault() {
        ServerPlayer p = Play.player();
        p.m_20049_("mm");
        BlockPos door = placeDoor(p);
        // The chat text, the award and the +10 reputation follow at once; the door opens only
        // after UNSEAL ticks, and the 2 extra ticks give a margin.
        Play.useOn(p, new ItemStack(ModChronicle.KEY_TO_THE_CITY.get()), door, Direction.SOUTH);
        assertTrue(Play.said(p).contains("The Key to the City turns..."), Play.said(p));
        assertTrue(Chronicle.has(p, "hero/vault_keeper"));
        assertEquals(10, Reputation.get(p));
        Play.tick(VaultDoorBlockEntity.UNSEAL + 2);
        assertTrue(LEVEL.m_8055_(door).m_61143_(VaultDoorBlock.OPEN));
        assertEquals(0, count(door, 1, ModMuseum.VAULT_SEAL.get()));
    }

    @Test
    void vaultStaysSealedWithoutTheKey() {
        ServerPlayer p = Play.player();
        BlockPos door = placeDoor(p);
        // A use without the key is still consumed; it only gives the sealed message.
        assertEquals(InteractionResult.CONSUME, Play.useOn(p, new ItemStack(Items.f_151052_), door, Direction.SOUTH));
        assertTrue(Play.said(p).contains("Sealed. Only the Key to the City opens this vault."), Play.said(p));
        Play.tick(VaultDoorBlockEntity.UNSEAL + 2);
        assertFalse(LEVEL.m_8055_(door).m_61143_(VaultDoorBlock.OPEN));
        assertFalse(Chronicle.has(p, "hero/vault_keeper"));
    }

    // vault walls
    @Test
    void vaultWallsCannotBeMinedNearAClosedDoor() {
        ServerPlayer p = Play.player();
        BlockPos door = placeDoor(p);
        // A wall three blocks east counts as near the door and has 0 progress, as does the seal; a
        // wall eight blocks east can be mined, and once the door is OPEN the near wall can be
        // mined too.
        BlockPos wall = door.m_7918_(3, 0, 0);
        LEVEL.m_7731_(wall, ModMuseum.VAULT_WALL.get().m_49966_(), 3);
        BlockPos seal = door.m_122029_();
        assertEquals(0f, LEVEL.m_8055_(wall).m_60625_(p, LEVEL, wall));
        assertEquals(0f, LEVEL.m_8055_(seal).m_60625_(p, LEVEL, seal));
        BlockPos far = door.m_7918_(8, 0, 0);
        LEVEL.m_7731_(far, ModMuseum.VAULT_WALL.get().m_49966_(), 3);
        assertTrue(LEVEL.m_8055_(far).m_60625_(p, LEVEL, far) > 0f);
        LEVEL.m_7731_(door, LEVEL.m_8055_(door).m_61124_(VaultDoorBlock.OPEN, true), 3);
        assertTrue(LEVEL.m_8055_(wall).m_60625_(p, LEVEL, wall) > 0f);
    }

    // the lore plaque
    @Test
    void lorePlaqueHangsOnTheClickedWall() {
        ServerPlayer p = Play.player();
        BlockPos wall = at(p, 0, 0, 3);
        LEVEL.m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
        // Clicking the north face of the wall three ahead hangs the plaque one block north of it,
        // facing north, with LORE 0.
        Play.useOn(p, new ItemStack(ModMuseum.LORE_PLAQUE_ITEM.get()), wall, Direction.NORTH);
        BlockState hung = LEVEL.m_8055_(wall.m_122012_());
        assertTrue(hung.m_60713_(ModMuseum.LORE_PLAQUE.get()));
        assertEquals(Direction.NORTH, hung.m_61143_(LorePlaqueBlock.FACING));
        assertEquals(0, hung.m_61143_(LorePlaqueBlock.LORE));
        assertTrue(LEVEL.m_7702_(wall.m_122012_()) instanceof LorePlaqueBlockEntity);
        // On the floor it turns to face the player (who looks south).
        Play.useOn(p, new ItemStack(ModMuseum.LORE_PLAQUE_ITEM.get()), at(p, 2, -1, 2), Direction.UP);
        assertEquals(Direction.NORTH, LEVEL.m_8055_(at(p, 2, 0, 2)).m_61143_(LorePlaqueBlock.FACING));
    }

    /**
     * The heightmap gives the first free y above the ground at that column, so subtracting 1 gives
     * the top ground block.
     */
    private static BlockPos ground(BlockPos at) {
        return at.m_175288_(LEVEL.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                at.m_123341_(), at.m_123343_()) - 1);
    }

    // the landmark command
    @Test
    void landmarkCommandBuildsStatueAndMuseumAhead() {
        ServerPlayer p = Play.player();
        // The player looks south (+z): the statue terrace centres 56 ahead, the museum 65 beyond it.
        BlockPos plaza = ground(at(p, 0, 0, 56));
        BlockPos museum = ground(plaza.m_7918_(0, 0, 65));
        assertEquals(1, Play.command(p, "mml landmark museum"));
        assertTrue(Play.said(p).contains("Built the Metro Man Museum and statue ahead of you."), Play.said(p));
        // The plaque stands 2 up and 29 toward the player from the plaza, with LORE 8; the museum
        // scan starts 65 - 24 = 41 beyond the plaza, so this plaque is not counted there.
        BlockState plaque = LEVEL.m_8055_(plaza.m_7918_(0, 2, -29));
        assertTrue(plaque.m_60713_(ModMuseum.LORE_PLAQUE.get()));
        assertEquals(8, plaque.m_61143_(LorePlaqueBlock.LORE));
        int statue = 0;
        for (BlockPos q : BlockPos.m_121940_(plaza.m_7918_(-10, 7, -5), plaza.m_7918_(10, 40, 10)))
            if (LEVEL.m_8055_(q).m_60734_() instanceof StatueBlock) statue++;
        assertTrue(statue > 100, "statue blocks: " + statue);

        int cases = 0, doors = 0, vaultChests = 0;
        java.util.Set<Integer> lore = new java.util.TreeSet<>();
        for (BlockPos q : BlockPos.m_121940_(museum.m_7918_(-24, 0, -24), museum.m_7918_(24, 10, 24))) {
            BlockState s = LEVEL.m_8055_(q);
            if (s.m_60713_(ModMuseum.EXHIBIT_CASE.get())
                    && !((ExhibitCaseBlockEntity) LEVEL.m_7702_(q)).item().m_41619_()) cases++;
            if (s.m_60713_(ModMuseum.LORE_PLAQUE.get())) lore.add(s.m_61143_(LorePlaqueBlock.LORE));
            if (s.m_60713_(ModMuseum.VAULT_DOOR.get())) doors++;
            // A chest counts only when its block entity data names the museum vault loot table.
            if (s.m_60713_(Blocks.f_50087_) && "metromanlives:chests/museum_vault".equals(
                    LEVEL.m_7702_(q).m_187482_().m_128461_("LootTable"))) vaultChests++;
        }
        assertEquals(1, doors);
        assertEquals(2, vaultChests);
        assertEquals(11, cases); // ten hall exhibits and the first cape in the vault
        // Lore 8 is missing because that plaque stands at the plaza and not in the museum.
        assertEquals(java.util.Set.of(0, 1, 2, 3, 4, 5, 6, 7, 9), lore);
        // Two golems are expected within 30 blocks of the museum block's box.
        assertEquals(2, LEVEL.m_45976_(IronGolem.class, new net.minecraft.world.phys.AABB(museum).m_82400_(30)).size());
    }

    /**
     * Asks LandmarkStructure for a generation stub in the given chunk, using a random source
     * seeded with 7 so that results repeat.
     */
    private static java.util.Optional<net.minecraft.world.level.levelgen.structure.Structure.GenerationStub> landmarkAt(
            net.minecraft.world.level.ChunkPos chunk, net.minecraft.world.level.chunk.ChunkGenerator generator) {
        return new LandmarkStructure(new net.minecraft.world.level.levelgen.structure.Structure.StructureSettings())
                .m_214086_(new net.minecraft.world.level.levelgen.structure.Structure.GenerationContext(generator,
                        new net.minecraft.world.level.levelgen.RandomState(),
                        new net.minecraft.world.level.levelgen.WorldgenRandom(net.minecraft.util.RandomSource.m_216335_(7L)),
                        chunk, LEVEL));
    }

    // the worldgen landmark
    @Test
    void worldgenLandmarkPlacesStatueAndMuseumOnDryGround() {
        net.minecraft.world.level.ChunkPos chunk = new net.minecraft.world.level.ChunkPos(40, 40);
        var stub = landmarkAt(chunk, new net.minecraft.world.level.chunk.ChunkGenerator() {}).orElseThrow();
        var pieces = stub.m_226682_().pieces();
        assertEquals(2, pieces.size());
        assertTrue(pieces.get(0) instanceof StatuePiece && pieces.get(1) instanceof MuseumPiece);
        BlockPos plaza = stub.f_226675_();
        // The plaza's x and z equal the chunk values from m_151390_ and m_151393_, and the statue
        // piece sits on that column.
        assertEquals(chunk.m_151390_(), plaza.m_123341_());
        assertEquals(chunk.m_151393_(), plaza.m_123343_());
        BlockPos statue = pieces.get(0).m_73547_().m_162394_(), museum = pieces.get(1).m_73547_().m_162394_();
        assertEquals(plaza.m_123341_(), statue.m_123341_());
        assertEquals(plaza.m_123343_(), statue.m_123343_());
        double dx = museum.m_123341_() - plaza.m_123341_(), dz = museum.m_123343_() - plaza.m_123343_();
        // Only the straight-line distance of 65 is fixed, within 1e-9; the test does not fix its
        // direction.
        assertEquals(65.0, Math.sqrt(dx * dx + dz * dz), 1e-9);
        // Under water there is no landmark.
        net.minecraft.world.level.chunk.ChunkGenerator sea = new net.minecraft.world.level.chunk.ChunkGenerator() {
            @Override
            public net.minecraft.world.level.NoiseColumn m_214184_(int x, int z,
                    net.minecraft.world.level.LevelHeightAccessor level, net.minecraft.world.level.levelgen.RandomState random) {
                // Fills every height of the column, starting from the level's minimum, with a
                // single block state, so no dry ground exists anywhere.
                BlockState[] column = new BlockState[level.m_141928_()];
                java.util.Arrays.fill(column, Blocks.f_49990_.m_49966_());
                return new net.minecraft.world.level.NoiseColumn(level.m_141937_(), column);
            }
        };
        assertTrue(landmarkAt(chunk, sea).isEmpty());
    }
}
