package com.dravoro.metromanlives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class MmlCommandTest {
    @Test
    void testkitGivesTheAreaInBoxes() {
        ServerPlayer p = Play.player();
        Play.command(p, "mml testkit copper");
        assertTrue(Play.said(p).contains("Gave 1 test kit box(es)."), Play.said(p));
        ItemStack box = p.m_150109_().m_8020_(0);
        assertEquals("Test kit: copper", box.m_41786_().getString());
    }

    @Test
    void unknownAreaFailsAndNonOperatorsCannotRunIt() {
        ServerPlayer p = Play.player();
        assertEquals(0, Play.command(p, "mml testkit nope"));
        assertTrue(Play.said(p).contains("No test kit called 'nope'"), Play.said(p));
        ServerPlayer guest = Play.player(false);
        Play.command(guest, "mml testkit copper");
        assertTrue(guest.m_150109_().m_8020_(0).m_41619_());
    }
}
