/*
 * Drives the station's client screen and its JEI plug-in against a running game through the Play
 * helpers. clickStart gives the client a player and game mode tied to the server player's profile,
 * uses the station so its screen opens, and clicks a fixed point on it. The two START tests then
 * read the result from the player's inventory and the station's output slot. Placement and energy
 * come from StationTest's helpers, so the garage those build is assumed here too. The JEI test
 * loads the plug-in into a JeiHost, checks what it registered, and lays out two of its recipes.
 */
package com.dravoro.metromanlives.station;

import static org.junit.jupiter.api.Assertions.*;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.client.StationScreen;
import java.util.List;
import mezz.jei.host.JeiHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import mezz.jei.api.recipe.RecipeIngredientRole;
import org.junit.jupiter.api.Test;

/** The station's screen on the client, and its JEI plug-in. */
class StationScreenTest {

    /**
     * Looks up an item by its id in the minecraft namespace, using the built-in registry.
     */
    private static Item vanilla(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", id));
    }

    /** The core's parts, in the player's inventory. */
    private static void giveCoreParts(ServerPlayer p) {
        // Sixteen copper blocks, one copper cell and two of the third item make up the full set;
        // the test without the cell gives only the copper.
        p.m_150109_().m_36054_(new ItemStack(vanilla("copper_block"), 16));
        p.m_150109_().m_36054_(new ItemStack(ModStation.COPPER_CELL.get()));
        p.m_150109_().m_36054_(new ItemStack(Items.f_42153_, 2));
    }

    /**
     * With the client logged in as this player, opens the station, which opens on the client the
     * screen that StationClient bound to the menu; then clicks START.
     */
    private static void clickStart(ServerPlayer p, BlockPos at) {
        p.m_150109_().f_35977_ = 8;
        Minecraft mc = Minecraft.m_91087_();
        // The client's current player and game mode are saved so the finally block can put them
        // back, which leaves the shared client as the next test expects it.
        LocalPlayer wasPlayer = mc.f_91074_;
        MultiPlayerGameMode wasMode = mc.f_91072_;
        // The connection is built from the server player's profile, so the client player stands
        // for the same account that opens the station.
        ClientPacketListener connection = new ClientPacketListener(mc, p.m_36316_());
        mc.f_91074_ = new LocalPlayer(mc, mc.f_91073_, connection);
        mc.f_91072_ = new MultiPlayerGameMode(mc, connection);
        try {
            Play.useOn(p, ItemStack.f_41583_, at, Direction.NORTH);
            // assertInstanceOf checks that using the station opened a StationScreen on the client
            // and returns it typed for the click.
            StationScreen screen = assertInstanceOf(StationScreen.class, mc.f_91080_);
            Play.tick(1);
            // The point is measured from getGuiLeft and getGuiTop, so it hits the same spot on the
            // screen whatever size the window is.
            screen.m_6375_(screen.getGuiLeft() + 262 + 10, screen.getGuiTop() + 140 + 5, 0); // START
        } finally {
            mc.m_91152_(null);
            mc.f_91074_ = wasPlayer;
            mc.f_91072_ = wasMode;
        }
    }

    /**
     * With 40000 FE fed in and every part given, START must take all sixteen copper blocks at once
     * and, within 200 ticks, leave a mech core in OUTPUT.
     */
    @Test
    void startOnTheScreenStartsTheSelectedBuildOrder() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        MechStationBlockEntity be = StationTest.station(at);
        StationTest.feed(be, 40_000);
        giveCoreParts(p);
        clickStart(p, at);
        assertEquals(0, p.m_150109_().m_18947_(vanilla("copper_block")), "the first build order, the core, is on");
        Play.tick(200);
        assertTrue(be.m_8020_(MechStationBlockEntity.OUTPUT).m_150930_(
                com.dravoro.metromanlives.mech.ModMech.MECH_CORE.get()));
    }

    /**
     * No energy is fed and the cell is missing, so the copper staying at 16 and no missing-parts
     * message together show that the click sent nothing.
     */
    @Test
    void startStaysDisabledWithoutTheParts() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        p.m_150109_().m_36054_(new ItemStack(vanilla("copper_block"), 16)); // no cell
        clickStart(p, at);
        assertEquals(16, p.m_150109_().m_18947_(vanilla("copper_block")));
        assertFalse(Play.said(p).contains("missing parts"), "nothing was sent");
    }

    /**
     * The recipe count must equal both StationRecipe.sorted over the level's recipes and the fixed
     * 15, so a recipe that is added or lost fails here.
     */
    @Test
    void theJeiPluginShowsEveryStationOrderAtTheStation() {
        Play.game();
        JeiHost jei = new JeiHost();
        jei.load(new StationJeiPlugin());
        assertEquals(1, jei.categories.size());
        List<Object> recipes = jei.recipes.get(StationCategory.TYPE);
        assertEquals(StationRecipe.sorted(Play.level().m_7465_()).size(), recipes.size());
        assertEquals(15, recipes.size());
        assertTrue(jei.catalysts.get(StationCategory.TYPE).get(0).m_150930_(ModStation.STATION_ITEM.get()));
        JeiHost.ClickArea area = jei.clickAreas.get(0);
        assertEquals(StationScreen.class, area.screen());
        assertEquals(List.of(4, 2, 70, 12), List.of(area.x(), area.y(), area.width(), area.height()));

        // The first recipe in the plug-in's order is the core's, as the output check below
        // confirms.
        StationRecipe core = (StationRecipe) recipes.get(0);
        @SuppressWarnings("unchecked")
        var category = (mezz.jei.api.recipe.category.IRecipeCategory<StationRecipe>) jei.categories.get(0);
        List<JeiHost.Slot> slots = JeiHost.layout(category, core);
        assertEquals(16, slots.get(0).stacks().get(0).m_41613_(), "inputs show their counts");
        assertTrue(slots.get(0).stacks().get(0).m_150930_(vanilla("copper_block")));
        JeiHost.Slot out = slots.get(slots.size() - 1);
        assertEquals(RecipeIngredientRole.OUTPUT, out.role());
        assertTrue(out.stacks().get(0).m_150930_(com.dravoro.metromanlives.mech.ModMech.MECH_CORE.get()));
        // The upgrade is found by the path of its id; its last slot must be RENDER_ONLY rather
        // than OUTPUT, because an upgrade yields no item.
        StationRecipe leap = (StationRecipe) recipes.stream()
                .filter(r -> ((StationRecipe) r).m_6423_().m_135815_().equals("upgrade_leap")).findFirst().orElseThrow();
        List<JeiHost.Slot> up = JeiHost.layout(category, leap);
        assertEquals(RecipeIngredientRole.RENDER_ONLY, up.get(up.size() - 1).role(), "an upgrade has no real output");
    }
}
