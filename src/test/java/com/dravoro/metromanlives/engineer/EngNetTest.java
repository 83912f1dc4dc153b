package com.dravoro.metromanlives.engineer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravoro.metromanlives.Play;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/**
 * ENG-16 colours and ENG-15 thrusters: messages from the client. The channel's sender is the
 * launcher's own client player, so these tests borrow him and put him back as he was.
 */
class EngNetTest {

    @Test
    void coloursAreMaskedStoredAndBroadcast() {
        ServerPlayer dev = Play.game().player;
        try {
            EngNet.sendSetColors(0xFF123456, 0x00ABCDEF);
            assertArrayEquals(new int[]{0x123456, 0xABCDEF}, Engineering.colors(dev));
            assertArrayEquals(new int[]{0x123456, 0xABCDEF}, EngNet.colors(dev.m_20148_()), "the client learns them");
        } finally {
            dev.getPersistentData().m_128473_("EngMetal");
            dev.getPersistentData().m_128473_("EngCrack");
        }
    }

    @Test
    void thrustersDoNotThrottleWithoutTheirAbility() {
        ServerPlayer dev = Play.game().player;
        dev.m_20049_("eng");
        try {
            EngNet.sendThrustAdjust(5);
            EngNet.sendThrustAdjust(5);
            assertEquals(0, Thrusters.percent(dev), "the throttle does not move");
        } finally {
            dev.m_20137_("eng");
        }
    }
}
