package com.dravoro.metromanlives.grenade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import org.junit.jupiter.api.Test;

class GrenadeTest {
    private static ServerLevel level() {
        return Play.level();
    }

    private static <T extends Entity> List<T> near(Class<T> type, BlockPos at, double r) {
        return level().m_45976_(type, new AABB(at).m_82400_(r));
    }

    private static void setScore(ServerPlayer p, String name, int value) {
        Objective o = p.m_36329_().m_83477_(name);
        if (o == null) o = p.m_36329_().m_83436_(name, net.minecraft.world.scores.criteria.ObjectiveCriteria.f_83588_,
                net.minecraft.network.chat.Component.m_237113_(name), net.minecraft.world.scores.criteria.ObjectiveCriteria.RenderType.INTEGER);
        p.m_36329_().m_83471_(p.m_6302_(), o).m_83402_(value);
    }

    /** Throws the grenade straight down at the thrower's feet, then takes the thrower away. */
    private static BlockPos throwDown(ServerPlayer p, ItemStack grenade) {
        BlockPos at = p.m_20183_();
        p.m_146926_(90);
        Play.use(p, grenade);
        p.m_6021_(p.m_20185_(), 64, p.m_20189_() + 100);
        return at;
    }

    /** Using a grenade throws one and uses it up; the 1 s cooldown stops a second throw at once. */
    @Test
    void usingAGrenadeThrowsItOnceUntilTheCooldownEnds() {
        ServerPlayer p = Play.player();
        p.m_146926_(90);
        ItemStack stack = new ItemStack(ModGrenades.GRENADE.get(), 3);
        Play.use(p, stack);
        assertEquals(InteractionResult.PASS, Play.use(p, stack));
        assertEquals(1, near(CopperGrenadeEntity.class, p.m_20183_(), 3).size());
        assertEquals(2, stack.m_41613_());
        Play.tick(20);
        Play.use(p, stack);
        assertEquals(2, near(CopperGrenadeEntity.class, p.m_20183_(), 3).size());
        assertEquals(1, stack.m_41613_());
    }

    /** Powered dispensers launch grenades of their own kind, frag or gas, one at a time. */
    @Test
    void dispensersLaunchGrenadesOfTheirKind() {
        ServerPlayer p = Play.player();
        BlockPos frag = p.m_20183_().m_7918_(3, 0, -3);
        BlockPos gas = p.m_20183_().m_7918_(3, 0, 3);
        ItemStack frags = new ItemStack(ModGrenades.GRENADE.get(), 2);
        ItemStack gases = new ItemStack(ModGrenades.GAS_GRENADE.get(), 2);
        Play.poweredDispenser(frag, frags);
        Play.poweredDispenser(gas, gases);
        Play.tick(4);
        List<CopperGrenadeEntity> fromFrag = near(CopperGrenadeEntity.class, frag, 2.5);
        List<CopperGrenadeEntity> fromGas = near(CopperGrenadeEntity.class, gas, 2.5);
        assertEquals(1, fromFrag.size());
        assertFalse(fromFrag.get(0).isGas());
        assertEquals(1, fromGas.size());
        assertTrue(fromGas.get(0).isGas());
        assertEquals(1, frags.m_41613_());
        assertEquals(1, gases.m_41613_());
    }

    /** After its 60-tick fuse a frag grenade bursts: shard damage, embedded and stuck shards, no broken blocks. */
    @Test
    void fragGrenadeBurstsIntoShrapnelAfterItsFuse() {
        ServerPlayer p = Play.player();
        ServerPlayer victim = Play.player(false);
        victim.m_6021_(p.m_20185_() + 5, 64, p.m_20189_());
        BlockPos at = throwDown(p, new ItemStack(ModGrenades.GRENADE.get()));
        Play.tick(58);
        assertEquals(1, near(CopperGrenadeEntity.class, at, 3).size());
        assertEquals(20, victim.m_21223_());
        Play.tick(2);
        assertTrue(near(CopperGrenadeEntity.class, at, 3).isEmpty());
        assertTrue(victim.m_21223_() < 20);
        assertTrue(Embedded.count(victim) > 0);
        assertFalse(near(StuckShardEntity.class, at, 8).isEmpty());
        assertTrue(level().m_8055_(at.m_7495_()).m_60713_(Blocks.f_50069_));
    }

    /** A gas grenade does not explode; it vents a dust cloud for 100 ticks, then goes. */
    @Test
    void gasGrenadeVentsADustCloudThenGoes() {
        ServerPlayer p = Play.player();
        ServerPlayer victim = Play.player(false);
        victim.m_6021_(p.m_20185_() + 2, 64, p.m_20189_());
        BlockPos at = throwDown(p, new ItemStack(ModGrenades.GAS_GRENADE.get()));
        boolean blinded = false, slowed = false; // the puffs drift at random: caught at some point of the vent
        for (int t = 0; t < 150; t++) { // the 60-tick fuse, then 90 of the vent's 100 ticks
            Play.tick(1);
            blinded |= victim.m_21023_(MobEffects.f_19610_);
            slowed |= victim.m_21023_(MobEffects.f_19597_);
        }
        assertEquals(1, near(CopperGrenadeEntity.class, at, 3).size());
        assertEquals(20, victim.m_21223_());
        assertTrue(blinded);
        assertTrue(slowed);
        assertEquals(0, Embedded.count(victim));
        Play.tick(10);
        assertTrue(near(CopperGrenadeEntity.class, at, 3).isEmpty());
    }

    /** Shrapnel on Metro Man goes to the knock-out instead of damage: poison, radiation, flight cut. */
    @Test
    void shrapnelPoisonsMetroMan() {
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        Vec3 from = mm.m_20182_().m_82520_(2, 1, 0);
        Shrapnel.blast(level(), from, 40, 8, null, 1);
        assertEquals(20, mm.m_21223_());
        assertTrue(Play.score(mm, "mmp") > 0);
        assertTrue(Play.score(mm, "mmr") > 0);
        assertTrue(Play.score(mm, "mmf") >= 40);
        assertTrue(mm.m_19880_().contains("mm_cpf"));
        assertTrue(Embedded.count(mm) > 0);
    }

    /** Rules: at most 32 stuck shards a blast; cover stops shards; mmi makes Metro Man immune. */
    @Test
    void stuckShardsAreCappedAndCoverOrImmunityStopsShards() {
        ServerPlayer p = Play.player();
        BlockPos c = p.m_20183_();
        ServerPlayer covered = Play.player(false);
        covered.m_6021_(c.m_123341_() + 4.5, 64, c.m_123343_() + 0.5);
        for (int y = 64; y <= 67; y++)
            for (int z = -2; z <= 2; z++) level().m_7731_(new BlockPos(c.m_123341_() + 2, y, c.m_123343_() + z), Blocks.f_50069_.m_49966_(), 3);
        ServerPlayer immune = Play.player();
        immune.m_20049_("mm");
        setScore(immune, "mmi", 100);
        immune.m_6021_(c.m_123341_() - 2.5, 64, c.m_123343_() + 0.5);
        p.m_6021_(p.m_20185_(), 64, p.m_20189_() + 100);

        Shrapnel.blast(level(), Vec3.m_82512_(c), 300, 8, null, 2);
        assertEquals(32, near(StuckShardEntity.class, c, 10).size());
        assertEquals(20, covered.m_21223_());
        assertEquals(0, Embedded.count(covered));
        assertEquals(0, Play.score(immune, "mmp"));
        assertFalse(immune.m_19880_().contains("mm_cpf"));
    }

    /** Shards inside Metro Man drip poison each second and fall out one by one; the count caps at 12. */
    @Test
    void embeddedShardsDripPoisonAndFallOut() {
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        Embedded.add(mm, 20);
        assertEquals(Embedded.MAX, Embedded.count(mm));
        Play.tick(40);
        int poison = Play.score(mm, "mmp");
        assertTrue(poison > 0);
        Play.tick(30);
        assertTrue(Play.score(mm, "mmp") > poison);
        assertEquals(Embedded.MAX - 1, Embedded.count(mm));
    }

    /** A stuck shard doses Metro Man standing near it, and goes when its block is gone. */
    @Test
    void stuckShardDosesMetroManNearbyAndGoesWithItsBlock() {
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        BlockPos floor = mm.m_20183_().m_7918_(1, -1, 0);
        StuckShardEntity shard = new StuckShardEntity(level(), Vec3.m_82514_(floor, 1.01), new Vec3(0, -1, 0));
        level().m_7967_(shard);
        Play.tick(21);
        assertEquals(24, Play.score(mm, "mmp"));
        level().m_7731_(floor, Blocks.f_50016_.m_49966_(), 3);
        Play.tick(20);
        assertTrue(shard.m_213877_());
    }
}
