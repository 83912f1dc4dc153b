/*
 * Tests the mod's network channel, its Palladium power queries, the MmPower gate and the guitar's
 * registration, all against a running game that Play supplies. The first test acts as the client
 * and sends each message type through every server-to-client route, then reads the client-side
 * state each handler updates; it then sends client-to-server messages from the client's own
 * player. The Palladium test changes power state only through chat commands, so its assertions
 * follow whatever those commands grant.
 */
package com.dravoro.metromanlives.metro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.ModTabs;
import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.breath.BreathClient;
import com.dravoro.metromanlives.carry.CarryClient;
import com.dravoro.metromanlives.retire.RetireClient;
import com.dravoro.metromanlives.retire.Retirement;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class MetroTest {

    @Test
    void metroChannelCarriesEachMessageToItsSide() {
        ServerPlayer p = Play.player();
        // Every client-bound message below carries this number, and client lookups such as
        // BreathClient.mode are keyed by it.
        int id = p.m_19879_();
        // The assertions come straight after each send, so the test expects the client handlers to
        // have run before the send returns.
        Play.asClient(p, () -> {
            MetroNet.toTracking(p, new MetroNet.Breath(id, (byte) 2, 8f));
            assertEquals(2, BreathClient.mode(id));
            // Mode 0 sent by toAll replaces the 2 sent by toTracking, which shows both routes
            // reach the same handler.
            MetroNet.toAll(new MetroNet.Breath(id, (byte) 0, 0f));
            assertEquals(0, BreathClient.mode(id));
            MetroNet.toPlayer(p, new MetroNet.CarryAnim(id, (byte) 2));
            assertTrue(CarryClient.throwing(Play.onClient(p)));
            MetroNet.toPlayer(p, new MetroNet.Retired(p.m_20148_(), true, false));
            assertTrue(Retirement.CLIENT_RETIRED.contains(p.m_20148_()));
            // The radius of 16 is centred on the player's own coordinates, so p is inside it; the
            // false flag undoes the retirement set just before.
            MetroNet.toNear(p, p.m_20185_(), p.m_20186_(), p.m_20189_(), 16, new MetroNet.Retired(p.m_20148_(), false, false));
            assertFalse(Retirement.CLIENT_RETIRED.contains(p.m_20148_()));
            MetroNet.toTracking(p, new MetroNet.Strum(id, 40));
            assertTrue(RetireClient.strumming(Play.onClient(p)));
        });

        // Client to server: the sender is the client's own player on the server.
        ServerPlayer sender = Play.game().player;
        // The sender comes from Play.game() rather than a fresh player, so the finally block takes
        // the tag off again even when an assertion fails.
        sender.m_20049_("mm");
        try {
            MetroNet.toServer(new MetroNet.BreathScroll((byte) 1));
            assertTrue(Play.said(sender).contains("Freeze Breath unlocks with Super Breath II"), Play.said(sender));
            MetroNet.toServer(new MetroNet.EyeScroll((byte) -1)); // registered; no taker on the server
        } finally {
            sender.m_20137_("mm");
        }
    }

    /** Palladium's answers follow the power and abilities its commands give, the same for the client's player. */
    @Test
    void palladiumAbilitiesFollowThePowerGrantedThroughItsCommands() {
        ServerPlayer p = Play.player();
        Play.command(p, "superpower add metromanlives:the_savoir_of_metrosity");
        // With the power added but nothing unlocked, the tier is still 0.
        assertEquals(0, MmPower.tier(p, "Super Breath", 3));
        // Part II is unlocked before the base ability; after both, the tier reads 2.
        Play.command(p, "ability unlock @s metromanlives:the_savoir_of_metrosity Super Breath II");
        Play.command(p, "ability unlock @s metromanlives:the_savoir_of_metrosity Super Breath");
        assertEquals(2, MmPower.tier(p, "Super Breath", 3));
        assertFalse(MmPower.enabled(p, "Super Breath"), "unlocked but not switched on");
        Play.command(p, "ability enable @s metromanlives:the_savoir_of_metrosity Super Breath");
        assertTrue(MmPower.enabled(p, "Super Breath"));
        // The same answer for the client's player shows that the enabled state reaches the client.
        Play.asClient(p, () -> assertTrue(MmPower.enabled(Minecraft.m_91087_().f_91074_, "Super Breath")));
        assertFalse(MmPower.unlocked(p, "Retirement Plan"));

        Play.command(p, "superpower remove metromanlives:the_savoir_of_metrosity");
        assertFalse(MmPower.enabled(p, "Super Breath"));
        assertEquals(0, MmPower.tier(p, "Super Breath", 3), "its abilities go with the power");
    }

    @Test
    void powersWorkOnlyForAnUnweakenedMetroMan() {
        ServerPlayer p = Play.player();
        // A fresh player has no tag, so powers are off; each weakness tag is removed again before
        // the next one, so only one applies at a time.
        assertFalse(MmPower.powersWork(p));
        p.m_20049_(MmPower.TAG_MM);
        assertTrue(MmPower.powersWork(p));
        for (String weakness : new String[] {MmPower.TAG_DUSTED, MmPower.TAG_BLACKOUT, MmPower.TAG_RETIRED}) {
            p.m_20049_(weakness);
            assertFalse(MmPower.powersWork(p), weakness);
            p.m_20137_(weakness);
        }
    }

    @Test
    void guitarIsASingleItemInTheMainAndToolsTabs() {
        // Called only so that the game and its registries are up before the lookups.
        Play.game();
        assertEquals(ModMetro.GUITAR.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("metromanlives", "guitar")));
        assertEquals(1, new ItemStack(ModMetro.GUITAR.get()).m_41741_());
        assertTrue(ModTabs.MAIN.get().m_261235_().stream().anyMatch(s -> s.m_150930_(ModMetro.GUITAR.get())));
        assertTrue(BuiltInRegistries.f_279662_.m_6246_(CreativeModeTabs.f_256869_).m_261235_().stream()
                .anyMatch(s -> s.m_150930_(ModMetro.GUITAR.get())));
    }
}
