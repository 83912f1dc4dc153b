/*
 * Tests copper dust and the dust sprayer: laying dust layers by hand, spraying clouds from the
 * sprayer's Tank tag, refilling it from dust or in creative, and the MetroDust state that clouds
 * and direct exposure put on players tagged mm. That state brings air loss, a rising mmr score,
 * choking damage and expiry after 200 ticks. The tank helper reads 0 when m_41783_ is null, and
 * isLayer checks for ModBomb's copper dust layer.
 */
package com.dravoro.metromanlives.dust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.bomb.ModBomb;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.common.util.FakePlayer;
import org.junit.jupiter.api.Test;

class DustTest {
    private static ServerLevel level() {
        return Play.level();
    }

    /**
     * Reuses the objective when the name lookup finds it and creates it only when that returns
     * null, then writes the player's value.
     */
    private static void setScore(ServerPlayer p, String name, int value) {
        Objective o = p.m_36329_().m_83477_(name);
        if (o == null) o = p.m_36329_().m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_(name),
                ObjectiveCriteria.RenderType.INTEGER);
        p.m_36329_().m_83471_(p.m_6302_(), o).m_83402_(value);
    }

    private static ItemStack sprayer(int tank) {
        ItemStack s = new ItemStack(ModDust.DUST_SPRAYER.get());
        s.m_41784_().m_128405_("Tank", tank);
        return s;
    }

    private static int tank(ItemStack sprayer) {
        return sprayer.m_41783_() == null ? 0 : sprayer.m_41783_().m_128451_("Tank");
    }

    private static boolean isLayer(BlockPos pos) {
        return level().m_8055_(pos).m_60713_(ModBomb.COPPER_DUST_LAYER.get());
    }

    /** Copper dust used on the top face of a block lays a dust layer on it and is used up. */
    @Test
    void copperDustOnATopFaceLaysALayer() {
        ServerPlayer p = Play.player();
        // The floor block is offset 2 in x and 1 down from the player's position.
        BlockPos floor = p.m_20183_().m_7918_(2, -1, 0);
        ItemStack dust = new ItemStack(ModDust.COPPER_DUST.get(), 3);
        Play.useOn(p, dust, floor, Direction.UP);
        assertTrue(isLayer(floor.m_7494_()));
        // 3 dust in, 2 left: one item per layer laid.
        assertEquals(2, dust.m_41613_());
    }

    /** Rules: side faces and covered blocks take no dust. */
    @Test
    void noLayerOnASideFaceOrUnderABlock() {
        ServerPlayer p = Play.player();
        BlockPos floor = p.m_20183_().m_7918_(2, -1, 0);
        ItemStack dust = new ItemStack(ModDust.COPPER_DUST.get(), 3);
        Play.useOn(p, dust, floor, Direction.NORTH);
        // A NORTH-face click lays nothing.
        assertFalse(isLayer(floor.m_7494_()));
        BlockPos covered = floor.m_122029_();
        // Fills the space above the second floor block so that a top-face click there has nowhere
        // to put a layer.
        level().m_7731_(covered.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
        Play.useOn(p, dust, covered, Direction.UP);
        assertTrue(level().m_8055_(covered.m_7494_()).m_60713_(Blocks.f_50069_));
        // Still 3, so neither refused use spent any dust.
        assertEquals(3, dust.m_41613_());
    }

    /** Using the sprayer sprays for a few ticks, one tank unit a tick; people in front are blinded and slowed. */
    @Test
    void sprayerSpraysACloudFromItsTank() {
        ServerPlayer p = Play.player();
        ServerPlayer victim = Play.player(false);
        victim.m_6021_(p.m_20185_(), 64, p.m_20189_() + 3);
        p.m_146922_(0);
        p.m_146926_(0);
        ItemStack sprayer = sprayer(50);
        // CONSUME is returned at once, while the spraying itself runs over the next ticks.
        assertEquals(InteractionResult.CONSUME, Play.use(p, sprayer));
        Play.tick(12);
        // At one unit a tick, 12 ticks may spend at most 8 of the 50 units, so the tank must end
        // between 42 and 49.
        assertTrue(tank(sprayer) < 50 && tank(sprayer) >= 42, "tank " + tank(sprayer));
        int left = tank(sprayer);
        Play.tick(10);
        // Ten more ticks leave the tank unchanged, so the spray has stopped by itself.
        assertEquals(left, tank(sprayer));
        assertTrue(victim.m_21023_(MobEffects.f_19610_));
        assertEquals(1, victim.m_21124_(MobEffects.f_19597_).m_19564_());
    }

    /** Rules: an empty sprayer with no dust clicks and fails; a machine (fake player) keeps spraying for 20 ticks. */
    @Test
    void emptySprayerFailsAndMachinesSprayLonger() {
        ServerPlayer p = Play.player();
        // A tank of 0 with no copper dust carried gives FAIL.
        assertEquals(InteractionResult.FAIL, Play.use(p, sprayer(0)));

        FakePlayer machine = new FakePlayer(level(), new GameProfile(UUID.randomUUID(), "[sprayer]"));
        machine.m_6021_(p.m_20185_(), 64, p.m_20189_());
        ItemStack tankful = sprayer(100);
        Play.use(machine, tankful);
        Play.tick(16);
        // 16 ticks must cost at least 14 of 100 units, more than the at most 8 a player's spray
        // uses, which shows the machine keeps going.
        assertTrue(tank(tankful) <= 86, "tank " + tank(tankful));
    }

    /** Sneak-use reloads whole copper dust (100 units each) up to 400; the tank never overfills. */
    @Test
    void sneakUseReloadsFromCopperDust() {
        ServerPlayer p = Play.player();
        p.m_150109_().m_6836_(4, new ItemStack(ModDust.COPPER_DUST.get(), 7));
        ItemStack sprayer = sprayer(150);
        p.m_20260_(true);
        Play.use(p, sprayer);
        // Trace: 150 plus two dust makes 350, and a third would reach 450, past 400, so only 2 of
        // the 7 are taken.
        assertEquals(350, tank(sprayer));
        assertEquals(5, p.m_150109_().m_8020_(4).m_41613_());

        ItemStack empty = sprayer(0);
        p.m_20260_(false);
        Play.tick(15);
        Play.use(p, empty);
        // A plain use of an empty sprayer refills it too: 0 plus four dust makes 400, so 5 dust
        // drop to 1.
        assertEquals(400, tank(empty));
        assertEquals(1, p.m_150109_().m_8020_(4).m_41613_());
    }

    /** Rule: creative fills the tank without dust. */
    @Test
    void creativeFillsTheTankWithoutDust() {
        ServerPlayer p = Play.player();
        p.f_8941_.m_143473_(GameType.CREATIVE);
        ItemStack sprayer = sprayer(0);
        Play.use(p, sprayer);
        // 400 with nothing taken from the inventory.
        assertEquals(400, tank(sprayer));
    }

    /** A cloud dusts Metro Man instead of blinding him; anyone else is blinded and slowed. */
    @Test
    void cloudDustsMetroManAndBlindsOthers() {
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        ServerPlayer other = Play.player(false);
        other.m_6021_(mm.m_20185_() + 2, 64, mm.m_20189_());
        // The burst starts 1 block in x and 1 up from mm, so both players are within its reach.
        DustCloud.burst(level(), mm.m_20182_().m_82520_(1, 1, 0), 60, 0.1);
        Play.tick(8);
        assertTrue(mm.m_19880_().contains(MetroDust.TAG));
        assertFalse(mm.m_21023_(MobEffects.f_19610_));
        assertTrue(other.m_21023_(MobEffects.f_19610_));
        assertFalse(other.m_19880_().contains(MetroDust.TAG));
    }

    /** Dusted Metro Man loses air and gains radiation; the state ends 200 ticks after the last exposure. */
    @Test
    void dustedMetroManLosesAirUntilTheDustSettles() {
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        setScore(mm, "mmr", 0);
        int air = mm.m_20146_();
        MetroDust.expose(mm);
        Play.tick(5);
        assertTrue(mm.m_19880_().contains(MetroDust.TAG));
        assertTrue(mm.m_20146_() < air, "air " + mm.m_20146_());
        // mmr goes up 17 a tick: 5 ticks make 85 from the 0 set above.
        assertEquals(5 * 17, Play.score(mm, "mmr"));
        Play.tick(190);
        // A single exposure counts from its tick: still dusted after 195 ticks and cleared by 205.
        assertTrue(mm.m_19880_().contains(MetroDust.TAG));
        Play.tick(10);
        assertFalse(mm.m_19880_().contains(MetroDust.TAG));
    }

    /** Rules: no air left chokes (damage each second); a positive mmi makes him immune. */
    @Test
    void airlessChokesAndImmunityKeepsDustOff() {
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        mm.m_20301_(0);
        // Air is set to 0 and exposure is repeated each tick, so 21 ticks span at least one full
        // 20-tick second of choking.
        for (int i = 0; i < 21; i++) {
            MetroDust.expose(mm);
            Play.tick(1);
        }
        assertTrue(mm.m_21223_() < 20, "health " + mm.m_21223_());

        ServerPlayer immune = Play.player();
        immune.m_20049_("mm");
        setScore(immune, "mmi", 1);
        MetroDust.expose(immune);
        Play.tick(2);
        assertFalse(immune.m_19880_().contains(MetroDust.TAG));
        // With mmi at 1 the tag is never set and air stays equal to m_6062_.
        assertEquals(immune.m_6062_(), immune.m_20146_());
    }

    /** Choking to death ends the state, also when two dusted players die on the same tick. */
    @Test
    void chokingToDeathEndsTheStateOfEachDustedPlayer() {
        List<ServerPlayer> both = List.of(Play.player(false), Play.player(false));
        for (ServerPlayer p : both) {
            p.m_20049_("mm");
            // Health 1 with no air means the first choking hit kills both players on the same
            // tick.
            p.m_21153_(1);
            p.m_20301_(0);
        }
        for (int i = 0; i < 20; i++) {
            both.forEach(MetroDust::expose);
            Play.tick(1);
        }
        Play.tick(1);
        for (ServerPlayer p : both) {
            // Both are dead and both tags are cleared, so ending the state for one player does not
            // skip the other.
            assertFalse(p.m_6084_());
            assertFalse(p.m_19880_().contains(MetroDust.TAG));
        }
    }
}
