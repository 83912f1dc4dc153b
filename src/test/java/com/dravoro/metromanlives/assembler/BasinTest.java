/*
 * Drives the assembler basin through the shared test game. Placing the basin claims a round
 * footprint of part blocks around a core. A spinner head hung 10 to 18 blocks above it, with an
 * open shaft between them, forms the machine, and a formed, loaded basin spins the golden pod
 * recipe into a result. Tests place blocks and right-click through Play's helpers, then tick the
 * game so the basin's periodic structure check and the craft can run before anything is asserted.
 * Messages shown to the player are checked through Play.said.
 */
package com.dravoro.metromanlives.assembler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.titan.ModTitan;

import com.dravoro.metromanlives.client.BasinScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class BasinTest {
    /**
     * Read once when the class loads; every test shares this one level of the one game.
     */
    private static final ServerLevel level = Play.level();

    /** Places the basin with its item four blocks in front of the player (+z); returns the core. */
    private static BlockPos placeBasin(ServerPlayer p) {
        // This is the floor block four ahead of the player's feet. Clicking its top face puts the
        // core one block above it, which is the position returned.
        BlockPos floor = p.m_20183_().m_7495_().m_7918_(0, 0, 4);
        Play.useOn(p, new ItemStack(ModAssembler.BASIN_ITEM.get()), floor, Direction.UP);
        return floor.m_7494_();
    }

    /** A ceiling block dy+1 above the core and the spinner head placed under it with its item. */
    private static BlockPos hangHead(ServerPlayer p, BlockPos core, int dy) {
        // With dy 14 the ceiling is 15 above the core, so the head placed under it sits 14 up,
        // which is the value headDy reports in the forming test.
        BlockPos ceiling = core.m_6630_(dy + 1);
        level.m_7731_(ceiling, Blocks.f_50069_.m_49966_(), 3);
        // Clicking the ceiling's DOWN face puts the head in the cell directly below it.
        Play.useOn(p, new ItemStack(ModAssembler.SPINNER_HEAD_ITEM.get()), ceiling, Direction.DOWN);
        return ceiling;
    }

    /** A basin with its head 14 up, given time for its structure check. */
    private static BlockPos formedBasin(ServerPlayer p) {
        BlockPos core = placeBasin(p);
        hangHead(p, core, 14);
        // Ten ticks give the basin's structure check time to see the head, so callers can expect
        // formed() to be true.
        Play.tick(10);
        return core;
    }

    private static BasinBlockEntity basin(BlockPos core) {
        return (BasinBlockEntity) level.m_7702_(core);
    }

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    private static void use(ServerPlayer p, BlockPos pos, ItemStack held) {
        Play.useOn(p, held, pos, Direction.UP);
    }

    /** Loads the golden pod recipe's ingredients by right-clicking them onto the basin. */
    private static void load(ServerPlayer p, BlockPos core) {
        // One titan core and four gold blocks, five items in all, which are the golden pod
        // ingredients the JEI test also checks.
        use(p, core, new ItemStack(ModTitan.TITAN_CORE.get()));
        use(p, core, new ItemStack(item("minecraft:gold_block"), 4));
    }

    private static int inInventory(ServerPlayer p, Item it) {
        return p.m_150109_().m_18947_(it);
    }

    /** Counts of an item lying around pos as item entities. */
    private static int dropped(BlockPos pos, Item it) {
        int n = 0;
        // The search box is pos widened by 6, so drops scattered a few blocks from the broken
        // basin still count.
        for (ItemEntity e : level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(6))) {
            // Each entity's stack is rebuilt from the Item entry of a tag the entity fills, and
            // the counts of matching stacks are summed.
            ItemStack s = ItemStack.m_41712_(e.m_20240_(new CompoundTag()).m_128469_("Item"));
            if (s.m_150930_(it)) n += s.m_41613_();
        }
        return n;
    }

    @Test
    void placingTheBasinClaimsItsRoundFootprint() {
        ServerPlayer p = Play.player();
        BlockPos core = placeBasin(p);
        assertTrue(level.m_8055_(core).m_60713_(ModAssembler.BASIN.get()));
        int parts = 0;
        // A cell counts only if it holds a part block whose PART value equals the cell's own
        // index, so a part placed in the wrong cell does not count.
        for (int i = 0; i < BasinShape.cells(); i++) {
            BlockState s = level.m_8055_(core.m_121955_(BasinShape.offset(i)));
            if (s.m_60713_(ModAssembler.BASIN_PART.get()) && s.m_61143_(BasinPartBlock.PART) == i) parts++;
        }
        assertEquals(53, parts);
    }

    @Test
    void basinRefusesAnAreaThatIsNotClear() {
        ServerPlayer p = Play.player();
        BlockPos floor = p.m_20183_().m_7495_().m_7918_(0, 0, 4);
        // Offset (3,1,2) from the floor is one cell of the round footprint. Taking it must make
        // the whole placement fail.
        level.m_7731_(floor.m_7918_(3, 1, 2), Blocks.f_50069_.m_49966_(), 3); // one ring cell taken
        Play.useOn(p, new ItemStack(ModAssembler.BASIN_ITEM.get()), floor, Direction.UP);
        // Neither the core nor a neighbouring cell was placed, so placement is all or nothing.
        assertTrue(level.m_8055_(floor.m_7494_()).m_60795_());
        assertTrue(level.m_8055_(floor.m_7918_(1, 1, 0)).m_60795_());
        assertTrue(Play.said(p).contains("needs a clear round area"), Play.said(p));
    }

    @Test
    void spinnerHeadHangsUnderACeilingAndFallsWithoutIt() {
        ServerPlayer p = Play.player();
        // Two blocks off the player at foot level; with dy 3 the ceiling goes 4 above base and the
        // head 3 above it.
        BlockPos base = p.m_20183_().m_7918_(2, 0, 2);
        BlockPos ceiling = hangHead(p, base, 3);
        BlockPos head = ceiling.m_7495_();
        assertTrue(level.m_8055_(head).m_60713_(ModAssembler.SPINNER_HEAD.get()));
        // The head must break right when its ceiling is cleared, with no ticks in between.
        level.m_7731_(ceiling, Blocks.f_50016_.m_49966_(), 3);
        assertTrue(level.m_8055_(head).m_60795_(), "the head breaks once its ceiling is gone");
        // On the floor, with nothing above, it cannot be placed.
        Play.useOn(p, new ItemStack(ModAssembler.SPINNER_HEAD_ITEM.get()), base.m_7495_(), Direction.UP);
        // base is the cell this click would have filled, and it stays empty.
        assertTrue(level.m_8055_(base).m_60795_());
    }

    @Test
    void basinFormsUnderItsHeadAndAbortsWhenTheHeadIsLost() {
        ServerPlayer p = Play.player();
        BlockPos core = formedBasin(p);
        BasinBlockEntity b = basin(core);
        assertTrue(b.formed());
        assertEquals(14, b.headDy());

        load(p, core);
        // tryStart is called directly, bypassing the menu button that other tests press.
        b.tryStart(p);
        assertTrue(b.running());
        // The cell 14 above the core is the head's; clearing it and ticking lets the structure
        // check notice the loss.
        level.m_7731_(core.m_6630_(14), Blocks.f_50016_.m_49966_(), 3);
        Play.tick(10);
        assertFalse(b.formed());
        assertFalse(b.running());
        // Aborting does not consume anything, so all five loaded items are still counted.
        assertEquals(5, b.items().stream().mapToInt(ItemStack::m_41613_).sum(), "ingredients stay on the basin");
        assertTrue(Play.said(p).contains("The machine came apart and powered down."), Play.said(p));
    }

    @Test
    void formingNeedsTheHeadTenToEighteenUpWithAnOpenShaft() {
        ServerPlayer p = Play.player();
        BlockPos core = placeBasin(p);
        // dy 8 is below the 10-to-18 window, so the basin does not form.
        BlockPos low = hangHead(p, core, 8);
        Play.tick(10);
        assertFalse(basin(core).formed(), "too close");

        // low is the ceiling; clearing it drops the low head so that a new one can hang at 14.
        level.m_7731_(low, Blocks.f_50016_.m_49966_(), 3);
        hangHead(p, core, 14);
        // A block five up sits in the shaft between core and head; the head alone is in range, yet
        // forming fails.
        level.m_7731_(core.m_6630_(5), Blocks.f_50069_.m_49966_(), 3);
        Play.tick(10);
        assertFalse(basin(core).formed(), "shaft blocked");

        // Clearing the shaft, with no other change, lets the next checks form the basin.
        level.m_7731_(core.m_6630_(5), Blocks.f_50016_.m_49966_(), 3);
        Play.tick(10);
        assertTrue(basin(core).formed());
    }

    @Test
    void usingTheBasinOpensItsMenuTakesItemsAndHandsThemBack() {
        ServerPlayer p = Play.player();
        BlockPos core = placeBasin(p);
        // An empty hand opens the menu instead of inserting anything.
        use(p, core, ItemStack.f_41583_);
        assertInstanceOf(BasinMenu.class, p.f_36096_);

        BlockPos part = core.m_7918_(2, 0, 0); // a ring cell hands the click on to the core
        use(p, part, new ItemStack(Items.f_151052_, 5));
        assertTrue(p.m_21205_().m_41619_(), "the held stack went in");
        // The five items go in as one stack in slot 0.
        assertEquals(5, basin(core).items().get(0).m_41613_());

        // With this flag set on the player around the use, an empty-hand use hands the basin's
        // items back to the inventory instead of opening the menu.
        p.m_20260_(true);
        use(p, core, ItemStack.f_41583_);
        p.m_20260_(false);
        System.out.println("INV " + p.m_150109_().f_35974_ + " hand " + p.m_21205_() + " sel " + p.m_150109_().f_35977_);
        assertTrue(basin(core).items().get(0).m_41619_());
        assertEquals(5, inInventory(p, Items.f_151052_));

        // Nine stacks of 64 are expected to fill the basin, so the tenth is refused and stays in
        // the hand with all 64.
        for (int i = 0; i < 9; i++) use(p, core, new ItemStack(Items.f_151052_, 64));
        use(p, core, new ItemStack(Items.f_151052_, 64));
        assertEquals(64, p.m_21205_().m_41613_(), "a full basin takes nothing");
        assertTrue(Play.said(p).contains("The Basin is full."), Play.said(p));
    }

    @Test
    void aRisingRedstoneSignalStartsTheCraft() {
        ServerPlayer p = Play.player();
        BlockPos core = formedBasin(p);
        load(p, core);
        BlockState rod = Blocks.f_152587_.m_49966_();
        // The lightning rod goes four blocks east with its state flag set. The craft starts at
        // once, with no ticks in between, as the rising signal arrives.
        level.m_7731_(core.m_7918_(4, 0, 0), rod.m_61124_(LightningRodBlock.f_153703_, true), 3);
        BasinBlockEntity b = basin(core);
        assertTrue(b.running());
        // 400 ticks is this recipe's spin time, which the finishing test waits out.
        assertEquals(400, b.total());

        // Any use while the basin is spinning is refused with a message instead of inserting.
        use(p, core, new ItemStack(Items.f_151052_));
        assertTrue(Play.said(p).contains("It's spinning! Wait for it to finish."), Play.said(p));
    }

    @Test
    void startRefusesWithoutHeadIngredientsOrAMatchingRecipe() {
        ServerPlayer p = Play.player();
        BlockPos core = placeBasin(p);
        use(p, core, ItemStack.f_41583_);
        // The button is pressed through the menu the player has open. With no head, the refusal
        // names the 10-to-18 range.
        p.f_36096_.m_6366_(p, BasinMenu.BUTTON_ASSEMBLE);
        assertTrue(Play.said(p).contains("Hang a Spinner Head 10 to 18 blocks"), Play.said(p));

        hangHead(p, core, 14);
        Play.tick(10);
        p.f_36096_.m_6366_(p, BasinMenu.BUTTON_ASSEMBLE);
        assertTrue(Play.said(p).contains("Put the ingredients on the Basin first."), Play.said(p));

        use(p, core, new ItemStack(ModTitan.TITAN_CORE.get()));
        // Three gold blocks instead of four, so the basin holds ingredients that match no recipe.
        use(p, core, new ItemStack(item("minecraft:gold_block"), 3));
        p.f_36096_.m_6366_(p, BasinMenu.BUTTON_ASSEMBLE);
        assertTrue(Play.said(p).contains("Those ingredients don't make anything."), Play.said(p));
        assertFalse(basin(core).running());
    }

    @Test
    void aFinishedCraftConsumesTheInputsAndIsHandedBack() {
        ServerPlayer p = Play.player();
        BlockPos core = formedBasin(p);
        load(p, core);
        use(p, core, ItemStack.f_41583_);
        p.f_36096_.m_6366_(p, BasinMenu.BUTTON_ASSEMBLE);
        BasinBlockEntity b = basin(core);
        // After 390 of the 400 ticks the craft is still running with no result; the next 20 take
        // it past the end.
        Play.tick(390);
        assertTrue(b.running() && b.result().m_41619_(), "400 ticks to spin");
        Play.tick(20);
        assertFalse(b.running());
        assertTrue(b.result().m_150930_(item("metromanlives:golden_pod")));
        assertTrue(b.items().stream().allMatch(ItemStack::m_41619_), "inputs consumed");
        // Finishing also records the chronicle entry for the player who pressed the button.
        assertTrue(Chronicle.has(p, "tech/create_a_hero"));

        p.f_36096_.m_6366_(p, BasinMenu.BUTTON_ASSEMBLE);
        assertTrue(Play.said(p).contains("Take the finished item off the Basin first."), Play.said(p));
        // With a result waiting, using the basin hands the pod to the player's inventory and
        // empties the result.
        use(p, core, new ItemStack(Items.f_151052_));
        assertEquals(1, inInventory(p, item("metromanlives:golden_pod")));
        assertTrue(b.result().m_41619_());
    }

    @Test
    void autoFillPullsTheRecipeFromTheInventoryAndNamesWhatIsMissing() {
        ServerPlayer p = Play.player();
        BlockPos core = placeBasin(p);
        // Three items that are not in the recipe are put on the basin first, so filling must hand
        // them back.
        use(p, core, new ItemStack(Items.f_151052_, 3)); // not part of the recipe
        use(p, core, ItemStack.f_41583_);
        p.m_150109_().m_36054_(new ItemStack(ModTitan.TITAN_CORE.get()));
        p.m_150109_().m_36054_(new ItemStack(item("minecraft:gold_block"), 2));
        // Filling returns the stray items, then moves in what the inventory has: one core and two
        // gold blocks, 3 in all. That leaves 2 gold blocks short, which the message names.
        p.f_36096_.m_6366_(p, BasinMenu.BUTTON_FILL);
        BasinBlockEntity b = basin(core);
        assertEquals(3, inInventory(p, Items.f_151052_), "stray items handed back");
        assertEquals(0, inInventory(p, ModTitan.TITAN_CORE.get()));
        assertEquals(0, inInventory(p, item("minecraft:gold_block")));
        assertEquals(3, b.items().stream().mapToInt(ItemStack::m_41613_).sum());
        assertTrue(Play.said(p).contains("Missing: 2x"), Play.said(p));
    }

    @Test
    void breakingAPartDropsTheContentsAndClearsTheWholeBasin() {
        ServerPlayer p = Play.player();
        BlockPos core = placeBasin(p);
        use(p, core, new ItemStack(item("minecraft:gold_block"), 4));
        // Breaking one part at (-2,0,1), away from the core, must clear the core and every cell of
        // the footprint.
        p.f_8941_.m_9280_(core.m_7918_(-2, 0, 1));
        assertTrue(level.m_8055_(core).m_60795_());
        for (int i = 0; i < BasinShape.cells(); i++)
            assertTrue(level.m_8055_(core.m_121955_(BasinShape.offset(i))).m_60795_(), "cell " + i);
        // The contents drop, along with exactly one basin item for the whole structure.
        assertEquals(4, dropped(core, item("minecraft:gold_block")));
        assertEquals(1, dropped(core, ModAssembler.BASIN_ITEM.get()));
    }

    @Test
    void theBasinScreenFillsFromTheBookAndStartsTheCraft() {
        // The client's connection belongs to the launcher's player, so the screen is driven as
        // that player, brought over to a fresh floor for the test.
        ServerPlayer spot = Play.player();
        // spot exists only to claim a fresh floor; the launcher's player is moved onto it and put
        // back in finally.
        ServerPlayer dev = Play.game().player;
        Minecraft mc = Minecraft.m_91087_();
        Vec3 home = dev.m_20182_();
        dev.m_6021_(spot.m_20185_(), spot.m_20186_(), spot.m_20189_());
        try {
            BlockPos core = formedBasin(dev);
            use(dev, core, ItemStack.f_41583_);
            dev.m_150109_().m_36054_(new ItemStack(ModTitan.TITAN_CORE.get()));
            dev.m_150109_().m_36054_(new ItemStack(item("minecraft:gold_block"), 4));
            // Opening the menu on the server also left a BasinScreen open on the in-process
            // client, and the clicks are given relative to that screen's corner.
            BasinScreen screen = assertInstanceOf(BasinScreen.class, mc.f_91080_);
            int left = screen.getGuiLeft(), top = screen.getGuiTop();

            screen.m_6375_(left + 12, top + 26, 0);  // the book's first recipe
            Play.tick(1);
            screen.m_6375_(left + 10, top + 214, 0); // Fill from inventory
            BasinBlockEntity b = basin(core);
            // All five ingredients came from the launcher player's inventory.
            assertEquals(5, b.items().stream().mapToInt(ItemStack::m_41613_).sum());
            screen.m_6375_(left + 210, top + 124, 0); // ASSEMBLE
            assertTrue(b.running());
        } finally {
            // The screen is closed, then the launcher's player has its container closed and
            // returns home, so later tests find it as before.
            mc.m_91152_(null);
            dev.m_6915_();
            dev.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
