package com.dravoro.metromanlives.station;

import static org.junit.jupiter.api.Assertions.*;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.client.StationScreen;
import io.netty.buffer.Unpooled;
import java.util.List;
import mezz.jei.host.JeiHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import mezz.jei.api.recipe.RecipeIngredientRole;
import org.junit.jupiter.api.Test;

/** The station's screen on the client, and its JEI plug-in (STA-9). */
class StationScreenTest {

    private static Item vanilla(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", id));
    }

    /** The core's parts, in the server player's inventory and in its client copy. */
    private static void giveCoreParts(ServerPlayer p, LocalPlayer local) {
        for (var inv : List.of(p.m_150109_(), local.m_150109_())) {
            inv.m_36054_(new ItemStack(vanilla("copper_block"), 16));
            inv.m_36054_(new ItemStack(ModStation.COPPER_CELL.get()));
            inv.m_36054_(new ItemStack(Items.f_42153_, 2));
        }
    }

    /**
     * Opens the station for this player and, on their client, the screen that StationClient bound
     * to the menu (built as Forge's client does from the menu's extra data); then clicks START.
     */
    private static void clickStart(ServerPlayer p, BlockPos at, boolean withParts) {
        p.m_150109_().f_35977_ = 8;
        Play.useOn(p, ItemStack.f_41583_, at, Direction.NORTH);
        int id = p.f_36096_.f_38840_;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer wasPlayer = mc.f_91074_;
        MultiPlayerGameMode wasMode = mc.f_91072_;
        ClientPacketListener connection = new ClientPacketListener(mc, p.m_36316_());
        LocalPlayer local = new LocalPlayer(mc, mc.f_91073_, connection);
        mc.f_91074_ = local;
        mc.f_91072_ = new MultiPlayerGameMode(mc, connection);
        try {
            if (withParts) giveCoreParts(p, local);
            FriendlyByteBuf extra = new FriendlyByteBuf(Unpooled.buffer());
            extra.m_130064_(at);
            StationMenu menu = new StationMenu(id, local.m_150109_(), extra);
            Component title = Component.m_237115_("block.metromanlives.mech_station");
            StationScreen screen = (StationScreen) MenuScreens.getScreenFactory(ModStation.STATION_MENU.get(), mc, id, title)
                    .orElseThrow().m_96214_(menu, local.m_150109_(), title);
            screen.m_6575_(mc, 480, 320);
            screen.m_86600_();
            int left = (480 - StationMenu.WIDTH) / 2, top = (320 - StationMenu.HEIGHT) / 2;
            screen.m_6375_(left + 262 + 10, top + 140 + 5, 0); // START
        } finally {
            mc.f_91074_ = wasPlayer;
            mc.f_91072_ = wasMode;
        }
    }

    @Test
    void startOnTheScreenStartsTheSelectedBuildOrder() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        MechStationBlockEntity be = StationTest.station(at);
        StationTest.feed(be, 40_000);
        clickStart(p, at, true);
        assertEquals(0, p.m_150109_().m_18947_(vanilla("copper_block")), "the first build order, the core, is on");
        Play.tick(200);
        assertTrue(be.m_8020_(MechStationBlockEntity.OUTPUT).m_150930_(
                com.dravoro.metromanlives.mech.ModMech.MECH_CORE.get()));
    }

    @Test
    void startStaysDisabledWithoutTheParts() {
        ServerPlayer p = Play.player();
        BlockPos at = StationTest.placeStation(p);
        p.m_150109_().m_36054_(new ItemStack(vanilla("copper_block"), 16)); // on the server only
        clickStart(p, at, false);
        assertEquals(16, p.m_150109_().m_18947_(vanilla("copper_block")));
        assertFalse(Play.said(p).contains("missing parts"), "nothing was sent");
    }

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

        StationRecipe core = (StationRecipe) recipes.get(0);
        @SuppressWarnings("unchecked")
        var category = (mezz.jei.api.recipe.category.IRecipeCategory<StationRecipe>) jei.categories.get(0);
        List<JeiHost.Slot> slots = JeiHost.layout(category, core);
        assertEquals(16, slots.get(0).stacks().get(0).m_41613_(), "inputs show their counts");
        assertTrue(slots.get(0).stacks().get(0).m_150930_(vanilla("copper_block")));
        JeiHost.Slot out = slots.get(slots.size() - 1);
        assertEquals(RecipeIngredientRole.OUTPUT, out.role());
        assertTrue(out.stacks().get(0).m_150930_(com.dravoro.metromanlives.mech.ModMech.MECH_CORE.get()));
        StationRecipe leap = (StationRecipe) recipes.stream()
                .filter(r -> ((StationRecipe) r).m_6423_().m_135815_().equals("upgrade_leap")).findFirst().orElseThrow();
        List<JeiHost.Slot> up = JeiHost.layout(category, leap);
        assertEquals(RecipeIngredientRole.RENDER_ONLY, up.get(up.size() - 1).role(), "an upgrade has no real output");
    }
}
