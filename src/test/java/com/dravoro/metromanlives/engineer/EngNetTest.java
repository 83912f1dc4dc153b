package com.dravoro.metromanlives.engineer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravoro.metromanlives.Play;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * Colours and thrusters: messages from the client. The channel's sender is the
 * player the client is logged in as.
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

    /** Each ThrustAdjust from the Engineer's client moves the throttle 1%; it tops up Palladium's flight speed. */
    @Test
    void thrustersThrottleUpIntoAFlightSpeedBonus() {
        ServerPlayer p = PowersTest.engineerWith("Thrusters II");
        Play.asClient(p, () -> {
            for (int i = 0; i < 50; i++) EngNet.sendThrustAdjust(1);
            assertEquals(50, EngNet.ownPercent, "the client hears back");
        });
        assertEquals(50, Thrusters.percent(p));
        Play.tick(1);
        Attribute speed = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("palladium", "flight_speed"));
        assertEquals(0.08 + (0.80 - 0.08) * 0.5, p.m_21133_(speed), 1.0E-6, "the tier II ceiling at half throttle");
    }
}
