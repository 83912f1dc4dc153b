/*
 * Tests the thrown nano swarm charge in the shared test level. One test throws a charge from a
 * player looking down, with a villager nearby, then checks the eaten floor, the chronicle entry,
 * and the health of villager and thrower. The other test throws with the nanobot-grief world rule
 * off and checks that the floor stays. NanobotTest imports lookingDown and nanobotGrief, so
 * changes to them affect both files.
 */
package com.dravoro.metromanlives.nano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.safety.WorldSafety;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A thrown nano swarm charge eats a sphere around where it lands. */
class ChargeTest {

    /** A fresh player looking straight down at his floor. */
    static ServerPlayer lookingDown() {
        ServerPlayer p = Play.player();
        p.m_146926_(90F);
        return p;
    }

    /**
     * Sets the WorldSafety.NANOBOT_GRIEF game rule on the shared level. Callers switch it off
     * inside try and back on in finally, because a rule left off would quietly stop block eating
     * in every later test.
     */
    static void nanobotGrief(boolean on) {
        Play.level().m_46469_().m_46170_(WorldSafety.NANOBOT_GRIEF).m_46246_(on, Play.game().server);
    }

    private static boolean air(BlockPos pos) {
        return Play.level().m_8055_(pos).m_60795_();
    }

    @Test
    void aThrownChargeEatsTheSphereAndStingsAllButItsThrower() {
        ServerPlayer p = lookingDown();
        ItemStack charges = new ItemStack(ModNano.NANO_SWARM_CHARGE.get(), 2);
        // The villager stands two blocks east of the thrower at height 64, inside the three-block
        // radius checked below, so the blast should reach it.
        Villager v = EntityType.f_20492_.m_20615_(Play.level());
        v.m_6034_(p.m_20185_() + 2, 64, p.m_20189_());
        Play.level().m_7967_(v);
        // The stack holds two charges, so a single throw must leave exactly one, which shows each
        // use spends one charge.
        Play.use(p, charges);
        assertEquals(1, charges.m_41613_());
        assertTrue(p.m_36335_().m_41519_(charges.m_41720_()));
        // Sixty ticks give the charge time to fall, land and eat before anything is checked.
        Play.tick(60);
        BlockPos under = p.m_20183_().m_7495_();
        assertTrue(air(under), "the floor below is eaten");
        assertTrue(air(under.m_7918_(3, 0, 0)), "out to the radius");
        // Three blocks out must be eaten and six must not. The edge between them is left unpinned,
        // so the radius can change within that range without failing the test.
        assertFalse(air(under.m_7918_(6, 0, 0)), "and no further");
        assertTrue(Chronicle.has(p, "villain/grey_goo"));
        assertTrue(v.m_21223_() < v.m_21233_(), "stung");
        // The thrower's health must still equal its maximum, so the thrower is left out of the
        // sting.
        assertEquals(p.m_21233_(), p.m_21223_(), "never its thrower");
    }

    @Test
    void noBlocksAreEatenWithNanobotGriefOff() {
        ServerPlayer p = lookingDown();
        nanobotGrief(false);
        try {
            Play.use(p, new ItemStack(ModNano.NANO_SWARM_CHARGE.get()));
            Play.tick(60);
        } finally {
            nanobotGrief(true);
        }
        // Even after the same sixty ticks as the first test, the block under the thrower stays
        // solid when griefing is off.
        assertFalse(air(p.m_20183_().m_7495_()));
    }
}
