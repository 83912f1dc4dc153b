/*
 * Exercises the copper bomb through the shared game: the ways it gets primed, the primed bomb's
 * blast, shrapnel, gas and dust stages, how the mmlExplosiveGrief rule governs block damage, and
 * how the dust layer acts on a player tagged mm. Tests place bombs on a fresh player's floor and
 * prime them. Where it matters, the player is moved 100 blocks off in z, then the game is ticked
 * through the fuse. tickWithGrief sets the rule only for its own ticks and restores it in finally,
 * so a setting never carries over into later ticks.
 */
package com.dravoro.metromanlives.bomb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.darts.CopperDartEntity;
import com.dravoro.metromanlives.dust.MetroDust;
import com.dravoro.metromanlives.grenade.Embedded;
import com.dravoro.metromanlives.grenade.StuckShardEntity;
import com.dravoro.metromanlives.safety.WorldSafety;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BombTest {
    private static ServerLevel level() {
        return Play.level();
    }

    private static <T extends Entity> List<T> near(Class<T> type, BlockPos at, double r) {
        return level().m_45976_(type, new AABB(at).m_82400_(r));
    }

    /** Ticks with the mmlExplosiveGrief rule set as given, then puts the rule back. */
    private static void tickWithGrief(boolean on, int ticks) {
        var rule = level().m_46469_().m_46170_(WorldSafety.EXPLOSIVE_GRIEF);
        // The previous value is saved so that the finally block can put it back even if ticking
        // throws.
        boolean before = rule.m_46223_();
        rule.m_46246_(on, level().m_7654_());
        try {
            Play.tick(ticks);
        } finally {
            rule.m_46246_(before, level().m_7654_());
        }
    }

    private static boolean isLayer(BlockPos pos) {
        return level().m_8055_(pos).m_60713_(ModBomb.COPPER_DUST_LAYER.get());
    }

    /** A fire charge used on the bomb turns it into a primed bomb and is used up. */
    @Test
    void fireChargePrimesTheBomb() {
        ServerPlayer p = Play.player();
        BlockPos at = p.m_20183_().m_7918_(2, 0, 0);
        level().m_7731_(at, ModBomb.COPPER_BOMB.get().m_49966_(), 3);
        // Two charges are held, one is used up, and 1 is left.
        Play.useOn(p, new ItemStack(Items.f_42613_, 2), at, Direction.UP);
        assertTrue(level().m_8055_(at).m_60795_());
        assertEquals(1, near(PrimedCopperBomb.class, at, 1).size());
        assertEquals(1, p.m_21205_().m_41613_());
    }

    /** Rules: other items do nothing; redstone power and a burning arrow prime it. */
    @Test
    void redstoneAndBurningArrowsPrimeItOtherItemsDoNot() {
        ServerPlayer p = Play.player();
        BlockPos at = p.m_20183_().m_7918_(2, 0, 0);
        BlockPos shot = p.m_20183_().m_7918_(0, 0, 4);
        level().m_7731_(at, ModBomb.COPPER_BOMB.get().m_49966_(), 3);
        level().m_7731_(shot, ModBomb.COPPER_BOMB.get().m_49966_(), 3);
        // A use with any other item leaves the bomb as it is, with no primed entity.
        Play.useOn(p, new ItemStack(Items.f_42416_), at, Direction.UP);
        assertTrue(level().m_8055_(at).m_60713_(ModBomb.COPPER_BOMB.get()));
        assertTrue(near(PrimedCopperBomb.class, at, 1).isEmpty());

        // A lightning rod with its state flag set, placed next to the bomb, primes it at once with
        // the full fuse of 80.
        level().m_7731_(at.m_122012_(), Blocks.f_152587_.m_49966_().m_61124_(LightningRodBlock.f_153703_, true), 3);
        assertTrue(level().m_8055_(at).m_60795_());
        assertEquals(80, near(PrimedCopperBomb.class, at, 1).get(0).getFuse());

        // The dart is fired from p toward the centre of shot at speed 1.5 with no spread, and is
        // set burning. Five ticks are enough for it to cover the four blocks.
        CopperDartEntity dart = new CopperDartEntity(level(), p, 0);
        Vec3 aim = Vec3.m_82512_(shot).m_82546_(dart.m_20182_());
        dart.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.5F, 0);
        dart.m_20254_(5);
        level().m_7967_(dart);
        Play.tick(5);
        assertTrue(level().m_8055_(shot).m_60795_());
        assertEquals(1, near(PrimedCopperBomb.class, shot, 1).size());
    }

    /** A blast primes a bomb nearby on a short fuse (blocks only break with mmlExplosiveGrief). */
    @Test
    void aNearbyBlastPrimesItOnAShortFuse() {
        ServerPlayer p = Play.player();
        BlockPos at = p.m_20183_().m_7918_(3, 0, 0);
        BlockPos next = at.m_7918_(-4, 0, 0);
        level().m_7731_(at, ModBomb.COPPER_BOMB.get().m_49966_(), 3);
        level().m_7731_(next, ModBomb.COPPER_BOMB.get().m_49966_(), 3);
        Play.useOn(p, new ItemStack(Items.f_42613_), at, Direction.UP);
        // Moving p 100 blocks away keeps it clear of the blast.
        p.m_6021_(p.m_20185_(), 64, p.m_20189_() + 100);
        // 81 ticks run out the primed bomb's 80-tick fuse.
        tickWithGrief(true, 81);
        assertTrue(level().m_8055_(at.m_7495_()).m_60795_(), "crater");
        // next lies four blocks west, inside the blast. It is primed rather than destroyed, and
        // its fuse must be under 30, well short of the normal 80.
        assertFalse(level().m_8055_(next).m_60713_(ModBomb.COPPER_BOMB.get()));
        List<PrimedCopperBomb> chained = near(PrimedCopperBomb.class, next, 2);
        assertEquals(1, chained.size());
        assertTrue(chained.get(0).getFuse() < 30, "short fuse " + chained.get(0).getFuse());
    }

    /** The fuse runs out: blast and shrapnel at once, gas at tick 20, a dust layer r7 at tick 70. */
    @Test
    void primedBombBlastsThenGassesThenDusts() {
        ServerPlayer p = Play.player();
        BlockPos centre = p.m_20183_();
        BlockPos at = centre.m_7918_(-4, 0, 0);
        level().m_7731_(at, ModBomb.COPPER_BOMB.get().m_49966_(), 3);
        Play.useOn(p, new ItemStack(Items.f_42613_), at, Direction.UP);
        p.m_6021_(p.m_20185_(), 64, p.m_20189_() + 100);
        ServerPlayer victim = Play.player(false);
        // The victim stands about ten blocks east of the bomb, close enough to be hit by blast and
        // shrapnel.
        victim.m_6021_(centre.m_123341_() + 6.5, 64, centre.m_123343_() + 0.5);
        // late stays on its own floor until after the blast, so it only meets the gas.
        ServerPlayer late = Play.player(false);

        tickWithGrief(false, 81);
        assertTrue(near(PrimedCopperBomb.class, at, 3).isEmpty());
        assertTrue(victim.m_21223_() < 20, "health " + victim.m_21223_());
        assertTrue(Embedded.count(victim) > 0);
        assertFalse(near(StuckShardEntity.class, at, 16).isEmpty());
        // With grief off, the floor block under the bomb survives.
        assertTrue(level().m_8055_(at.m_7495_()).m_60713_(Blocks.f_50069_), "blast broke blocks with grief off");

        // late arrives beside the bomb after the blast. At 10 ticks after the blast the effect is
        // absent, and by 30 it is present, which brackets the gas starting at tick 20.
        late.m_6021_(at.m_123341_() + 1.5, 64, at.m_123343_() + 0.5);
        Play.tick(10);
        assertFalse(late.m_21023_(MobEffects.f_19610_));
        Play.tick(20);
        assertTrue(late.m_21023_(MobEffects.f_19610_));

        // 70 ticks after the blast have now passed, so the dust layer should be down.
        Play.tick(40);
        int inside = 0;
        // The scan covers the 17x17 test floor at y 64. Each dust column must lie within 7.5 of
        // the bomb's column, radius 7 plus half a block, and more than five must be found. Because
        // the bomb sits 4 west of centre, part of the circle falls off the floor.
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++) {
                BlockPos col = new BlockPos(centre.m_123341_() + x, 64, centre.m_123343_() + z);
                double d = Math.sqrt(Math.pow(col.m_123341_() - at.m_123341_(), 2) + Math.pow(col.m_123343_() - at.m_123343_(), 2));
                if (isLayer(col)) {
                    assertTrue(d <= 7.5, "dust at distance " + d);
                    inside++;
                }
            }
        assertTrue(inside > 5, "dust columns " + inside);
    }

    /** Rule: with mmlExplosiveGrief off the blast leaves the blocks. */
    @Test
    void withoutGriefTheBlastBreaksNothing() {
        ServerPlayer p = Play.player();
        BlockPos at = p.m_20183_().m_7918_(3, 0, 0);
        // other sits three blocks west, within reach of the blast.
        BlockPos other = at.m_7918_(-3, 0, 0);
        level().m_7731_(at, ModBomb.COPPER_BOMB.get().m_49966_(), 3);
        level().m_7731_(other, ModBomb.COPPER_BOMB.get().m_49966_(), 3);
        Play.useOn(p, new ItemStack(Items.f_42613_), at, Direction.UP);
        p.m_6021_(p.m_20185_(), 64, p.m_20189_() + 100);
        tickWithGrief(false, 81);
        assertTrue(level().m_8055_(at.m_7495_()).m_60713_(Blocks.f_50069_));
        assertTrue(level().m_8055_(other).m_60713_(ModBomb.COPPER_BOMB.get()));
        // With grief off, the nearby bomb is neither destroyed nor primed.
        assertTrue(near(PrimedCopperBomb.class, other, 2).isEmpty());
    }

    /** Metro Man walking on a copper dust layer is dusted; standing still or untagged, nothing. */
    @Test
    void metroManWalkingOnTheDustLayerIsDusted() {
        ServerPlayer mm = Play.player();
        ServerPlayer other = Play.player();
        // Only mm gets the tag mm; other stays untagged as the control.
        mm.m_20049_("mm");
        for (ServerPlayer p : List.of(mm, other)) {
            // Each player gets a layer in its own cell and in the cell next to it, so the sideways
            // moves below stay on dust.
            level().m_7731_(p.m_20183_(), ModBomb.COPPER_DUST_LAYER.get().m_49966_(), 3);
            level().m_7731_(p.m_20183_().m_122029_(), ModBomb.COPPER_DUST_LAYER.get().m_49966_(), 3);
        }
        // Two moves that are only downward count as standing still, so no dust tag is given.
        mm.m_6478_(MoverType.PLAYER, new Vec3(0, -0.1, 0));
        mm.m_6478_(MoverType.PLAYER, new Vec3(0, -0.1, 0));
        assertFalse(mm.m_19880_().contains(MetroDust.TAG), "standing still");
        for (ServerPlayer p : List.of(mm, other)) {
            // Each player moves 0.3 sideways twice; only the tagged player is dusted.
            p.m_6478_(MoverType.PLAYER, new Vec3(0.3, -0.1, 0));
            p.m_6478_(MoverType.PLAYER, new Vec3(0.3, -0.1, 0));
        }
        assertTrue(mm.m_19880_().contains(MetroDust.TAG));
        assertFalse(other.m_19880_().contains(MetroDust.TAG));
    }
}
