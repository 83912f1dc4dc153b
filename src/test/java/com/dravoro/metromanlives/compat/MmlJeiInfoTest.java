/*
 * Checks which JEI information pages MmlJeiInfo registers by loading it into a JeiHost and reading
 * the page text kept for each item. The first load runs with the game's full mod list. The second
 * swaps in a reduced ModList, so the Create-dependent pages must be absent, and the finally block
 * puts the full list back.
 */
package com.dravoro.metromanlives.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.assembler.ModAssembler;
import com.dravoro.metromanlives.dust.ModDust;
import com.dravoro.metromanlives.station.ModStation;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.host.JeiHost;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;
import standin.Game;

class MmlJeiInfoTest {
    /**
     * Returns the pages of the first ItemStack key for which m_150930_ holds with the item, or
     * null when no key matches; the second half relies on that null to assert absence.
     */
    private static List<Component> page(JeiHost jei, Item item) {
        for (var e : jei.info.entrySet())
            if (e.getKey() instanceof ItemStack s && s.m_150930_(item)) return e.getValue();
        return null;
    }

    @Test
    void jeiGetsInfoPagesForTheMachinesAndWithCreateForTheDynamoAndTheSprayer() {
        Play.game();
        JeiHost jei = new JeiHost();
        jei.load(new MmlJeiInfo());
        assertEquals(4, page(jei, ModAssembler.BASIN_ITEM.get()).size());
        assertTrue(page(jei, ModAssembler.SPINNER_HEAD_ITEM.get()).get(0).getString().startsWith("Place it on the underside"));
        assertTrue(page(jei, ModStation.STATION_ITEM.get()).get(1).getString().contains("1,000,000 FE"));
        // The game runs with Create loaded.
        assertTrue(page(jei, CreateCompat.DYNAMO_ITEM.get()).get(0).getString().contains("2 FE per tick for every RPM"));
        assertTrue(page(jei, ModDust.DUST_SPRAYER.get()).get(0).getString().contains("Create Deployer"));

        List<String> loaded = new ArrayList<>(List.of("minecraft", "forge"));
        loaded.addAll(Play.game().modIds);
        // ModList.of gets the list before Game.STANDIN_MODS is inserted at index 2, so the loads
        // in the try block run without those ids; finally passes the same list again, now holding
        // them.
        ModList.of(loaded);
        loaded.addAll(2, Game.STANDIN_MODS);
        try {
            JeiHost without = new JeiHost();
            without.load(new MmlJeiInfo());
            assertEquals(null, page(without, ModDust.DUST_SPRAYER.get()));
            assertEquals(null, page(without, CreateCompat.DYNAMO_ITEM.get()));
        } finally {
            ModList.of(loaded);
        }
    }
}
