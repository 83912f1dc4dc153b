/*
 * Tests the mml testkit command and the mod's startup wiring. Commands run through Play.command,
 * and chat is read back through Play.said. The testkit cases check the returned count, the chat
 * text, the boxes placed in inventory slots, their stored contents, and the drop when the
 * inventory is full. The other cases check registered items, creative tab contents and order, and
 * the default values of the mod's game rules.
 */
package com.dravoro.metromanlives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class MmlCommandTest {
    @Test
    void testkitGivesTheAreaInBoxes() {
        ServerPlayer p = Play.player();
        Play.command(p, "mml testkit copper");
        // The chat text is passed as the failure message, so a mismatch shows what was actually
        // said.
        assertTrue(Play.said(p).contains("Gave 1 test kit box(es)."), Play.said(p));
        ItemStack box = p.m_150109_().m_8020_(0);
        // The box lands in slot 0 of the fresh inventory and is named after the area.
        assertEquals("Test kit: copper", box.m_41786_().getString());
    }

    @Test
    void unknownAreaFailsAndNonOperatorsCannotRunIt() {
        ServerPlayer p = Play.player();
        // An unknown area makes the command return 0 as well as printing the failure text.
        assertEquals(0, Play.command(p, "mml testkit nope"));
        assertTrue(Play.said(p).contains("No test kit called 'nope'"), Play.said(p));
        // The player made with false must end with an empty slot 0: the command gave it no box.
        ServerPlayer guest = Play.player(false);
        Play.command(guest, "mml testkit copper");
        assertTrue(guest.m_150109_().m_8020_(0).m_41619_());
    }

    @Test
    void allKitsGiveABoxPerAreaReportTheMissingAndSpillWhenFull() {
        ServerPlayer p = Play.player();
        // The return value equals the number of boxes given, one per area, which fill slots 0 to
        // 12 in order.
        assertEquals(13, Play.command(p, "mml testkit all"));
        assertTrue(Play.said(p).contains("Gave 13 test kit box(es)."), Play.said(p));
        // Every vanilla and Palladium entry is given; only the mod's compressed copper blocks (no Java defines
        // them) and the circuits of a mod that is not loaded are missing.
        assertTrue(Play.said(p).lines().anyMatch(l -> l.equals("Not found (skipped): metromanlives:compressed_copper_block, "
                + "metromanlives:super_compressed_copper_block, metromanlives:super_duper_compressed_copper_block, "
                + "fsang:iron_circuit, fsang:golden_circuit, metromanlives:compressed_copper_block")), Play.said(p));
        // Reads the box's stored item list from its BlockEntityTag. Slot 0's first entry must be 8
        // copper grenades.
        var items = p.m_150109_().m_8020_(0).m_41783_().m_128469_("BlockEntityTag").m_128437_("Items", 10);
        assertEquals("metromanlives:copper_grenade", items.m_128728_(0).m_128461_("id"));
        assertEquals(8, items.m_128728_(0).m_128445_("Count"));
        var nano = p.m_150109_().m_8020_(4).m_41783_().m_128469_("BlockEntityTag").m_128437_("Items", 10);
        // The last entry of the box in slot 4 is checked, not the first, and it must be a full
        // stack of 64 oak planks.
        assertEquals("minecraft:oak_planks", nano.m_128728_(nano.size() - 1).m_128461_("id"));
        assertEquals(64, nano.m_128728_(nano.size() - 1).m_128445_("Count"));
        assertEquals("Test kit: reanimen", p.m_150109_().m_8020_(12).m_41786_().getString());

        ServerPlayer full = Play.player();
        // Every inventory slot is filled first, so the kit box cannot be inserted and must end up
        // in the world.
        for (int i = 0; i < full.m_150109_().m_6643_(); i++) full.m_150109_().m_6836_(i, new ItemStack(Items.f_42267_));
        assertEquals(1, Play.command(full, "mml testkit metroman"));
        // Searches near the player's block position for item entities and expects exactly one.
        List<ItemEntity> dropped = Play.level().m_45976_(ItemEntity.class, new AABB(full.m_20183_()).m_82400_(3));
        assertEquals(1, dropped.size());
        // Rebuilds the stack from the entity's saved Item tag so its name can be read.
        ItemStack box = ItemStack.m_41712_(dropped.get(0).m_20240_(new CompoundTag()).m_128469_("Item"));
        assertEquals("Test kit: metroman", box.m_41786_().getString());
    }

    @Test
    void modStartRegistersEverySubsystemAndWithCreateLoadedItsDynamo() {
        // Play.game() runs before the lookups, and every listed id must be registered as a
        // metromanlives item.
        Play.game();
        for (String id : List.of("copper_dart", "copper_dust", "copper_bomb", "copper_grenade", "copper_mech_core",
                "de_gun", "assembly_basin", "mech_station", "net_launcher", "infuser", "statue_marble",
                "nano_gauntlet_mk1", "nanite_injector", "solar_wing", "reanimation_table", "key_to_the_city", "guitar",
                "titan_core", "death_ray_telescope", "command_tablet", "warsuit_helmet"))
            assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("metromanlives", id)), id);
        assertTrue(ForgeRegistries.PARTICLE_TYPES.containsKey(new ResourceLocation("metromanlives", "big_smoke")));
        assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(new ResourceLocation("metromanlives", "sonic_boom")));
        assertNotNull(BuiltInRegistries.f_279662_.m_7745_(new ResourceLocation("metromanlives", "metromanlives")));
        // The game runs with Create loaded: CreateCompat registers the dynamo.
        assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("metromanlives", "copper_dynamo")));
        assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("metromanlives", "copper_dynamo")));
    }

    @Test
    void creativeSubTabsTakeTheirItemsOutOfTheMainTabInListOrder() {
        Play.game();
        List<String> main = paths(ModTabs.MAIN.get());
        // Index comparisons check order: guitar must come before key_to_the_city, and that before
        // infuser, in the main tab.
        assertTrue(main.indexOf("guitar") < main.indexOf("key_to_the_city")
                && main.indexOf("key_to_the_city") < main.indexOf("infuser"), main.toString());
        // Items moved into sub-tabs must be absent from the main tab.
        assertFalse(main.contains("de_gun") || main.contains("copper_grenade") || main.contains("nano_gauntlet_mk1")
                || main.contains("assembly_basin"), main.toString());
        List<String> megamind = paths(ModTabs.MEGAMIND.get());
        assertTrue(megamind.contains("de_gun") && megamind.indexOf("de_gun") < megamind.indexOf("brainbot"));
        assertFalse(megamind.contains("guitar"));
        assertEquals("copper_grenade", paths(ModTabs.COPPER_TAB.get()).get(0));
        assertEquals("engineer_nanite_injector", paths(ModTabs.ENGINEER_TAB.get()).get(0));
        assertEquals(List.of("assembly_basin", "spinner_head"), paths(ModTabs.MISC_TAB.get()).subList(0, 2));
        assertEquals("Metro Man Lives: Misc", ModTabs.MISC_TAB.get().m_40786_().getString());
        assertTrue(ModTabs.ENGINEER_TAB.get().m_40787_().m_150930_(
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("metromanlives", "nano_gauntlet_mk3"))));
    }

    private static List<String> paths(CreativeModeTab tab) {
        // Maps each stack in the tab to the path of its item's registry id, dropping the
        // namespace, so entries compare against bare names such as guitar.
        return tab.m_261235_().stream().map(s -> ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135815_()).toList();
    }

    @Test
    void gameRulesAreRegisteredWithTheirDefaults() {
        Play.game();
        GameRules fresh = new GameRules(); // a new world's rules
        Map<String, String> defaults = Map.ofEntries(Map.entry("mmlCraterMode", "0"),
                Map.entry("mmlCraterMaxRadius", "16"), Map.entry("mmlNanobotGrief", "true"),
                Map.entry("mmlExplosiveGrief", "true"), Map.entry("mmlMechBreaksBlocks", "true"),
                Map.entry("mmlRespectClaims", "true"), Map.entry("nanobotMaxPerPlayer", "8192"),
                Map.entry("mmlMaxReanimen", "4"), Map.entry("mmlMaxSatellitesPerType", "16"),
                Map.entry("mmlMaxMegaPerType", "4"), Map.entry("mmlBrainbotRaids", "true"));
        // Each rule's value is read as a string, so integer and boolean defaults compare the same
        // way.
        defaults.forEach((name, value) -> assertEquals(value, rule(fresh, name), name));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String rule(GameRules rules, String name) {
        // The raw GameRules.Key lets one helper build a key for any rule name without knowing the
        // rule's value type.
        return rules.m_46170_(new GameRules.Key(name, GameRules.Category.MISC)).m_5831_();
    }
}
