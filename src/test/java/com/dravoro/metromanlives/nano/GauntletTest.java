/*
 * Tests the nano gauntlet's tiers and modes: sneak-use cycling, single and 3x3 dissolve, single
 * and pillar build, and regeneration of nanites. It also covers delayed build jobs that NanoWorks
 * reserves until they land. The helpers give a fresh player facing +Z and place blocks at a fixed
 * height a few blocks ahead. Each action is then driven by a use or a held use for a set number of
 * ticks. The stack's m_41773_ counter stands for nanites spent, so cost checks read it, and
 * inventory counts of the gilded tile show blocks taken, carried back or refunded.
 */
package com.dravoro.metromanlives.nano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.museum.ModMuseum;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The gauntlet's modes, dissolve, build and regen, and the delayed jobs behind them. */
class GauntletTest {
    /**
     * The gilded tile serves as both the dissolve target and the build material, so inventory
     * counts of it show drops and refunds.
     */
    private static final net.minecraftforge.registries.RegistryObject<Item> TILE = ModMuseum.GILDED_TILE_ITEM;

    /** A fresh player looking straight ahead along +Z, the gauntlet in hand. */
    private static ServerPlayer holding(ItemStack gauntlet) {
        ServerPlayer p = Play.player();
        p.m_146922_(0F);
        p.m_146926_(0F);
        p.m_21008_(InteractionHand.MAIN_HAND, gauntlet);
        return p;
    }

    private static ItemStack gauntlet(net.minecraftforge.registries.RegistryObject<Item> tier) {
        Play.game();
        return new ItemStack(tier.get());
    }

    /** Sneak-uses the gauntlet n times, as the mode switch is done. */
    private static void cycle(ServerPlayer p, ItemStack g, int n) {
        // Sneak is switched on only for the cycling uses and off again afterwards, so a later
        // plain use starts a dig or a build instead of switching mode.
        p.m_20260_(true);
        for (int i = 0; i < n; i++) Play.use(p, g);
        p.m_20260_(false);
    }

    /** Holds use for the given ticks and lets go. */
    private static void hold(ServerPlayer p, ItemStack g, int ticks) {
        // The result depends on how many ticks pass between the use and the release, so each test
        // picks a count long enough for its job to finish.
        Play.use(p, g);
        Play.tick(ticks);
        p.m_21253_();
    }

    private static BlockPos ahead(ServerPlayer p, int dx, int y, int dz) {
        // dx and dz are offsets from the player's block, with the y offset kept at 0, while y is
        // an absolute height. For example, ahead(p, 0, 65, 3) is three blocks in front of the
        // player at height 65.
        return p.m_20183_().m_7918_(dx, 0, dz).m_175288_(y);
    }

    private static void set(BlockPos pos, BlockState state) {
        Play.level().m_7731_(pos, state, 3);
    }

    private static boolean air(BlockPos pos) {
        return Play.level().m_8055_(pos).m_60795_();
    }

    @Test
    void sneakUseCyclesTheTiersModes() {
        // The Mk II is used because the wrap check below needs its five modes.
        ItemStack g = gauntlet(ModNano.NANO_GAUNTLET_MK2); 
        ServerPlayer p = holding(g);
        NanoGauntletItem item = (NanoGauntletItem) g.m_41720_();
        // One tick lets the drawn gauntlet report its mode before the first check.
        Play.tick(1);
        assertTrue(Play.said(p).contains("Mode: Dissolve"), "drawing it shows the mode: " + Play.said(p));
        assertEquals(NanoMode.DISSOLVE, item.mode(g));
        cycle(p, g, 1);
        assertEquals(NanoMode.DISSOLVE_3X3, item.mode(g));
        assertTrue(Play.said(p).contains("Mode: Dissolve 3x3"), Play.said(p));
        // From DISSOLVE_3X3, four more switches make five in all, which lands back on DISSOLVE.
        cycle(p, g, 4);
        assertEquals(NanoMode.DISSOLVE, item.mode(g), "wraps after the fifth Mk II mode");
        assertFalse(p.m_6117_(), "sneak-use never starts a dig");
    }

    @Test
    void holdingUseDissolvesTheTargetAndHandsOverTheDrops() {
        ItemStack g = gauntlet(ModNano.NANO_GAUNTLET_MK1); 
        ServerPlayer p = holding(g);
        BlockPos tile = ahead(p, 0, 65, 3);
        set(tile, ModMuseum.GILDED_TILE.get().m_49966_());
        // Thirty ticks of holding is enough to dissolve a single tile three blocks ahead.
        hold(p, g, 30);
        assertTrue(air(tile));
        assertEquals(1, g.m_41773_(), "one nanite spent");
        // The drop only arrives in the inventory some ticks after the block goes, so fifteen more
        // ticks pass first.
        Play.tick(15);
        assertEquals(1, p.m_150109_().m_18947_(TILE.get()), "the tile is carried back");
    }

    @Test
    void dissolve3x3EatsTheSquareAcrossTheFace() {
        ItemStack g = gauntlet(ModNano.NANO_GAUNTLET_MK2); 
        ServerPlayer p = holding(g);
        cycle(p, g, 1);
        // This builds a 3x3 stone face at dz 3, covering x -1 to 1 and heights 64 to 66, with one
        // more stone behind its centre at dz 4.
        for (int dx = -1; dx <= 1; dx++)
            for (int y = 64; y <= 66; y++) set(ahead(p, dx, y, 3), Blocks.f_50069_.m_49966_());
        BlockPos behind = ahead(p, 0, 65, 4);
        set(behind, Blocks.f_50069_.m_49966_());
        hold(p, g, 11);
        // Nine blocks cost nine nanites, one per block.
        assertEquals(9, g.m_41773_(), "a nanite a block");
        Play.tick(5);
        for (int dx = -1; dx <= 1; dx++)
            for (int y = 64; y <= 66; y++) assertTrue(air(ahead(p, dx, y, 3)), dx + "," + y);
        // The square spreads across the face but not through it, so the block at dz 4 stays.
        assertFalse(air(behind), "never into the face");
    }

    @Test
    void dissolveRefusesTooHardBlocksAndStopsWhenEmpty() {
        ItemStack g = gauntlet(ModNano.NANO_GAUNTLET_MK1); 
        ServerPlayer p = holding(g);
        BlockPos vault = ahead(p, 0, 65, 3);
        set(vault, ModMuseum.VAULT_WALL.get().m_49966_());
        hold(p, g, 60);
        assertFalse(air(vault));
        assertTrue(Play.said(p).contains("Too hard for these nanites."), Play.said(p));

        ItemStack spent = gauntlet(ModNano.NANO_GAUNTLET_MK1);
        // The counter is set one short of the stack's maximum, which the gauntlet treats as empty,
        // so the dirt stays and the player is told so.
        spent.m_41721_(spent.m_41776_() - 1);
        ServerPlayer q = holding(spent);
        BlockPos dirt = ahead(q, 0, 65, 3);
        set(dirt, Blocks.f_50493_.m_49966_());
        hold(q, spent, 40);
        assertFalse(air(dirt));
        assertTrue(Play.said(q).contains("Out of nanites!"), Play.said(q));
    }

    @Test
    void buildPlacesCarriedBlocksAgainstTheFace() {
        ItemStack g = gauntlet(ModNano.NANO_GAUNTLET_MK1); 
        ServerPlayer p = holding(g);
        // On the Mk I, one switch from dissolve selects build.
        cycle(p, g, 1);
        p.m_150109_().m_36054_(new ItemStack(TILE.get(), 3));
        // The wall at dz 4 gives the build a face, so the tile is expected at dz 3 in front of it.
        BlockPos wall = ahead(p, 0, 65, 4);
        set(wall, Blocks.f_50069_.m_49966_());
        Play.use(p, g);
        assertTrue(p.m_36335_().m_41519_(g.m_41720_()), "8-tick cooldown");
        assertEquals(1, g.m_41773_(), "one nanite spent");
        // Build placement is delayed, so fifteen ticks pass before the tile is looked for. One of
        // the three tiles is gone from the inventory afterwards.
        Play.tick(15);
        assertEquals(ModMuseum.GILDED_TILE.get(), Play.level().m_8055_(ahead(p, 0, 65, 3)).m_60734_());
        assertEquals(2, p.m_150109_().m_18947_(TILE.get()));
    }

    @Test
    void buildPillarAndItsRefusals() {
        ItemStack g = gauntlet(ModNano.NANO_GAUNTLET_MK2); 
        ServerPlayer p = holding(g);
        // Four switches on the Mk II reach its fifth mode.
        cycle(p, g, 4);
        assertEquals(NanoMode.BUILD_PILLAR, ((NanoGauntletItem) g.m_41720_()).mode(g));
        BlockPos wall = ahead(p, 0, 65, 8);
        set(wall, Blocks.f_50069_.m_49966_());

        // The first use comes before any tiles are carried, so it is refused.
        Play.use(p, g);
        assertTrue(Play.said(p).contains("No blocks to build with."), Play.said(p));

        p.m_150109_().m_36054_(new ItemStack(TILE.get(), 16));
        // Ten ticks outlast the 8-tick build cooldown that the single-build test checks, so the
        // second use is not blocked.
        Play.tick(10);
        Play.use(p, g);
        Play.tick(25);
        // The pillar runs back from the wall at dz 8 through dz 7 to dz 3, five blocks in all. It
        // stops before dz 2, and 16 minus 5 leaves 11 tiles carried.
        for (int i = 1; i <= 5; i++) assertFalse(air(ahead(p, 0, 65, 8 - i)), "pillar block " + i);
        assertTrue(air(ahead(p, 0, 65, 2)));
        assertEquals(11, p.m_150109_().m_18947_(TILE.get()));
    }

    /** Builds one tile against a wall with the Mk1; returns the spot the tile is to stand on. */
    private static BlockPos oneTileBuild(ServerPlayer p, ItemStack g) {
        // The player carries exactly one tile, so the counts afterwards show whether that one tile
        // was taken, refunded or dropped.
        cycle(p, g, 1);
        p.m_150109_().m_36054_(new ItemStack(TILE.get(), 1));
        set(ahead(p, 0, 65, 4), Blocks.f_50069_.m_49966_());
        BlockPos spot = ahead(p, 0, 65, 3);
        Play.use(p, g);
        return spot;
    }

    @Test
    void aDelayedBuildThatCannotLandRefundsItsBlock() {
        ItemStack g = gauntlet(ModNano.NANO_GAUNTLET_MK1); 
        ServerPlayer p = holding(g);
        BlockPos spot = oneTileBuild(p, g);
        // The tile leaves the inventory at the use, and the spot stays reserved until the delayed
        // job resolves.
        assertTrue(NanoWorks.reserved(spot), "held while the nanites assemble");
        assertEquals(0, p.m_150109_().m_18947_(TILE.get()));
        set(spot, Blocks.f_50493_.m_49966_());
        Play.tick(15);
        assertEquals(Blocks.f_50493_, Play.level().m_8055_(spot).m_60734_());
        assertFalse(NanoWorks.reserved(spot));
        // The dirt stays, the reservation is released, and the single tile goes back to the
        // builder.
        assertEquals(1, p.m_150109_().m_18947_(TILE.get()), "refunded");
    }

    @Test
    void aCarriedGauntletRegeneratesButNotWhileDigging() {
        ItemStack g = gauntlet(ModNano.NANO_GAUNTLET_MK3);
        g.m_41721_(50);
        ServerPlayer p = holding(g);
        // Five regen intervals take the counter from 50 to 45, one nanite per interval.
        Play.tick(NanoTier.MK3.regenTicks * 5);
        assertEquals(45, g.m_41773_(), "one nanite every 10 ticks");

        Play.use(p, g);
        // Three more intervals pass while use is held, and the counter stays at 45.
        Play.tick(NanoTier.MK3.regenTicks * 3);
        assertEquals(45, g.m_41773_(), "no self-repair mid-operation");
        // Use is released here so the held operation does not outlast the test.
        p.m_21253_();
    }

    @Test
    void aDelayedBuildThatCannotLandDropsItsBlockWhenTheBuilderHasLeft() {
        ItemStack g = gauntlet(ModNano.NANO_GAUNTLET_MK1);
        ServerPlayer p = holding(g);
        BlockPos spot = oneTileBuild(p, g);
        set(spot, Blocks.f_50493_.m_49966_());
        // The builder leaves the server before the job lands, so there is nobody to refund.
        Play.game().server.m_6846_().m_11286_(p);
        Play.tick(15);
        // This counts item entities within one block of the spot whose saved item is the tile.
        // Exactly one means the block was dropped there once.
        assertEquals(1, Play.level().m_6443_(ItemEntity.class, new AABB(spot).m_82400_(1),
                e -> ItemStack.m_41712_(e.m_20240_(new CompoundTag()).m_128469_("Item")).m_150930_(TILE.get())).size(), "dropped where it was to stand");
    }
}
